/*
 * Callback that receives a located point, its address and its city name.
 */
package com.pritarix.citizens.imp;

import com.baidu.mapapi.model.LatLng;

/**
 * 定位结果回调
 *
 *
 */
public interface LocationImp {

	public void onSuccess(LatLng latlng, String address, String cityName);
	
	
}
