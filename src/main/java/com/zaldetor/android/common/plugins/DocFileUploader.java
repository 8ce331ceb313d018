/*
 * Uploads a locally saved document to the server as a multipart POST and reports progress to the
 * JavaScript caller through one kept-alive Cordova callback. execute looks up the upload details
 * for a docId in the application's unsaved-document map and builds the save URL from them, then
 * runs uploadFile on Cordova's thread pool. uploadFile streams the file and sends progress results
 * with status 0, then status 100 on success or an error result on failure. An entry with no map
 * data gets a single status 101 result. The map entry is removed only after the server answers
 * "1".
 */
package com.zaldetor.android.common.plugins;

import android.util.Log;

import com.zaldetor.android.common.ConstApp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocFileUploader extends CordovaPlugin {

	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * Used as both the connect timeout and the read timeout, so each phase may take up to 30
	 * seconds.
	 */
	private static final int TIME_OUT = 30 * 1000; // 超时时间

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// Only "uploadFile" is handled; any other action is rejected at once with INVALID_ACTION.
		if (!action.equals("uploadFile")) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.INVALID_ACTION));
			return false;
		}
		// The docId is read on the calling thread, so a missing or non-string first argument
		// throws JSONException out of execute before any background work starts.
		final String docId = args.getString(0);

		// The upload runs off the WebView thread; execute has already returned true before any
		// result is sent, and every outcome arrives later through callbackContext.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// 得到应用对象
					ConstApp constApp = ((ConstApp) webView.getContext()
							.getApplicationContext());

					Log.d("DocFileUploader", "从参数中得到docId=" + docId);

					// 根据docId从已保存的Map中得到信息
					Map<String, String> vMap = constApp.getUnsaveDocMap().get(docId);
					Log.d("DocFileUploader",
							"根据docId从本地保存的MAP中得到文档信息:" + constApp.getUnsaveDocMap());
					if (vMap != null) {
						String docType = vMap.get("docType");
						String jsessionid = vMap.get("jsessionid");
						String savePath = vMap.get("savePath");

						StringBuffer saveUrlBuff = new StringBuffer(
								constApp.getServerUrl());
						saveUrlBuff
								.append("/document/mobile/documentDowokAction.shtml");
						saveUrlBuff.append(";jsessionid=").append(jsessionid);
						saveUrlBuff.append("?method=saveDocContent");
						saveUrlBuff.append("&docId=").append(docId);
						String saveUrl = saveUrlBuff.toString();
						Log.d("DocFileUploader",
								"上传路径:" + saveUrl.toString());
						// uploadFile sends its own progress, success and error results, so only
						// the map cleanup is left to do here.
						boolean uploadRes = uploadFile(new File(savePath), saveUrl,callbackContext);
						Log.d("DocFileUploader", "上传完成，得到状态:" + uploadRes);

						// On failure the entry stays in the map, so a later call with the same
						// docId uploads the file again.
						if (uploadRes) {
							constApp.getUnsaveDocMap().remove(docId);
						}
					} else {
						// Status 101 tells the caller there was nothing to upload, with zero bytes
						// sent.
						Log.d("DocFileUploader", "不需要上传正文，因为没有修改保存过!");
						// 通知上传进度：不需要上传文件
						informProgress(0, 101, callbackContext);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON errors raised while building a progress result end the callback with
					// JSON_EXCEPTION; all other failures end it with ERROR.
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, e.getMessage()));
				} 
			}
		});

		return true;
	}

	/**
	 * 上传文件到服务器
	 * 
	 * @param file
	 *            需要上传的文件
	 * @param RequestURL
	 *            请求的url
	 * @return 上传是否成功
	 */
	public boolean uploadFile(File file, String RequestURL,
			CallbackContext callbackContext) {
		// A random UUID boundary is very unlikely to occur inside the file bytes, so the server
		// can find where the part ends.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		HttpURLConnection conn = null;
		try {
			URL url = new URL(RequestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// The boundary named in this header must match the one written around the part below,
			// or the server cannot split the body.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);

			/*
			 * 把文件包装并且上传
			 */
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Part header: opening boundary line, disposition, content type, then a blank line
			// before the raw file bytes.
			StringBuffer sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
			 * filename是文件的名字，包含后缀名的 比如:abc.png
			 */

			sb.append("Content-Disposition: form-data; name=\"docContent\"; filename=\""
					+ file.getName() + "\"" + LINE_END);
			sb.append("Content-Type: application/octet-stream; charset="
					+ CHARSET + LINE_END);
			sb.append(LINE_END);
			// getBytes() uses the platform default charset, which decides how non-ASCII file names
			// are encoded in the header.
			dos.write(sb.toString().getBytes());
			byte[] bytes = new byte[1024];
			int len = 0;
			int totalSended = 0;
			int timeSended = 0;
			try (InputStream is = new FileInputStream(file)) {
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
					totalSended += len;
					timeSended += len;
					// Progress goes out each time more than 99999 bytes have built up; with
					// 1024-byte reads the first report comes at 98 × 1024 = 100352 bytes, after
					// which the counter starts again from zero.
					if (timeSended > 99999) {
						timeSended = 0;
						informProgress(totalSended, 0, callbackContext);
					}
				}
			}
			// The part ends with CRLF, then "--" + boundary + "--" + CRLF, which marks the end of
			// the multipart body.
			dos.write(LINE_END.getBytes());
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes();
			dos.write(end_data);
			dos.flush();
			/**
			 * 获取响应码和响应的流
			 */
			int res = conn.getResponseCode();
			Log.d("DocFileUploader", "返回响应代码:" + res);
			// For an error response code, getInputStream throws IOException, which the outer catch
			// turns into an ERROR result.
			InputStream input = conn.getInputStream();
			StringBuffer sb1 = new StringBuffer();
			int ss;
			// Each byte becomes one char, which holds for the ASCII replies compared below.
			while ((ss = input.read()) != -1) {
				sb1.append((char) ss);
			}
			input.close();
			String resStr = sb1.toString();
			Log.d("DocFileUploader", "返回响应结果:" + resStr);
			// Only the exact body "1" counts as success; any other body is sent back to the caller
			// as the error message.
			if (resStr.equals("1")) {
				return informProgress(totalSended, 100, callbackContext);
			} else {
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, resStr));
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DocFileUploader", "Error: " + e);
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, e.getMessage()));
		} finally {
			// Disconnecting here runs on success, server rejection and exception alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	/**
	 * Sends an OK result with keepCallback set so the same JavaScript callback can receive later
	 * results; it always returns true, which the success path of uploadFile passes on as its
	 * return value.
	 */
	private boolean informProgress(int totalSended, int status,
			CallbackContext callbackContext) throws InterruptedException,
			JSONException {
		JSONObject obj = new JSONObject();
		obj.put("status", status);
		obj.put("totalSended", totalSended);
		PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
		res.setKeepCallback(true);
		callbackContext.sendPluginResult(res);
		return true;
	}
}
