/*
 * Callback handing its implementer a single city name as text.
 */
package com.velrivex.activity.inter;

public interface IChangeCity {
    public void OnCityChangedLisener(String city);
}
