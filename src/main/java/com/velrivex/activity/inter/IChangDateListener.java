/*
 * Callback that receives one integer position for a pager change.
 */
package com.velrivex.activity.inter;

public interface IChangDateListener {
    public void changePager(int position);
}
