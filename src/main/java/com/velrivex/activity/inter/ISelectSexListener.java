/*
 * Callback that receives the selected value as a plain string.
 */
package com.velrivex.activity.inter;

public interface ISelectSexListener {
    public void setSex(String sex);
}
