/*
 * Pair of callbacks marking the start and the end of loading.
 */
package com.velrivex.activity.inter;

public interface IWebLoadingListener {
    public void mStartLoading();

    public void mStopLoading();
}
