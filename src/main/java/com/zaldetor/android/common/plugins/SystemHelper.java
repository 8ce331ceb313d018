/*
 * Bridges JavaScript calls from a Cordova web view to native Android features. execute compares
 * the action name against each supported name in turn, reads its arguments from CordovaArgs and
 * answers through the CallbackContext. Session values, paths and activity class names come from
 * the application object cast to ConstApp, while the unlock password and a title string persist in
 * SharedPreferences. The update download runs on the Cordova thread pool and uses isInsideDir to
 * keep the target inside the app directory, and the cache actions share getFileSize,
 * getDisplaySize and deleteFile. The static helpers for processes, connectivity and file sizes
 * need only a Context, URL string or File, so they can be called without a plugin instance.
 */
package com.zaldetor.android.common.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.tencent.android.tpush.XGPushManager;
import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.activity.BaseLaunchActivity;
import com.zaldetor.android.common.activity.SecurityActivity;
import com.zaldetor.android.common.push.Utils;
import com.zaldetor.core.common.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every action reads what it needs from the web view's context, the application
 * object or the Cordova interface at call time.
 */
public class SystemHelper extends CordovaPlugin {

	/**
	 * Each action has its own independent if block, so one call runs at most one block. The method
	 * returns true for every action name, unknown ones included, and a JSONException from argument
	 * parsing propagates to Cordova.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		// The cast succeeds only when the application class is ConstApp or a subclass; otherwise
		// ClassCastException is thrown before any action runs.
		final ConstApp constApp = ((ConstApp)this.webView.getContext().getApplicationContext());
		// 系统通过客户端phonegap插件退出
		if (action.equals("exit")) {
			Log.i("SystemHelper", "系统通过客户端phonegap插件退出，1秒后自退!");
			// A failure to hide the loading indicator is ignored so that the activity is still
			// finished.
			try {
				constApp.hideLoading();
			} catch (Exception e) {
				;
			}
			cordova.getActivity().finish();
		}
		// 处理登录成功数据
		if (action.equals("loginCallback")) {
			// Argument 0 is the user id and argument 1 an object that must hold every key read
			// below; a missing key throws JSONException before anything is cached.
			String userId = args.getString(0);
			JSONObject params = args.getJSONObject(1);
			String deviceNo = params.getString("deviceNo");
			String realName = params.getString("realName");
			String userName = params.getString("userName");
			String pushUserId = params.getString("pushUserId");
			params.getString("pushApiKey");
			String apktitle = params.getString("apktitle");
			String jsessionId = params.getString("jsessionId");
			final String password = params.getString("password");
			// 缓存主要用户信息
			constApp.setUserId(userId);
			constApp.setDeviceNo(deviceNo);
			constApp.setRealName(realName);
			constApp.setUserName(userName);
			constApp.setJsessionId(jsessionId);
			// 修改保存apktitle和password至本地
			SharedPreferences shareDate = webView.getContext().getSharedPreferences(constApp.getSpfileName(), Context.MODE_PRIVATE);
			shareDate.edit().putString("APKTITLE", apktitle).commit();
			// A missing saved password reads as empty, so the first login with a non-empty
			// password counts as a change.
			String oldPassw = shareDate.getString("PASSWORD", "");
			Log.d("SystemHelper", "password changed: " + !password.equals(oldPassw));
			// Example: old empty and new "abc" gives the initialised message, old "abc" and new
			// empty gives the cleared message, old "abc" and new "xyz" keeps the reset message;
			// equal passwords skip the dialog entirely.
			if (!password.equals(oldPassw)) {
				String message = "解锁路径已经重新设定，请重新滑动解锁。";
				if (CommonUtil.empty(oldPassw)) {
					message = "解锁路径已经初始化设定，请滑动解锁。";
				} else if (CommonUtil.empty(password)) {
					message = "解锁路径已清空，不再加锁保护。";
				}
				// Saved before the dialog appears, so the new value holds even before the user
				// taps OK.
				shareDate.edit().putString("PASSWORD", password).commit();
				final String resetMessage = message;
				// 提示重设密码,对话框在界面线程上显示
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// setCancelable(false) leaves the OK button as the only way to close the
						// dialog.
						new AlertDialog.Builder(SystemHelper.this.webView.getContext())
						.setTitle("提醒")
						.setMessage(resetMessage)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// With a non-empty password the user is sent to SecurityActivity
								// and the current activity is finished; with a cleared password OK
								// only closes the dialog. The cast assumes the web view's context
								// is an Activity.
								if (!CommonUtil.empty(password)) {
									Intent intent = new Intent();
									Context cxt = SystemHelper.this.webView.getContext();
									intent.setClass(cxt, SecurityActivity.class); 
									cxt.startActivity(intent);
									((Activity)cxt).finish();
								}
							}
						}).show();
					}
				});
			}
			// 绑定推送信息
			if (Utils.hasBind(constApp)) {
			    CommonUtil.empty(pushUserId);
			}
			Log.d("SystemHelper", "绑定推送渠道");
			// 注册推送
			XGPushManager.registerPush(this.webView.getContext());
		}
		// 系统通过客户端phonegap插件自动升级
		if (action.equals("update")) {
			Log.i("SystemHelper", "自动下载更新包!");
			// Argument 0 is the download URL; apkname is read from argument 1 on the worker
			// thread, so a missing key comes back as JSON_EXCEPTION through the callback instead
			// of being thrown from execute.
			final String fileUrl = args.getString(0);
			final JSONObject params = args.getJSONObject(1);
			// The network read runs on the Cordova thread pool so execute returns at once; the
			// result arrives later through callbackContext.
			cordova.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						ConstApp constApp = ((ConstApp)SystemHelper.this.webView.getContext().getApplicationContext());
			            String dirName = constApp.getAppDir();
			            String apkname = params.getString("apkname");
			            Log.d("SystemHelper", "下载文件 " + fileUrl + " 至 " + dirName + "/" + apkname);
			            File dir = new File(dirName);
			            if (!dir.exists()) {
							Log.d("SystemHelper", "文件夹 " + dirName + " 被创建！");
			            	dir.mkdirs();
			            }
			            File file = new File(dirName, apkname);
			            // Rejects names such as "../x.apk" that canonicalise outside the app
			            // directory; the check comes before createNewFile so nothing is created
			            // outside it.
			            if (!isInsideDir(dir, file)) {
			            	throw new IOException("文件路径不在目录 " + dirName + " 内: " + apkname);
			            }
			            if (!file.exists()) {
			            	file.createNewFile();
			            }
			            URL url = new URL(fileUrl);
			            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			            ucon.setRequestMethod("GET");
			            ucon.connect();
			            Log.d("SystemHelper", "开始下载更新...");
			            // Copies in 4096-byte chunks until read returns -1; for instance a
			            // 10000-byte body read in full chunks gives 4096, 4096 and 1808, so
			            // totalReaded ends at 10000.
			            byte readBuffer[] = new byte[4096];
			            int readed = 0;
			            int totalReaded = 0;
			            // try-with-resources closes both streams even when a read or write throws.
			            try (InputStream is = ucon.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
			            	while ((readed = is.read(readBuffer)) > 0) {
			            		fos.write(readBuffer, 0, readed);
			            		totalReaded += readed;
			            	}
			            }
			            Log.d("SystemHelper", "更新下载完成[" + totalReaded + "]，自动打开...");
			            JSONObject obj = new JSONObject();
		    			obj.put("file", apkname);
		    			obj.put("dir", dirName);
		    			obj.put("totalReaded", totalReaded);
						PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
		    			// keepCallback leaves the JavaScript callback registered after this OK
		    			// result.
		    			res.setKeepCallback(true);
						callbackContext.sendPluginResult(res);
					} catch (FileNotFoundException e) {
						Log.d("SystemHelper", "File Not Found: " + e);
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 404));
			        } catch (IOException e) {
			        	Log.d("SystemHelper", "IOException: " + e);
			        	// String.valueOf turns a null message into the text "null" instead of
			        	// passing null.
			        	callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, String.valueOf(e.getMessage())));
					} catch (JSONException e) {
						Log.d("SystemHelper", "JSONException: " + e);
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
					}
				}
				
			});
		}
		// 系统通过客户端phonegap插件进入属性设置界面
		if (action.equals("settings")) {
			Log.i("SystemHelper", "系统通过客户端phonegap插件进入设置!");
			Intent intent = new Intent();
			Context cxt = this.webView.getContext();
			// Falls back to SecurityActivity when the configured class cannot be loaded; unlike
			// serverSettings, the current activity stays open.
			Class cla = SecurityActivity.class;
			try {
				cla = Class.forName(constApp.getSettingsActivity());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			intent.setClass(cxt, cla);
			cxt.startActivity(intent);
		}
		// 系统通过客户端phonegap插件进入服务器设置界面
		if (action.equals("serverSettings")) {
			Log.i("SystemHelper", "系统通过客户端phonegap插件进入服务器设置!");
			Intent intent = new Intent();
			Context cxt = this.webView.getContext();
			// Same fallback as settings, but the current activity is finished after the server
			// screen starts.
			Class cla = SecurityActivity.class;
			try {
				cla = Class.forName(constApp.getServerActivity());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			intent.setClass(cxt, cla);
			cxt.startActivity(intent);
			cordova.getActivity().finish();
		}
		// 系统通过客户端phonegap对讲
		if (action.equals("showCamera")) {
			Log.i("SystemHelper", "系统通过客户端phonegap插件打开视频对讲!");
	        Context cxt = webView.getContext();
	        try {
				PackageManager packageManager = cxt.getPackageManager();  
				Intent it = new Intent();
				// 通过包名取得对讲应用的启动Intent
				it = packageManager.getLaunchIntentForPackage("com.zaldetor.intercom");  
				String cameraInfo = args.getString(0);
				it.putExtra("cameraInfo", cameraInfo);
				cxt.startActivity(it);  
			} catch (Exception e) {
				new AlertDialog.Builder(this.webView.getContext())
				.setTitle("提示")
				.setMessage("未安装视频对讲APP，是否立即安装？")
				.setCancelable(true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the download address in whichever app handles ACTION_VIEW for an
						// http URI.
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://203.0.113.10/oa/mobile/testAction!downloadApk.action?fileName=intercom.apk"));
						webView.getContext().startActivity(intent);
					}
				}).setNeutralButton("取消", null).show();
			}
		}
		// 系统通过客户端phonegap插件退出子界面，返回主界面
		if (action.equals("backMainView")) {
			Intent intent = new Intent();
			Context cxt = this.webView.getContext();
			// Defaults to BaseLaunchActivity when the configured launch class is missing, then
			// finishes the current activity, leaving the launch screen on top.
			Class cla = BaseLaunchActivity.class;
			try {
				cla = Class.forName(constApp.getLaunchActivity());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			intent.setClass(cxt, cla);
			cxt.startActivity(intent);
			cordova.getActivity().finish();
		}
		// 得到设备基本信息
		if (action.equals("deviceInfo")) {
			Log.i("SystemHelper", "得到设备的一些信息!");
			String nowVersion = constApp.getNowVersion();
			// Splits off the last character as the minor part: "123" becomes "12.3.0", and a
			// single character "5" becomes ".5.0".
			String versionDisplay = "" + nowVersion.substring(0, nowVersion.length()-1) + "." + nowVersion.substring(nowVersion.length()-1) + ".0";
			JSONObject obj = new JSONObject();
			obj.put("serverUrl", constApp.getServerUrl());
			obj.put("nowVersion", versionDisplay);
			// A key absent from the device map yields null, and JSONObject.put with a null value
			// removes the key, so that field is simply missing from the result.
			obj.put("model", constApp.getDeviceInfoMap().get("model"));
			obj.put("brand", constApp.getDeviceInfoMap().get("brand"));
			obj.put("release", constApp.getDeviceInfoMap().get("release"));
			obj.put("sdk", constApp.getDeviceInfoMap().get("sdk"));
			obj.put("device", constApp.getDeviceInfoMap().get("device"));
			obj.put("widthPixels", constApp.getDeviceInfoMap().get("widthPixels"));
			obj.put("heightPixels", constApp.getDeviceInfoMap().get("heightPixels"));
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
    	}
		// 复制文件
		if (action.equals("copyFile")) {
			Log.i("SystemHelper", "复制文件!");
			JSONObject obj = new JSONObject();
			try {
				// Only the file name of the source path is kept; the copy lands in the app
				// directory under that name, overwriting any file already there.
				String copyFromPath = args.getString(0);
	            File copyFile = new File(copyFromPath);
	            String dirName = constApp.getAppDir();
				String fileName = copyFile.getName();
	            Log.d("SystemHelper", "复制文件 " + copyFromPath + " 至 " + dirName + "/" + fileName);
	            File dir = new File(dirName);
	            if (!dir.exists()) {
					Log.d("SystemHelper", "文件夹 " + dirName + " 被创建！");
	            	dir.mkdirs();
	            }
	            File newFile = new File(dirName, fileName);
	            if (!newFile.exists()) {
	            	newFile.createNewFile();
	            }
	            byte readBuffer[] = new byte[4096];
	            int readed = 0;
	            int totalReaded = 0;
	            try (InputStream is = new FileInputStream(copyFile); FileOutputStream fos = new FileOutputStream(newFile)) {
	            	while ((readed = is.read(readBuffer)) > 0) {
	            		fos.write(readBuffer, 0, readed);
	            		totalReaded += readed;
	            	}
	            }
	            obj.put("copyToPath", newFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SystemHelper", "复制文件出错!", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "复制文件出错!"));
				return true;
			}
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
    	}
		// 检查缓存文件大小
		if (action.equals("checkCache")) {
			Log.i("SystemHelper", "检查缓存文件大小!");
			String appDir = constApp.getAppDir();
			File dir = new File(appDir);
            // Creating the directory gives getFileSize an existing directory to list.
            if (!dir.exists()) {
            	dir.mkdir();
            }
			long totalSize = getFileSize(dir);
			String fileSize = getDisplaySize(totalSize);
            JSONObject obj = new JSONObject();
			obj.put("fileSize", fileSize);
            Log.i("SystemHelper", "检查缓存文件大小结果："+fileSize);
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
		}
		// 清空缓存文件
		if (action.equals("cleanCache")) {
			Log.i("SystemHelper", "清空缓存文件!");
			String appDir = constApp.getAppDir();
			File dir = new File(appDir);
            if (!dir.exists()) {
            	dir.mkdir();
            }
			// OK is sent with an empty object whether or not every file was deleted; delResult
			// only reaches the log.
			boolean delResult = deleteFile(dir);
            JSONObject obj = new JSONObject();
			Log.i("SystemHelper", "清空缓存文件完成，删除结果："+delResult);
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
		}
		// 清空运行内存
		if (action.equals("killProcesses")) {
			Log.i("SystemHelper", "清空运行内存!");
			killBackgroundProcesses(this.webView.getContext());
            JSONObject obj = new JSONObject();
			Log.i("SystemHelper", "清空运行内存完成！");
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
		}
		// 隐藏loading提示
		if (action.equals("hideLoading")) {
			constApp.hideLoading();
		}
		// 显示loading提示
		if (action.equals("showLoading")) {
			String loadingMsg = args.getString(0);
			constApp.showLoading(cordova.getActivity(), loadingMsg);
		}
		// 检测wifi状态
		if (action.equals("isWifiActive")) {
			boolean isWifiActive = isWifiActive(this.webView.getContext());
			Log.i("SystemHelper", "检测是否连通WIFI:"+isWifiActive);
            JSONObject obj = new JSONObject();
			// Sent as the string "true" or "false", not a JSON boolean.
			obj.put("isWifiActive", String.valueOf(isWifiActive).toLowerCase());
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
		}
		// 短信
		if (action.equals("sendSms")) {
			String mobileNum = args.getString(0);
			String smsContent = args.getString(1);
	        // The smsto URI carries the number and the sms_body extra pre-fills the text; the user
	        // still sends it from the messaging app.
	        Uri smsToUri = Uri.parse("smsto:" + mobileNum);   
	        Intent intent = new Intent( Intent.ACTION_SENDTO, smsToUri);   
	        intent.putExtra("sms_body", smsContent);  
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // OK is sent as soon as the activity is launched, not when it returns; request code 1
	        // routes any result back to this plugin.
	        cordova.startActivityForResult(this, intent, 1);
			PluginResult res = new PluginResult(PluginResult.Status.OK);
			callbackContext.sendPluginResult(res);
		}
		// 电话
		if (action.equals("phoneCall")) {
			String mobileNum = args.getString(0);
	        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
	        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNum));  
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        cordova.startActivityForResult(this, intent, 1);
			PluginResult res = new PluginResult(PluginResult.Status.OK);
			callbackContext.sendPluginResult(res);
		}
		// 最后来电
		if (action.equals("lastCall")) {
			Log.e("SystemHelper", "取得最后来电信息:333");
			String lastCall = "";
			String lastCallDate = "";
			try {
				// Selects incoming calls only, newest first by the default sort order; appending "
				// limit 1" to the sort clause trims the result to at most one row, so moveToLast
				// lands on the most recent incoming call.
				Cursor cursor = cordova.getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, 
	                    new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE }, 
	                    CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE, 
	                    null,
	                    CallLog.Calls.DEFAULT_SORT_ORDER+" limit 1");
				Log.e("SystemHelper", "取得通话记录数量 :" + cursor.getCount());
				if (cursor.getCount() > 0) {
					cursor.moveToLast();
					lastCall = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)); // 号码
					long dateL = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
					// DATE holds milliseconds since the epoch; zero or less leaves lastCallDate
					// empty.
					if (dateL > 0) {
						lastCallDate = String.valueOf(dateL);
					}
				}
				cursor.close();
			} catch (Exception e) {
				;
			}
            JSONObject obj = new JSONObject();
			obj.put("lastCallNumber", lastCall);
			obj.put("lastCallDate", lastCallDate);
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
		}
		
		return true;
	}
	
	/**
	 * Walks upward from the canonical parent of file and returns true at the first ancestor equal
	 * to the canonical dir. Canonical paths resolve ".." and symbolic links, so "dir/a/../b.apk"
	 * passes while "dir/../b.apk" fails; a file equal to dir itself fails because the walk starts
	 * at its parent.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		File base = dir.getCanonicalFile();
		for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return true;
			}
		}
		return false;
	}
	
	// 清理内存
	public static void killBackgroundProcesses(Context context) {
		// Asks ActivityManager to kill the listed processes of other apps, logging available
		// memory before and after; a null process list does nothing, and any exception is logged
		// and swallowed.
		try {
	        ActivityManager activityManger = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
	        List<ActivityManager.RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();  
	        if (list != null) {
	        	ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	        	activityManger.getMemoryInfo(memoryInfo);
	        	long memSize = memoryInfo.availMem;
	            Log.i("SystemHelper", "得到进程数量："+list.size() + "，当前可用内存:" + memSize);
	            for(int i=0; i < list.size(); i++) {  
	                ActivityManager.RunningAppProcessInfo apinfo = list.get(i);  
	                String processesInfo = "pid ["+apinfo.pid+"], processName ["+apinfo.processName+"], importance ["+apinfo.importance+"]";
                    // Names containing either of the two package prefixes are spared, as are
                    // launcher and camera processes; every other name is passed to
                    // killBackgroundProcesses.
                    String processName = apinfo.processName;
                    // 本进程衍生进程不进行销毁
                    if (processName.indexOf("com.zaldetor") < 0
                    		&& processName.indexOf("com.baidu") < 0)
                    {
                    	if (processName.indexOf(".app.launcher") >= 0) {
	                        Log.i("SystemHelper", "安卓桌面进程不进行销毁："+processesInfo);
                    	}
                    	else if (processName.indexOf(".app.camera") >= 0) {
	                        Log.i("SystemHelper", "安卓相机进程不进行销毁："+processesInfo);
                    	}
                    	else {
		                    Log.i("SystemHelper", "销毁进程："+processesInfo);
		                	activityManger.killBackgroundProcesses(processName);
                    	}
                    } 
                    else {
	                    Log.i("SystemHelper", "本进程衍生进程不进行销毁："+processesInfo);
                    }
	            }  
	        	// memoryInfo is refilled after the loop so the log shows the available memory left
	        	// after the kills.
	        	activityManger.getMemoryInfo(memoryInfo);
	        	memSize = memoryInfo.availMem;
	            Log.i("SystemHelper", "清空运行内存 完成，当前可用内存:" + memSize);
	        }  
		} catch (Exception e) {
			Log.e("SystemHelper", "清空运行内存发生错误！");
		}
	}
	
    /**
     * Returns true only when the URL answers and the first read yields at least one byte. Strings
     * shorter than 10 characters return false without a request, connect and read each time out
     * after 10 seconds, and any exception, a malformed URL included, gives false.
     */
    public static boolean testOnline(String urlPath) {
        boolean result = false;
        try {
    		Log.d("testOnline", "测试服务器连通：" + urlPath);
            if (urlPath.length() < 10) {
            	return result;
            }
            URL url = new URL(urlPath);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            ucon.setConnectTimeout(10000);
            ucon.setReadTimeout(10000);
            ucon.connect();
            InputStream is = ucon.getInputStream();  
            int len = 4096;
            byte readBuffer[] = new byte[len];
            if (is.read(readBuffer) > 0) {
                result = true;
            }
            is.close();
            ucon.disconnect();
        } catch (Exception e) {
        	Log.w("SystemHelper", "无法与服务器建立连接!", e);
        }
        return result;
    }
    
    /**
     * True as soon as any network reported by getAllNetworkInfo is CONNECTED; a null
     * ConnectivityManager or info array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // 获取网络连接信息
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                return true;
                        }
                }
            }
        }
        return false;
    }
    
    /**
     * Checks only the Wi-Fi network type, so a device on mobile data alone gives false.
     */
    public static boolean isWifiActive(Context context) {
    	boolean isWifi = false;
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if (wifi != null && wifi.isConnected()) {	// WIFI已连接,不只是已打开
    		isWifi = true;
    	}
    	return isWifi;
    }

    /**
     * Sums file lengths through every subdirectory, with directory entries adding nothing: a
     * 100-byte a.txt plus a 50-byte sub/b.txt gives 150.
     */
    public static long getFileSize(File fileOrDir) {
    	long size = 0;
        File flist[] = fileOrDir.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
            	size = size + getFileSize(flist[i]);
            } else {
            	size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * Below 1024 prints whole bytes, below 1048576 kilobytes rounded up, otherwise megabytes
     * rounded up to two decimals. Math.ceil returns a double, so 1536 gives "2.0 KB", and 1572864
     * gives 100 * 1572864 / 1048576 = 150, then "1.5 MB".
     */
    public static String getDisplaySize(long bitnum) {
    	String out;
		int _K = 1024;
		int _M = _K * _K;
		if (bitnum < _M) {
			if (bitnum < _K) {
				out = bitnum + " B";
			} else {
				out = (Math.ceil(bitnum / (double) _K)) + " KB";
			}
		} else {
			out = (Math.ceil((100.0 * bitnum) / _M) / 100.0) + " MB";
		}
		return out;
    }

    // 删除目录下的所有文件，目录本身保留
    public static boolean deleteFile(File fileOrDir) {
    	// Deletes files at every depth but keeps each subdirectory, since only plain files are
    	// deleted; it stops at the first file that cannot be deleted and returns false, and any
    	// exception also gives false.
    	try {
            File flist[] = fileOrDir.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                	if (!deleteFile(flist[i])) {
                		return false;
                	}
                } else {
                    if (!flist[i].delete()) {
                    	return false;
                    }
                }
            }
    	} catch (Exception e) {
    		return false;
    	}
        return true;
    }

}
