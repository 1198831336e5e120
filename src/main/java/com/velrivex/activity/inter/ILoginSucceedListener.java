/*
 * Argument-less callback signalling a single success event to its implementer.
 */
package com.velrivex.activity.inter;

public interface ILoginSucceedListener {
    public void succeed();
}
