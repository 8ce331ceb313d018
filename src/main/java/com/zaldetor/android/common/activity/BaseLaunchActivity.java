/*
 * Entry activity that first fills ConstApp from manifest meta-data, the app's SharedPreferences,
 * Build fields and display metrics. It then routes the user. If ConstApp says a login exists, it
 * opens the main activity named in ConstApp and finishes at once. Otherwise it shows the launch
 * layout and opens SecurityActivity after 1200 ms or after the first touch, whichever comes first.
 */
package com.zaldetor.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;

import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.push.Utils;

public class BaseLaunchActivity extends Activity {
	/* The background-thread that waits out the splash screen. */
	private Thread mSplashThread;

	/**
	 * Static so other activities can also call it. The app name is set before getSpfileName runs,
	 * so the preferences file name comes from the meta-data name. The replace removes every "v",
	 * so "v1.2" gives "1.2".
	 */
	public static void initApplication(Activity activity) {
		ConstApp app = (ConstApp) activity.getApplicationContext();
		String appName = Utils.getMetaValue(activity, "app_name");
		String nowVersion = Utils.getMetaValue(activity, "now_version").replace(
				"v", "");
		app.setAppName(appName);
		app.setNowVersion(nowVersion);

		// 服务器地址的获取
		String spfileName = app.getSpfileName();
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				spfileName, Context.MODE_PRIVATE);
		// If no server URL has been saved yet, serverUrl becomes "".
		String serverUrl = sharedPreferences.getString("SERVERURL", "");
		app.setServerUrl(serverUrl);
		Log.d("BaseLaunchActivity", "得到参数配置serverUrl:[" + serverUrl
				+ "], appName:[" + appName + "], nowVersion:[" + nowVersion + "]");

		// 设备参数获取
		app.getDeviceInfoMap().put("model", noBlank(Build.MODEL));
		app.getDeviceInfoMap().put("brand", noBlank(Build.BRAND));
		app.getDeviceInfoMap().put("release", noBlank(Build.VERSION.RELEASE));
		app.getDeviceInfoMap().put("sdk", noBlank(Build.VERSION.SDK));
		app.getDeviceInfoMap().put("device", noBlank(Build.DEVICE));

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		String widthPixels = String.valueOf(mDisplayMetrics.widthPixels);
		String heightPixels = String.valueOf(mDisplayMetrics.heightPixels);
		app.getDeviceInfoMap().put("widthPixels", widthPixels);
		app.getDeviceInfoMap().put("heightPixels", heightPixels);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final ConstApp app = (ConstApp) getApplicationContext();

		initApplication(this);

		boolean isLogin = app.isAlreadyLogin();
		Log.d("BaseLaunchActivity", "是否已登录：" + isLogin);

		if (isLogin) {
			Intent intent = new Intent();
			try {
				// The target class is found by name from ConstApp. If no such class exists, the
				// user goes to SecurityActivity instead. finish() keeps this activity out of the
				// back stack.
				intent.setClass(BaseLaunchActivity.this,
						Class.forName(app.getMainActivity()));
			} catch (ClassNotFoundException e1) {
				intent.setClass(BaseLaunchActivity.this, SecurityActivity.class);
			}
			startActivity(intent);
			BaseLaunchActivity.this.finish();
		} else {
			// The layout id comes from ConstApp's resource map rather than from R directly.
			setContentView(app.getResMap().get("R.layout.activity_launch"));
			final Activity activity = this;
			mSplashThread = new Thread() {
				@Override
				public void run() {
					try {
						// Waits on the thread object's own monitor. onTouchEvent calls notifyAll
						// on the same object, so a touch ends the wait early. An interrupt is
						// ignored and the flow goes on.
						synchronized (this) {
							// Wait given period of time or exit on touch
							wait(1200);
						}
					} catch (InterruptedException ex) {
					}

					// Runs on the background thread. It finishes this activity and then starts
					// SecurityActivity.
					BaseLaunchActivity.this.finish();
					Log.d("BaseLaunchActivity", "打开登录界面...");
					Intent intent = new Intent();
					intent.setClass(activity, SecurityActivity.class);
					BaseLaunchActivity.this.startActivity(intent);
				}
			};
			mSplashThread.start();
		}
	}

	public static String noBlank(String str) {
		if (str == null) {
			return "";
		} else {
			return str.replace(" ", "");
		}
	}

	/**
	 * Returning false means no options menu is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return false;
	}

	/**
	 * Processes splash screen touch events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Only ACTION_DOWN wakes the splash thread, and returning true consumes every touch event.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (mSplashThread) {
				mSplashThread.notifyAll();
			}
		}
		return true;
	}
}
