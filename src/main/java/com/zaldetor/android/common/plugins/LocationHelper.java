/*
 * Answers location requests from the web layer through the Baidu location SDK and, for the
 * registering action, also reports the fix to the app's server. execute checks the action, then on
 * the UI thread builds and starts a client whose listener writes each fix into the shared jsonObj
 * and answers the caller. sendLocationReg turns that fix and the session data held by ConstApp
 * into a GET URL and sends it on a background thread. The fields tryTimes, locationRegDate and
 * jsonObj live across calls: tryTimes is reset on each call, locationRegDate throttles
 * registration, and jsonObj is the reply reused when a registration is skipped.
 */
package com.zaldetor.android.common.plugins;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zaldetor.android.common.ConstApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机定位插件。
 * 
 */
public class LocationHelper extends CordovaPlugin {
	
	private CallbackContext callbackContext;
	private LocationClient mLocationClient = null;
	/**
	 * The latest fix; each fix fills a new object, so no field of an earlier fix stays.
	 */
	private JSONObject jsonObj = new JSONObject();
	private boolean result = false;
	
	/**
	 * 定位最多尝试次数控制，达到最大尝试次数直接返回。
	 */
	private Integer tryTimes;
	
	/**
	 * 地理位置登记时间，30分钟登记一次。
	 */
	private Date locationRegDate;

	/**
	 * 有4种规则：<br>
	 * 1) gps 获取GPS定位数据，没有GPS的设备无此方法<br>
	 * 2) get 获取地理位置与地址描述<br>
	 * 3) reg 获取地理位置与地址描述，并登记到服务器<br>
	 * 4) stop 停止定位<br>
	 */
	@Override
	public boolean execute(final String act, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		this.setCallbackContext(callbackContext);
		// Reset on each call, but the get listener reads and raises this same field across fixes,
		// so a newer call also restarts the count seen by an older listener.
		tryTimes = 1;
		// Only the gps action needs the GPS provider; the error result is sent before false is
		// returned.
		if (act.equals("gps") && !isGpsAvailable(this.webView.getContext())) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "请先开启移动设备上的GPS定位功能"));
			Log.i("BaiduMap", "未开启GPS定位功能。");
			return false;
		} else if (act.equals("reg") && locationRegDate != null && (new Date().getTime() - locationRegDate.getTime() <= 30 * 60 * 1000)) {
			Log.i("BaiduMap", "距上次地理位置登记时间不到30分钟，跳过本次操作！");
			// Within 30 minutes (1,800,000 ms) of the last registration the caller gets the
			// previous fix again; before any fix has arrived that is the empty object from the
			// field initializer.
			callbackContext.success(jsonObj);
			return true;
		} else {
			// The time is stamped when the request starts, not when it succeeds; sendLocationReg
			// clears it again if building the request throws.
			if (act.equals("reg")) {
				// 30分钟内登记一次地理位置
				locationRegDate = new Date();
				Log.i("BaiduMap", "地理位置登记操作开始！");
			}
			if(act.equals("get") || act.equals("gps") || act.equals("reg")) {
				// getInt throws JSONException when args has no first number, which leaves execute
				// through its throws clause before any client starts; only get compares this value
				// with a fix's radius.
				final int accuracy = args.getInt(0); // 定位到足够精度允许的误差
				
				//下面创建LocationClient类的对象，然后配置LocationClientOption类的对象
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Each call makes a new client and overwrites this field, so "stop" and
						// onDestroy only reach the latest one; each listener stops its own client.
						final LocationClient client = new LocationClient(cordova.getActivity());     //声明LocationClient类
						mLocationClient = client;
						
						// 利用location配置
						LocationClientOption option = new LocationClientOption();
						option.disableCache(true);
						option.setOpenGps(true);
						if (act.equals("get") || act.equals("reg")) {
							option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);    //设置定位模式
							option.setIsNeedAddress(true);
							// get and reg ask for an address, but the listener stores it only for
							// GPS and network fixes.
							option.setTimeOut(30000);     // 30秒后终止定位
							option.setPriority(1); // 首先GPS定位
						} else {
							option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);    //设置定位模式
							option.setIsNeedAddress(false);
							option.setTimeOut(10 * 60 * 1000);     // 10分钟后终止定位
						}
						option.setCoorType("bd09ll");               //返回的定位结果人百度经纬度
						option.setProdName("BaiduLoc");
						// Fixes keep arriving every second until the listener stops the client,
						// which is what lets get wait for a more precise fix.
						option.setScanSpan(1000);                   //1秒进行一次定位
						mLocationClient.setLocOption(option);
						mLocationClient.registerLocationListener(new BDLocationListener(){     //监听函数，有更新位置信息是触发
							public void onReceiveLocation(final BDLocation location) {
								if (location != null) {
									try {
										System.out.println(act);
										jsonObj = new JSONObject();
										jsonObj.put("latitude", location.getLatitude());
										jsonObj.put("longitude", location.getLongitude());
										jsonObj.put("locType", location.getLocType());
										jsonObj.put("radius", location.getRadius());
										Log.d("BaiduMap", "" + location.getLocType());
										// Speed and satellite count are stored only for GPS fixes;
										// other location types carry just position, type and
										// radius.
										if (location.getLocType() == BDLocation.TypeGpsLocation) { // GPS定位
											jsonObj.put("speed", location.getSpeed());
											jsonObj.put("satelliteNumber", location.getSatelliteNumber());
											jsonObj.put("addrStr", location.getAddrStr());
											Log.i("BaiduMap", "GPS定位成功。");
										} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) { // 网络定位
											Log.d("BaiduMap", "" + location.getAddrStr());
											jsonObj.put("addrStr", location.getAddrStr());
										}
										Log.d("BaiduMaps", "run success" + jsonObj.toString());
										
										// reg sends the fix without checking accuracy, and
										// sendLocationReg returns once its thread is started, so
										// the caller is answered without waiting for the server.
										if(act.equals("reg")) {
											// 定位成功后登记
											sendLocationReg(jsonObj);
										} else if (act.equals("get")) { // 判断定位精度是否达到服务器要求
											float radius = location.getRadius();
											// Example with accuracy 50: radii 120 and 80 are
											// skipped while tryTimes goes 1 to 2 to 3, and the
											// third fix is returned whatever its radius, so at
											// most three fixes are looked at.
											if (radius > accuracy && tryTimes < 3) {
												tryTimes++;
												Log.i("BaiduMaps", "精度[" + radius + "]未达到要求, 重试次数为:" + tryTimes);
												return;
											}
										}
										callbackContext.success(jsonObj);
										result = true;
										client.stop();
									} catch (JSONException e) {
										callbackContext.error(e.getMessage());
										result = true;
									}
								}
							}

							@Override
							public void onReceivePoi(BDLocation location) {
								
							}
						});
						mLocationClient.start();
						mLocationClient.requestLocation();
					}
				});
			} else if (act.equals("stop")) {
				// Only the most recent client can be stopped here; the caller still gets 200 when
				// no client was ever created.
				if (mLocationClient != null) {
					mLocationClient.stop(); //关闭定位SDK
				}
				callbackContext.success(200);
			} else {
				callbackContext.error(PluginResult.Status.INVALID_ACTION.toString());
			}
			
			// For get, gps and reg the real answer comes later from the listener, so this
			// kept-open empty result leaves the callback able to receive that later success.
			PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
			r.setKeepCallback(true);
			callbackContext.sendPluginResult(r);
			return true;
		}
	}
	
	/**
	 * 发送定位信息到服务器。
	 * 
	 * @param jsonObj
	 */
	private void sendLocationReg(final JSONObject jsonObj) {
		try {
			// A ClassCastException here, if the application object is not ConstApp, lands in the
			// outer catch like any other setup failure.
			ConstApp constApp = (ConstApp)this.webView.getContext().getApplicationContext();
			String jsessionId = constApp.getJsessionId();
			// userName and addrStr are URL-encoded as UTF-8, while latitude and longitude are
			// appended as their text form.
			String userName = URLEncoder.encode(constApp.getUserName(), "utf-8");
			final StringBuffer urlBuff = new StringBuffer(constApp.getServerUrl());
			// getString throws JSONException when no address was stored, for example on a fix that
			// is neither GPS nor network. The outer catch then skips the registration and lets the
			// next "reg" try again.
			String addrStr = URLEncoder.encode(jsonObj.getString("addrStr"), "utf-8");
			// The session id goes into the path as a ;jsessionid parameter, the servlet convention
			// for carrying a session without a cookie.
			urlBuff.append("/mobile/mobileAction!locationReg.action;jsessionid=" + jsessionId
					+ "?userName=" + userName + "&addrStr=" + addrStr + "&lat=" + jsonObj.getString("latitude") + "&lng=" + jsonObj.getString("longitude"));
			// 会话标识不写入日志
			Log.i("BaiduMaps", "发送地理位置到服务器:" + constApp.getServerUrl());
			Thread t = new Thread() {
			    public void run() {
			    	HttpURLConnection ucon = null;
			    	try {
			            URL url = new URL(urlBuff.toString());
			            ucon = (HttpURLConnection) url.openConnection();
			            ucon.setRequestMethod("GET");
			            ucon.connect();
			            InputStream is = ucon.getInputStream();
			            byte[] buffer = new byte[1024 * 4];
			            // The body is read to its end and thrown away so the request completes;
			            // its content is not used.
			            while (is.read(buffer) > 0) {}
			        } catch (final ClientProtocolException ee) {
						ee.printStackTrace();
						Log.e("BaiduMap", String.valueOf(ee.getMessage()));
					} catch (final IOException ee) {
						ee.printStackTrace();
						Log.e("BaiduMap", String.valueOf(ee.getMessage()));
			        } finally {
			            if (ucon != null) {
			                ucon.disconnect();
			            }
			        }
			    }
			};
			t.start();
		} catch (Exception ee) {
            ee.printStackTrace();
            Log.e("BaiduMap", String.valueOf(ee.getMessage()));
            // Clearing the stamp lets the next reg run at once instead of waiting 30 minutes;
            // failures inside the background thread do not clear it.
            locationRegDate = null;
        }
	}
	
	/**
	 * 判断GPS是否可用。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isGpsAvailable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onDestroy() {
        // Only the latest client is stopped, and only while it is running; clearing the field
        // makes a later stop action skip the stop call.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }

        super.onDestroy();
    }

	public CallbackContext getCallbackContext() {
		return callbackContext;
	}
	
	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}
}
