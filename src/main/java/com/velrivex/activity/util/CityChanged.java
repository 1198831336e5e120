/*
 * Keeps one process-wide list of IChangeCity listeners; registering appends without checking
 * whether the listener is already present.
 */
package com.velrivex.activity.util;

import com.velrivex.activity.inter.IChangeCity;

import java.util.ArrayList;
import java.util.List;

public class CityChanged {
	public static List<IChangeCity> arr = new ArrayList<IChangeCity>();
	
	public static void setOnCityChanged(IChangeCity iChangeCity) {
		arr.add(iChangeCity);
	}

}
