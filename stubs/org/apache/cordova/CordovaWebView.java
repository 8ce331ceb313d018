/*
 * Stand-in for Apache Cordova's older Android API (the registry serves only later releases):
 * a WebView from the layout whose page reaches the plugins through a bridge object,
 * window._cordovaNative.exec(service, action, callbackId, argsJson). Results go back to
 * cordova.callbackFromNative(callbackId, status, message, keepCallback) in the page.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Runs each page call on the JavaScript bridge thread and hands results back by loading a
 * javascript: URL on the UI thread.
 */
public class CordovaWebView extends WebView {
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private CordovaChromeClient chromeClient;

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        if (getContext() instanceof CordovaInterface) {
            chromeClient = new CordovaChromeClient((CordovaInterface) getContext());
            setWebChromeClient(chromeClient);
        }
        addJavascriptInterface(this, "_cordovaNative");
    }

    public CordovaChromeClient getWebChromeClient() {
        return chromeClient;
    }

    /** The plugin of a service, made once per view; null when config.xml does not name it. */
    public synchronized CordovaPlugin getPlugin(String service) throws ReflectiveOperationException {
        CordovaPlugin plugin = plugins.get(service);
        String className = Config.getPluginClass(service);
        if (plugin == null && className != null) {
            plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            plugin.cordova = (CordovaInterface) getContext();
            plugin.webView = this;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        try {
            CordovaPlugin plugin = getPlugin(service);
            if (plugin == null) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
                return "";
            }
            if (!plugin.execute(action, new JSONArray(argsJson), callbackContext)) {
                // An action the plugin refuses is only logged here, whereas Cordova answers the
                // page with an INVALID_ACTION result.
                Log.d("CordovaWebView", service + "." + action + " was not accepted");
            }
        } catch (Exception e) {
            Log.e("CordovaWebView", "exec " + service + "." + action, e);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, String.valueOf(e)));
        }
        return "";
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        final String js = "javascript:cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + ","
                + result.getStatus() + "," + result.getMessage() + "," + result.getKeepCallback() + ");";
        post(new Runnable() {
            public void run() {
                loadUrl(js);
            }
        });
    }

    @Override
    public void destroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        super.destroy();
    }
}
