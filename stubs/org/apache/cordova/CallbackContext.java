/*
 * Stand-in for Apache Cordova's older Android API (the registry serves only later releases):
 * hands each result of a plugin call back to the page.
 */
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    /** Set by the first result that does not keep the callback; later results are dropped. */
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        if (finished) {
            return;
        }
        finished = !pluginResult.getKeepCallback();
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
