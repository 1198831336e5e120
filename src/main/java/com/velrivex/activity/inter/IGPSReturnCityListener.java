/*
 * Callback that delivers one city name string to its implementer.
 */
package com.velrivex.activity.inter;

public interface IGPSReturnCityListener {
    public void getCity(String city);
}
