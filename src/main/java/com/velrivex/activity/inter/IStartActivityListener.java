/*
 * Argument-less callback; the implementer decides what starting actually involves.
 */
package com.velrivex.activity.inter;

public interface IStartActivityListener {
    public void startActivity();
}
