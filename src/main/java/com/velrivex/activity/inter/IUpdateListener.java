/*
 * Receives a reply body first and the request it answers second.
 */
package com.velrivex.activity.inter;

public interface IUpdateListener {
    public void update(String content, String request);
}
