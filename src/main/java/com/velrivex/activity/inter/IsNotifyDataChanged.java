/*
 * Callback passing one boolean telling the implementer whether data changed.
 */
package com.velrivex.activity.inter;

public interface IsNotifyDataChanged {
    public void notifyData(boolean change);

}
