/*
 * Downloads a URL into a local file on Cordova's thread pool and reports progress and completion
 * to JavaScript through a kept-alive callback. "downloadFile" resolves the file name, directory
 * and readLocal flag from its arguments and passes them to downloadUrl. "downloadInterupt" puts
 * the URL into interuptedMap, and the copy loop checks that map after each read. interuptedMap is
 * the state shared between the two actions and is keyed by the file URL. A partly written file is
 * deleted in the finally block unless the download completed with data.
 */
package com.zaldetor.android.common.plugins;

import android.app.ProgressDialog;
import android.util.Log;

import com.zaldetor.android.common.ConstApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloader extends CordovaPlugin {
	ProgressDialog pd = null;
	/**
	 * Concurrent map because the download thread reads entries while execute adds them on another
	 * thread.
	 */
	private Map<String, String> interuptedMap = new ConcurrentHashMap<String, String>();

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("downloadFile")) {
			final String fileUrl = args.getString(0);
			final JSONObject params = args.getJSONObject(1);
			// 在下载任务开始时，去除中断标记
			interuptedMap.remove(fileUrl);
			Log.d("FileDownloader", "下载文件 所有参数:" + params);
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						ConstApp constApp = ((ConstApp) webView.getContext()
								.getApplicationContext());

						String fileName;
						if (params.has("fileName")) {
							fileName = params.getString("fileName");
						} else {
							int spos = fileUrl.lastIndexOf("/");
							fileName = fileUrl.substring(spos + 1);
						}

						// 如果没有提供，将提供默认路径：路径为应用路径，文件名称为URL地址文件名称
						String dirName;
						// Without a dirName the application directory is used.
						if (params.has("dirName"))
							dirName = params.getString("dirName");
						else
							dirName = constApp.getAppDir();

						// Only the string "true", in any letter case, turns readLocal on; other
						// values leave it false.
						Boolean readLocal = false;
						if (params.has("readLocal")) {
							readLocal = "true".equalsIgnoreCase(params
									.getString("readLocal"));
						}

						// 下载
						downloadUrl(fileUrl, dirName, fileName, readLocal,
								callbackContext);

					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.sendPluginResult(new PluginResult(
								PluginResult.Status.JSON_EXCEPTION, e
										.getMessage()));
					} catch (InterruptedException e) {
						e.printStackTrace();
						callbackContext.sendPluginResult(new PluginResult(
								PluginResult.Status.ERROR, e.getMessage()));
					} catch (Exception e) {
						// downloadUrl catches its own exceptions and reports them, so this catch
						// only prints the stack trace and sends no result.
						e.printStackTrace();
					}
				}
			});
			return true;
		} else if (action.equals("downloadInterupt")) {
			// Only records a marker for the URL; the running download stops at its next read, and
			// this call replies OK right away.
			String fileUrl = args.getString(0);
			interuptedMap.put(fileUrl, "interupted");
			JSONObject obj = new JSONObject();
			PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(res);
			return true;
		} else {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.INVALID_ACTION));
			return false;
		}
	}

	/**
	 * Returns true after sending a status 100 result, and false after an interrupt or an error;
	 * every error path sends an ERROR result first.
	 */
	private boolean downloadUrl(String fileUrl, String dirName,
			String fileName, Boolean readLocal, CallbackContext callbackContext)
			throws InterruptedException, JSONException, Exception {
		HttpURLConnection ucon = null;
		InputStream bis = null;
		FileOutputStream out = null;
		File partFile = null; // 未下载完成的文件,结束时删除
		try {
			Log.d("FileDownloader", "下载文件 " + fileUrl + " 至 " + dirName + "/"
					+ fileName);
			File dir = new File(dirName);
			if (!dir.exists()) {
				Log.d("FileDownloader", "文件夹 " + dirName + " 被创建！");
				dir.mkdirs();
			}

			File file = new File(dirName, fileName);
			// Canonical paths are compared, so a name such as "../x" that resolves outside dir is
			// refused with an IOException.
			if (!isInsideDir(dir, file)) {
				throw new IOException("Invalid file name: " + fileName);
			}

			// 如果文件在本地存在且指定了只读本地
			if (readLocal && file.exists()) {
				// With readLocal set, an existing file is reported as complete with zero bytes and
				// no request is made.
				Log.d("FileDownloader", "文件在本地已存在！");
				// 通知进度100%
				return informProgress(0, 100, dirName, fileName,
						callbackContext);
			}

			// A newly created empty file is marked as partial, so a failure before the copy starts
			// deletes it again.
			if (!file.exists()) {
				file.createNewFile();
				partFile = file;
			}

			URL url = new URL(fileUrl);

			ucon = (HttpURLConnection) url.openConnection();
			ucon.setUseCaches(false);
			// Redirects are followed within HttpURLConnection, which does not follow a redirect to
			// a different protocol.
			ucon.setInstanceFollowRedirects(true);
			ucon.setRequestProperty("User-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
			ucon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			ucon.setRequestProperty("Accept-Encoding", "*");
			ucon.setRequestProperty("Connection", "Close");
			ucon.setRequestProperty("Cache-Control", "no-cache");
			// POST is used although no request body is written.
			ucon.setRequestMethod("POST");
			ucon.setConnectTimeout(20000);
			ucon.setReadTimeout(20000);
			ucon.setDoInput(true); // 允许输入流
			ucon.setDoOutput(true); // 允许输出流
			ucon.connect();

			bis = ucon.getInputStream();
			Log.d("FileDownloader", "开始下载..." + ucon.getContentType());
			byte[] buffer = new byte[4096];
			int readed;
			int totalReaded = 0;
			int timeReaded = 0;
			out = new FileOutputStream(file);
			// From here an existing file counts as partial too, so an interrupt or failure deletes
			// it, not only new files.
			partFile = file;
			while ((readed = bis.read(buffer)) != -1) {
				Log.d("FileDownloader", "下载得到字节数:" + readed);
				// 判断任务是否已中断
				String isInterupted = interuptedMap.get(fileUrl);
				// The check comes after a read but before the write, so the chunk just read is
				// dropped; no result is sent for an interrupt, and the marker is removed so a
				// later download of the same URL can run.
				if (isInterupted != null) {
					interuptedMap.remove(fileUrl);
					out.close();
					Log.d("FileDownloader", "下载已成功中断:" + fileUrl);
					return false;
				}
				out.write(buffer, 0, readed);
				totalReaded += readed;
				timeReaded += readed;
				// Progress goes out after every read, carrying the running byte total.
				informProgress(totalReaded, 0, dirName, fileName,
						callbackContext);
			}

			Log.d("FileDownloader", "Download finished，字节数:" + totalReaded);
			// An empty body counts as failure; partFile is still set, so finally deletes the empty
			// file.
			if (totalReaded == 0) {
				// 判断下状态，输出状态
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, "下载出现未知错误，读取到字节数为0!"));
				return false;
			} else {
				// Clearing partFile keeps the finished file from being deleted in finally.
				partFile = null;
				// 通知进度100%
				return informProgress(totalReaded, 100, dirName, fileName,
						callbackContext);
			}

		} catch (FileNotFoundException e) {
			// HttpURLConnection throws this for a 404 response, and FileOutputStream throws it
			// when the file cannot be opened; either way the caller gets 404.
			Log.d("FileDownloader", "File Not Found: " + e);
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, 404));
			return false;
		} catch (IOException e) {
			Log.d("FileDownloader", "Error: " + e);

			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, e.getMessage()));

			return false;
		} catch (Exception e) {
			// Any other exception gets a fixed retry message, whatever its cause.
			Log.d("FileDownloader", "Exception: " + e);
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, "连接超时，请重试！"));
			return false;
		} finally {
			Log.d("FileDownloader", "关闭连接资源！ ");
			// Each release has its own try, so a null or failing resource does not stop the others
			// from being closed.
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				bis.close();
			} catch (Exception e) {
			}
			try {
				ucon.disconnect();
			} catch (Exception e) {
			}
			if (partFile != null) {
				partFile.delete();
			}
		}
	}

	/**
	 * The separator is appended so that dir "/a/b" does not accept "/a/bc/x": the prefix becomes
	 * "/a/b/", which "/a/bc/x" does not start with.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	// 返回status:0=正在下载,100=下载完成
	private boolean informProgress(int totalReaded, int status,
			String dirName, String fileName, CallbackContext callbackContext)
			throws InterruptedException, JSONException {
		// Status 0 means still downloading and 100 means complete; file and dir let the caller
		// find the saved file.
		JSONObject obj = new JSONObject();
		obj.put("status", status);
		// 文件名称
		obj.put("file", fileName);
		// 存放的路径
		obj.put("dir", dirName);
		// 已下载字节数(或者最终结果)
		obj.put("totalReaded", totalReaded);

		PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
		// Keeping the callback lets one JavaScript callback receive every progress result and the
		// final one.
		res.setKeepCallback(true);
		callbackContext.sendPluginResult(res);

		return true;
	}
}
