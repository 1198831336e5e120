/*
 * Callback reporting a boolean outcome together with the caller's request code.
 */
package com.velrivex.activity.inter;

public interface IAlertDialogListener {
    public void isSure(boolean closed,int requestCode);
}
