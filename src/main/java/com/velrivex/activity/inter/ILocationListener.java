package com.velrivex.activity.inter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.velrivex.activity.constant.CodeConstant;

/**
 * 定位监听：把定位到的城市交给 IGPSReturnCityListener，定位失败时交"ERROR"
 *
 */
public class ILocationListener implements BDLocationListener {
	private IGPSReturnCityListener mListener;

	public ILocationListener(IGPSReturnCityListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null && (location.getLocType() == BDLocation.TypeGPSLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
			mListener.getCity(location.getCity());
		} else {
			mListener.getCity(CodeConstant.ERROR);
		}
	}
}
