/*
 * Stand-in for Apache Cordova's older Android API (the registry serves only later releases):
 * lets the page pick a file for an upload field (request code FILECHOOSER_RESULTCODE, answered by the activity).
 */
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CordovaChromeClient extends WebChromeClient {
    public static final int FILECHOOSER_RESULTCODE = 5173;

    private final CordovaInterface cordova;
    private ValueCallback<Uri> mUploadMessage;

    public CordovaChromeClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        mUploadMessage = new ValueCallback<Uri>() {
            public void onReceiveValue(Uri value) {
                filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
            }
        };
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        cordova.getActivity().startActivityForResult(Intent.createChooser(intent, "File Browser"),
                FILECHOOSER_RESULTCODE);
        return true;
    }

    public ValueCallback<Uri> getValueCallback() {
        return mUploadMessage;
    }
}
