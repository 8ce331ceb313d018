/*
 * Cordova plugin with two actions. "getDeviceNo" chooses a device identifier source based on the
 * first argument and the device's brand and release. It hashes the identifier with
 * EncryptUtil.encryptMd5, replaces some characters, and returns it along with brand, release and
 * screen size from ConstApp's device info map. That map must already be filled by
 * BaseLaunchActivity.initApplication. "encryptNo" hashes a string supplied by the caller in the
 * same way. Any other action gets INVALID_ACTION and false.
 */
package com.zaldetor.android.common.plugins;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldetor.android.common.ConstApp;
import com.zaldetor.core.common.util.CommonUtil;
import com.zaldetor.core.common.util.EncryptUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNoFetcher extends CordovaPlugin {
	public DeviceNoFetcher() {
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		PluginResult res = null;
		boolean isOk = true;
		ConstApp app = (ConstApp) this.webView.getContext()
				.getApplicationContext();
		if (action.equals("getDeviceNo")) {
			// A key is built as brand + "_" + release from the space-stripped values, e.g. "alps"
			// and "4.2.2" give "alps_4.2.2". A key in this set sends even a "wifimac" request down
			// the telephony branch.
			Set<String> specialDevices = new HashSet<String>();
			specialDevices.add("G4_4.4");
			specialDevices.add("alps_4.2.2");

			String brand = app.getDeviceInfoMap().get("brand");
			String release = app.getDeviceInfoMap().get("release");
			boolean isSpecial = specialDevices.contains(brand + "_" + release);

			String deviceNoNative = "";
			String type = args.getString(0);
			if ("wifimac".equalsIgnoreCase(type) && !isSpecial) {
				// wifi地址
				WifiManager wifi = (WifiManager) this.webView.getContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				deviceNoNative = info.getMacAddress();
				Log.i("DeviceNoFetcher", "得到WIFI-MAC:" + deviceNoNative);
				// A MAC address ending in this run of zeros is treated as unusable. The code then
				// uses the IMSI, and falls back to the IMEI if the IMSI is empty.
				if (deviceNoNative != null
						&& deviceNoNative.endsWith("00:00:00:00:00")) {
					Log.i("DeviceNoFetcher",
							"由于小米miui6.0.1内核的问题，得不到真正的mac地址，改用 imsi/imei等方式。");
					TelephonyManager mTelephonyMgr = (TelephonyManager) this.webView
							.getContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					deviceNoNative = mTelephonyMgr.getSubscriberId();
					Log.i("DeviceNoFetcher", "得到IMSI:" + deviceNoNative);
					if (CommonUtil.empty(deviceNoNative)) {
						deviceNoNative = mTelephonyMgr.getDeviceId();
						Log.i("DeviceNoFetcher", "得到IMEI:" + deviceNoNative);
					}
				}
			} else {
				TelephonyManager mTelephonyMgr = (TelephonyManager) this.webView
						.getContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				// SIM卡信息
				// MEID、IMEI
				if ("imsi".equalsIgnoreCase(type)) {
					deviceNoNative = mTelephonyMgr.getSubscriberId();
					Log.i("DeviceNoFetcher", "得到IMSI:" + deviceNoNative);
				} else if ("imei".equalsIgnoreCase(type)) {
					deviceNoNative = mTelephonyMgr.getDeviceId();
					Log.i("DeviceNoFetcher", "得到IMEI:" + deviceNoNative);
				} else {
					deviceNoNative = mTelephonyMgr.getDeviceId();
					Log.i("DeviceNoFetcher", "else得到IMEI:" + deviceNoNative);
				}
			}

			// 加密
			try {
				deviceNoNative = EncryptUtil.encryptMd5(deviceNoNative);
				// The hash output is changed by character substitution, e.g. "ab+c=" becomes
				// "abJcD", and spaces are removed.
				deviceNoNative = deviceNoNative.replace("+", "J")
						.replace("?", "W").replace("=", "D")
						.replace(" ", "");
			} catch (Exception e) {
				Log.e("DeviceNoFetcher", "getDeviceNo加密出错.", e);
				// The caller gets ERROR, but execute still returns true because the action was
				// recognised.
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "getDeviceNo加密出错."));
				return isOk;
			}

			JSONObject obj = new JSONObject();
			obj.put("deviceNo", deviceNoNative);

			obj.put("brand", brand);
			obj.put("release", release);

			obj.put("widthPixels", app.getDeviceInfoMap().get("widthPixels"));
			obj.put("heightPixels", app.getDeviceInfoMap().get("heightPixels"));

			res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
		} else if (action.equals("encryptNo")) {
			String tokenNo = "";
			String deviceNoNative = args.getString(0);
			Log.i("DeviceNoFetcher", "得到原生的令牌");

			// 加密
			try {
				// If hashing throws, tokenNo stays "" and an OK result still carries that empty
				// token. Unlike getDeviceNo, spaces are not removed here.
				tokenNo = EncryptUtil.encryptMd5(deviceNoNative);
				tokenNo = tokenNo.replace("+", "J").replace("?", "W")
						.replace("=", "D");
			} catch (Exception e) {
				Log.e("DeviceNoFetcher", "加密出错.", e);
			}

			Log.d("DeviceNoFetcher", "得到加密的令牌");

			JSONObject obj = new JSONObject();
			obj.put("tokenNo", tokenNo);

			res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
		} else {
			res = new PluginResult(PluginResult.Status.INVALID_ACTION);
			callbackContext.sendPluginResult(res);
			// Returning false tells Cordova the action was not recognised.
			isOk = false;
		}
		return isOk;
	}

}
