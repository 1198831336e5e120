/*
 * Callback delivering a width and a height, in that argument order.
 */
package com.velrivex.activity.inter;

public interface ISetViewSizeListener {
    public void setImageSize(int width, int height);
}
