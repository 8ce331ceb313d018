package com.zaldetor.android.common.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.ertanhydro.zxing.CaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the built-in capture activity to scan a barcode and returns its
 * contents to the caller.
 */
public class BarcodeScanner extends CordovaPlugin {

	/**
	 * Matched in onActivityResult so results meant for other requests are ignored.
	 */
	public static final int REQUEST_CODE = 0x0ba7c0de;
	CallbackContext _callbackContext = null;

	public BarcodeScanner() {
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		try {
			if (!action.equals("scan")) {
				callbackContext
						.sendPluginResult(new PluginResult(
								PluginResult.Status.INVALID_ACTION));
				return false;
			}

			// Stored so the later result can be delivered. A second scan started before the first
			// returns replaces the callback the first would have used.
			this._callbackContext = callbackContext;
			final Intent intent = new Intent();
			// Honeycomb and later use the com.ertanhydro capture activity; older releases use
			// com.zaldetor.android.zxing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.setClass(this.webView.getContext(),
						CaptureActivity.class);
			} else {
				intent.setClass(this.webView.getContext(),
						com.zaldetor.android.zxing.CaptureActivity.class);
			}
			// Routes the activity result back to this plugin's onActivityResult.
			this.cordova.startActivityForResult((CordovaPlugin) this, intent,
					REQUEST_CODE);

		} catch (Exception e) {
			e.printStackTrace();
			this._callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, e.getMessage()));
		}
		// True only marks the action as accepted; the scan result arrives later through the stored
		// callback.
		return true;
	}

	/**
	 * Called when the barcode scanner intent completes.
	 * 
	 * @param requestCode
	 *            The request code originally supplied to startActivityForResult(),
	 *            allowing you to identify who this result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param intent
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE) {
			// Any code other than RESULT_OK, including a cancelled scan, is reported as an error.
			if (resultCode == Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				JSONObject obj = new JSONObject();
				try {
					obj.put("contents", contents);
				} catch (JSONException e) {
					e.printStackTrace();
					this._callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
				}
				PluginResult res = new PluginResult(PluginResult.Status.OK, obj);
				this._callbackContext.sendPluginResult(res);
			} else {
				this._callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, "扫描出错"));
			}
		}
	}
}
