/*
 * Stand-in for Apache Cordova's older Android API (the registry serves only later releases):
 * reports page start, finish and error to the hosting activity.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        cordova.onMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        cordova.onMessage("onPageFinished", url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        cordova.onMessage("onReceivedError", description);
    }
}
