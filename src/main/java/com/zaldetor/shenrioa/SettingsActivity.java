/*
 * Hosts a Cordova web view that shows a server-side settings page and answers the plugin callbacks
 * Cordova needs from its host activity. On creation it reads the server URL and device number from
 * the application object and installs a web client. That client serves some script, style and
 * image requests from bundled assets instead of the network. A background thread then tests
 * whether the server is reachable and posts the result to a main-thread handler. The handler
 * either loads the settings page or shows an alert that ends the process.
 */
package com.zaldetor.shenrioa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.plugins.SystemHelper;

import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class SettingsActivity extends Activity implements
		CordovaInterface {
	CordovaWebView cwv;
	/**
	 * Plugin that receives the next onActivityResult; it is set by setActivityResultCallback or
	 * startActivityForResult and is not cleared after a result is delivered.
	 */
	protected CordovaPlugin activityResultCallback = null;
	/**
	 * Holds the keepRunning value from just before startActivityForResult cleared it.
	 */
	protected boolean activityResultKeepRunning;
	protected boolean keepRunning = true;
	/**
	 * Handed to plugins through getThreadPool for their background work.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	private String serverUrl;
	private String deviceNo;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context must be a ConstApp or this cast throws; the two values read here
		// are used later by the request interceptor and the handler.
		final ConstApp constApp = (ConstApp) getApplicationContext();
		serverUrl = constApp.getServerUrl();
		deviceNo = constApp.getDeviceNo();

		setContentView(R.layout.activity_settings);

		cwv = (CordovaWebView) findViewById(R.id.settingsView);
		CordovaWebViewClient cordovaWebViewClient = new CordovaWebViewClient(this, cwv) {
			// Serves static resources and the map scripts from the bundled assets when available
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				String oldUrl = url;
				String baiduMapUrl = "http://api.map.baidu.com";
				String baiduMapApi = "http://api.map.baidu.com/getscript?type=quick&file=api&ak=YOUR_BAIDU_MAP_AK&t=20140109092002";
				String baiduMapFea = "http://api.map.baidu.com/getscript?type=quick&file=feature&ak=YOUR_BAIDU_MAP_AK&t=20140109092002";
				// Only URLs under serverUrl + "/sres/" or on the map host are considered, and any
				// URL containing "always_from_server" always goes to the network.
				if ((url.startsWith(serverUrl + "/sres/") || url.startsWith(baiduMapUrl))
						&& url.indexOf("always_from_server") < 0) {
					try {
						String mimeType = "application/x-javascript";
						// The two exact map script URLs, compared ignoring case, map to bundled
						// files and keep the JavaScript type.
						if (url.equalsIgnoreCase(baiduMapFea)) {
							url = "/assets/www/baidu/map/feature.js";
						} else if (url.equalsIgnoreCase(baiduMapApi)) {
							url = "/assets/www/baidu/map/api.js";
						} else {
							url = url.replace(serverUrl, "/assets/www");
							if (url.indexOf("?") > -1) {
								url = url.substring(0, url.indexOf("?"));
							}

							if (url.toLowerCase().endsWith(".js")) {
								mimeType = "application/x-javascript";
							} else if (url.toLowerCase().endsWith(".css")) {
								mimeType = "text/css";
							} else if (url.toLowerCase().endsWith(".png")) {
								mimeType = "image/png";
							} else if (url.toLowerCase().endsWith(".gif")) {
								mimeType = "image/gif";
							} else if (url.toLowerCase().endsWith(".jpg")) {
								mimeType = "image/jpeg";
							} else {
								// An unknown extension leaves the type empty, and the check below
								// then skips interception.
								mimeType = "";
							}
						}
						if (!mimeType.equals("") && url.startsWith("/assets/www")) {

							// The path is looked up as a classpath resource from the root; a null
							// stream is logged and the request falls through to the network.
							InputStream stream = this.getClass().getResourceAsStream(
									url);
							if (stream != null) {
								return new WebResourceResponse(mimeType, "UTF-8", stream);
							} else {
								Log.d("MainActivity", "URL在本地不存在！[" + url + "]["
										+ oldUrl + "]，继续从服务端获取！");
							}
						} else {
							Log.d("MainActivity", "不拦截URL " + oldUrl);
						}
					} catch (Exception e) {
						Log.e("MainActivity", "拦截URL出现问题！" + url, e);
					}
				}
				// The untouched original URL is passed on, so a failed or skipped lookup loads
				// normally.
				return super.shouldInterceptRequest(view, oldUrl);
			}
		};
		cwv.setWebViewClient(cordovaWebViewClient);
		Config.init(this);

		// The reachability test runs off the main thread; it sends 1 when the server answers and 0
		// otherwise.
		new Thread() {
			@Override
			public void run() {
				boolean online = SystemHelper.testOnline(serverUrl);
				if (online) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		Log.d("SettingsActivity", "onMessage(" + id + "," + data + ")");
		// The loading indicator is skipped for a null or about:blank page and hidden again when
		// the page finishes or fails.
		if ("onPageStarted".equals(id)) {
			if (data == null || "about:blank".equals(data.toString())) {
				// 不弹出URL
			} else {
				((ConstApp) getApplicationContext()).showLoading(SettingsActivity.this,
						"加载中...");
			}
		}
		if ("onPageFinished".equals(id)) {
			((ConstApp) getApplicationContext()).hideLoading("加载中...");
		}
		// 加载出错
		if ("onReceivedError".equals(id)) {
			((ConstApp) getApplicationContext()).hideLoading("加载中...");
		}
		// Returns null for every message id.
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		Log.d("SettingsActivity", "setActivityResultCallback(plugin)");
		this.activityResultCallback = plugin;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		Log.d("SettingsActivity", "startActivityForResult(plugin)");
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;

		// If multitasking turned on, then disable it for activities that return
		// results
		if (command != null) {
			// Passing a null plugin leaves keepRunning unchanged.
			this.keepRunning = false;
		}

		// Start activity
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.d("SettingsActivity", "Incoming Result");
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d("SettingsActivity", "Request code = " + requestCode);

		if (cwv != null) {
			// A file chooser result goes to the chrome client's pending callback. It gets null
			// when the intent is missing or the result is not OK. With no pending callback the
			// method returns early, and the plugin callback below is not called.
			if (requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE) {
				ValueCallback<Uri> mUploadMessage = cwv
						.getWebChromeClient()
						.getValueCallback();
				Log.d("SettingsActivity", "did we get here?");
				if (null == mUploadMessage)
					return;
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();
				Log.d("SettingsActivity", "result = " + result);
				mUploadMessage.onReceiveValue(result);
			}
		}

		// The stored plugin gets every result, including file chooser results.
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			Log.d("SettingsActivity",
					"We have a callback to send this result to");
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * A field handler built with the no-argument constructor binds to the thread that creates the
	 * activity, so handleMessage can touch the web view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d("main", msg.what + "");
			switch (msg.what) {
			case 1:
				// The random query value makes each request URL different.
				cwv.loadUrl(serverUrl
						+ "/mobile/mobileAction!beforeSettings.action?deviceNo="
						+ deviceNo + "&random=" + new Random().nextDouble());
				break;
			default:
				// Any message other than 1 shows the alert, and pressing OK kills the app's
				// process.
				new AlertDialog.Builder(SettingsActivity.this).setTitle("提醒")
						.setMessage("连接服务器超时，请检查您的移动设备是否已连接网络!")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).show();
				break;
			}
		}
	};

}
