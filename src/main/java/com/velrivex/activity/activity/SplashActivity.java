/*
 * Splash screen that starts a location lookup, copies a share logo to external storage and, after
 * a delay, picks the next screen. LocationClient results reach returnCityListener through
 * ILocationListener, which stops the client and stores the city under GPS_CITY_KEY. MyThread waits
 * three seconds. On first run it saves the screen size and opens StartPageActivity. Otherwise it
 * may re-send the saved login, then opens Splash02Activity if splash.jpg exists, or HomeActivity
 * while it downloads that image for a later launch. Screens started for a result close this one
 * when they return.
 */
package com.velrivex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.velrivex.activity.R;
import com.velrivex.activity.Splash02Activity;
import com.velrivex.activity.base.BaseActivity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.constant.CodeConstant;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.inter.IGPSReturnCityListener;
import com.velrivex.activity.inter.ILocationListener;
import com.velrivex.activity.net.HttpRequestBase;
import com.velrivex.activity.util.MySetViewSizeTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 界面负责欢迎界面
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Set only on the normal launch path; MyThread reads the login state from it.
	 */
	BaseApplication app;
	
	private IGPSReturnCityListener returnCityListener;
	private LocationClient mLocationClient = null;
	private BDLocationListener mListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the launch only brings an existing task to the front, this instance closes at once
		// and none of the setup below runs.
		if((getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ){
			finish();
		}else{
			app = (BaseApplication) getApplication();
			setContentView(R.layout.activity_splash);
			
			returnCityListener = new IGPSReturnCityListener() {
				
				@Override
				public void getCity(String city) {
					// The client is stopped when a city result arrives, so the 60-second scan
					// interval set in initLocation does not keep lookups going after that.
					mLocationClient.stop();
					if(city != null ){
						// An ERROR result and a null result both store an empty city. Otherwise
						// the character 市 is removed, so "北京市" is stored as "北京".
						if(CodeConstant.ERROR.equals(city)){
							SharedPrefrencesTool.putString(SplashActivity.this, "GPS_CITY_KEY", "");
							Log.e("", "结果" +city);
						} else {
							SharedPrefrencesTool.putString(SplashActivity.this, "GPS_CITY_KEY", city.replaceAll("市", ""));
						}
					} else {
						SharedPrefrencesTool.putString(SplashActivity.this, "GPS_CITY_KEY", "");
					}
				}
			};
			// 设置分享的Logo
			setLogo();
			
			// Setup order: create the client, register the listener, apply the options, then
			// start.
			mListener = new ILocationListener(returnCityListener);
			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient
																			// 类
			mLocationClient.registerLocationListener(mListener); // 注册监听函数
			initLocation();
			mLocationClient.start();
			
			new MyThread().start();
			
		}
	}

	/**
	 * 
	 * <p/>
	 * 设置分享到微信Logo
	 */
	public void setLogo() {

		File myCaptureFile = new File(Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ "ttzjLogo.png");
		
		// Any old copy is deleted first because the stream below opens in append mode, which would
		// otherwise add the new bytes after the old ones.
		if (myCaptureFile.isFile()) {
			myCaptureFile.delete();
		}
		InputStream is = getResources().openRawResource(R.drawable.logo_share);
		OutputStream os = null;
		try {
			// If the file cannot be opened, for example when storage is not available, the method
			// returns without copying.
			os = new FileOutputStream(myCaptureFile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		byte[] b = new byte[1024];
		int len = 0;
		try {
			// Copies in chunks of up to 1024 bytes until read reports the end of the stream.
			while ((len = is.read(b)) > 0) {
				os.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 定位方法
	 * 
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// 可选，设置定位模式，默认高精度
		option.setLocationMode(LocationMode.Device_Sensors);
		// LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；

		option.setCoorType("bd09ll");
		// 可选，设置返回经纬度坐标类型，默认gcj02
		// gcj02：国测局坐标；
		// bd09ll：百度经纬度坐标；
		// bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

		option.setScanSpan(60 * 1000);
		// 可选，设置发起定位请求的间隔，int类型，单位ms
		// 如果设置为0，则代表单次定位，即仅定位一次，默认为0
		// 如果设置非0，需设置1000ms以上才有效

		option.setIsNeedAddress(true);
		// 可选，设置是否需要地址信息，默认不需要

		option.setOpenGps(true);
		// 可选，默认false,设置是否使用gps

		option.setLocationNotify(true);
		// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果

		option.setIsNeedLocationDescribe(true);
		// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
		// .getLocationDescribe里得到，结果类似于“在北京天安门附近”

		option.setIsNeedLocationPoiList(true);
		// 可选，默认false，设置是否需要POI结果，可以在BDLocation

		option.setIgnoreKillProcess(false);
		// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程。
		// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

		option.SetIgnoreCacheException(false);
		// 可选，默认false，设置是否收集CRASH信息，默认收集

		option.setEnableSimulateGps(false);
		// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要

		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 网络请求的数据返回
	 */
	@Override
	public void update(String result, String request) {
		
		if (!isFinishing()) {
			request.equals("");
		}
	}

	class MyThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				// Holds the splash on screen for a fixed three seconds; this runs on a separate
				// thread, not the main one.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			boolean isFirstRun = SharedPrefrencesTool.isFirstRun(SplashActivity.this, "FIRSTRUN_KEY");
			if(isFirstRun){
				//初始化屏幕的宽度和高度
				int width = MySetViewSizeTool.getScreenWidth(getWindowManager());
				int height = MySetViewSizeTool.getScreenHeight(getWindowManager());
				// Screen width and height are saved under SCREEN_WIDTH_KEY and SCREEN_HEIGHT_KEY
				// on the first-run path only.
				SharedPrefrencesTool.putInt(SplashActivity.this, "SCREEN_WIDTH_KEY", width);
				SharedPrefrencesTool.putInt(SplashActivity.this, "SCREEN_HEIGHT_KEY", height);
					
				//第一次不能加载是否登陆为真
				Intent intent = new Intent(SplashActivity.this, StartPageActivity.class);
				// Started for a result, so onActivityResult closes the splash when the start page
				// returns.
				startActivityForResult(intent, 0);
			} else {
				// The saved login is re-sent only when the app reports a login and a deviceToken
				// is stored. The saved account and password are posted together with the token and
				// system "a".
				if (app.isLogging() && !TextUtils.isEmpty(SharedPrefrencesTool.getString(SplashActivity.this, "deviceToken"))) {
					String accTxt = SharedPrefrencesTool.getString(SplashActivity.this, "ACCOUNT_KEY");
					String passTxt = SharedPrefrencesTool.getString(SplashActivity.this, "PASSWORD_KEY");
					Map<String, String> params = new HashMap<String, String>();
					params.put("i_name", accTxt);
					params.put("i_password", passTxt);
					String deviceToken = SharedPrefrencesTool.getString(SplashActivity.this, "deviceToken");
					params.put("deviceToken", deviceToken);
					params.put("system", "a");
					
					new HttpRequestBase("http://api.example/service.asmx/Get_LoginNew", params, SplashActivity.this, SplashActivity.this).getDataforVolley();
				
				}
				File mFile = new File(Environment.getExternalStorageDirectory() + File.separator + "splash.jpg");
				
				// If splash.jpg exists, Splash02Activity opens and the splash finishes at once. If
				// not, HomeActivity opens and the image is downloaded for the next launch.
				if (mFile.isFile()) {
					Log.e("Json", "open----------->>1");
					Intent intent = new Intent(SplashActivity.this,
							Splash02Activity.class);
					startActivity(intent);
					finish();
				} else {
					Log.e("Json", "open----------->>2");
					Intent intent = new Intent(SplashActivity.this,
							HomeActivity.class);
					startActivityForResult(intent, 0);  

					new Thread() {
						@Override
						public void run() {

							super.run();
							try {
								URL url = new URL(
										"http://cdn.example/file/Ad/logo.jpg");
								try {
									HttpURLConnection con = (HttpURLConnection) url
											.openConnection();
									InputStream is = con.getInputStream();

									File mFile = new File(
											Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "splash.jpg");
									// Only reached when splash.jpg was not a file, so appending
									// writes a fresh copy for the next launch to find.
									OutputStream os = new FileOutputStream(
											mFile, true);
									byte[] b = new byte[1024];
									int len = 0;
									while ((len = is.read(b)) > 0) {
										os.write(b, 0, len);
									}
									os.flush();
									os.close();
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a screen started here closes the splash, so going back never returns to
		// it.
		finish();
	}
}
