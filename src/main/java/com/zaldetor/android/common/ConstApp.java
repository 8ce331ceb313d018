/*
 * Holds process-wide state for the app: user and session strings, the server URL, the names of the
 * activity classes to navigate to, and maps of device info, resource ids and unsaved documents.
 * Activities and plugins reach it by casting getApplicationContext() to this class.
 * BaseLaunchActivity.initApplication fills most of it at startup, and other code reads it
 * afterwards. showLoading and the two hideLoading methods share the progressDialog,
 * progressDialogMsg and progressDialogLoading fields, so only one loading dialog is open at a
 * time.
 */
package com.zaldetor.android.common;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Environment;

import com.zaldetor.android.common.push.Utils;

import java.util.HashMap;
import java.util.Map;

public class ConstApp extends Application {
	private String appkey;// 设备上的app key
	private String deviceNo;// 用户设备号 deviceNo
	private String nowVersion;// 当前版本号
	private String appName;// 应用名称
	private String userId;// id
	private String userName;// 工号
	private String realName;// 真实名字
	private String jsessionId;
	private String serverUrl;
	private String mainActivity;
	private String launchActivity;
	private String settingsActivity;
	private String serverActivity;

	private boolean alreadyLogin;

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Joins the external storage root with the stripped app name, e.g. name "Field" gives
	 * "<storage root>/Field".
	 */
	public String getAppDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/"
				+ getAppName2();
	}

	/**
	 * Loads "app_name" from meta-data on first use and caches it in appName, then strips the
	 * suffix on every call, e.g. "Field.apk" gives "Field". Only ".apk" and ".APK" are removed, so
	 * ".Apk" stays.
	 */
	public String getAppName2() {
		if (appName == null) {
			appName = Utils.getMetaValue(this, "app_name");
		}
		return appName.replace(".apk", "").replace(".APK", "");
	}

	/**
	 * Upper-cases the stripped name, so "Field" gives "SP_FIELD_CONFIG". initApplication reads
	 * SERVERURL from the preferences file with this name.
	 */
	public String getSpfileName() {
		String appNameSplast = getAppName2().toUpperCase();
		return "SP_" + appNameSplast + "_CONFIG";
	}

	public void showLoading(Activity activity, String msg) {
		// While a dialog is showing, further calls are ignored and the first message is kept,
		// which hideLoading(String) later compares against.
		if (!progressDialogLoading) {
			progressDialogMsg = msg;
			progressDialogLoading = true;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			// Cancelable means the back key can close the dialog.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * Closes the dialog whatever its message. Any exception from dismiss is swallowed so the
	 * reference is still cleared and the next showLoading can open a new one.
	 */
	public void hideLoading() {
		if (progressDialog != null) {
			progressDialogLoading = false;
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	public void hideLoading(String msg) {
		// Closes the dialog only if msg equals the message given to showLoading, so a caller
		// cannot close another caller's dialog. Unlike the no-argument version, exceptions from
		// dismiss are not caught here.
		if (progressDialog != null && progressDialogMsg.equals(msg)) {
			progressDialogLoading = false;
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 未保存数据
	 */
	private Map<String, Map<String, String>> unsaveDocMap = new HashMap<String, Map<String, String>>();

	/**
	 * Returns the live map, and callers change it in place.
	 */
	public Map<String, Map<String, String>> getUnsaveDocMap() {
		return unsaveDocMap;
	}

	public void setUnsaveDocMap(Map<String, Map<String, String>> unsaveDocMap) {
		this.unsaveDocMap = unsaveDocMap;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getNowVersion() {
		return nowVersion;
	}

	public void setNowVersion(String nowVersion) {
		this.nowVersion = nowVersion;
	}

	// 存放资源id的map
	private Map<String, Integer> resMap = new HashMap<String, Integer>();

	/**
	 * Maps string keys to resource ids. BaseLaunchActivity looks up its layout under
	 * "R.layout.activity_launch", so that key must be registered before launch.
	 */
	public Map<String, Integer> getResMap() {
		return resMap;
	}

	public void setResMap(Map<String, Integer> resMap) {
		this.resMap = resMap;
	}

	/**
	 * Package-private state shared by showLoading and both hideLoading methods. The message starts
	 * as "" so the equals check never sees null.
	 */
	ProgressDialog progressDialog = null;
	String progressDialogMsg = "";
	boolean progressDialogLoading = false;

	public String getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(String mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * BaseLaunchActivity reads this to decide between the main activity and the splash screen.
	 */
	public boolean isAlreadyLogin() {
		return alreadyLogin;
	}

	public void setAlreadyLogin(boolean alreadyLogin) {
		this.alreadyLogin = alreadyLogin;
	}

	public String getSettingsActivity() {
		return settingsActivity;
	}

	public void setSettingsActivity(String settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	// 设备信息
	private Map<String, String> deviceInfoMap = new HashMap<String, String>();

	/**
	 * initApplication fills this map with model, brand, release, sdk, device, widthPixels and
	 * heightPixels. DeviceNoFetcher reads brand, release and the pixel sizes from it.
	 */
	public Map<String, String> getDeviceInfoMap() {
		return deviceInfoMap;
	}

	public void setDeviceInfoMap(Map<String, String> deviceInfoMap) {
		this.deviceInfoMap = deviceInfoMap;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getJsessionId() {
		return jsessionId;
	}

	public void setJsessionId(String jsessionId) {
		this.jsessionId = jsessionId;
	}

	public String getServerActivity() {
		return serverActivity;
	}

	public void setServerActivity(String serverActivity) {
		this.serverActivity = serverActivity;
	}

	public String getLaunchActivity() {
		return launchActivity;
	}

	public void setLaunchActivity(String launchActivity) {
		this.launchActivity = launchActivity;
	}

}
