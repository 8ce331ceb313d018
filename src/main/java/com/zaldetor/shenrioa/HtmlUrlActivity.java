/*
 * Hosts a Cordova web view that loads the page named by the "htmlUrl" intent extra. It adds a
 * random parameter to the URL so that each load has a distinct address. As the CordovaInterface it
 * supplies the plugin thread pool and turns Cordova page events into showing and hiding the
 * application's loading indicator. Activity results go first to the web view's pending file
 * chooser callback and then to the plugin registered last. Pressing back opens LaunchActivity and
 * finishes this screen instead of doing the default back navigation.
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
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.zaldetor.android.common.ConstApp;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 加载指定HTML页面，不判断后台更新
 *
 */
public class HtmlUrlActivity extends Activity implements CordovaInterface {

    /**
     * Found in onCreate from the layout; onActivityResult checks it for null before reading the
     * file chooser callback.
     */
    CordovaWebView cwv;
    /**
     * Page address taken from the intent; it is loaded once in onCreate.
     */
    private String htmlUrl;
    private String serverUrl;

    /**
     * Plugin that receives forwarded activity results. Each setActivityResultCallback or
     * startActivityForResult call replaces it, and nothing here clears it after a result is
     * delivered.
     */
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Holds the value keepRunning had just before a plugin started an activity for a result.
     */
    protected boolean activityResultKeepRunning;
    protected boolean keepRunning = true;

    /**
     * Cached pool handed to Cordova plugins through getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    // 消息处理
    private Handler handler = new Handler() {
        // A message with what == 1 only logs the page URL. Any other value shows a
        // connection-timeout dialog whose OK button ends the app.
        public void handleMessage(Message msg) {
            Log.d("main", "" + msg.what);

            if (msg.what == 1) {
                Log.e("htmlUrl", htmlUrl);
            } else {
                new AlertDialog.Builder(HtmlUrlActivity.this).setTitle("提醒")
                        .setMessage("连接服务器超时，请检查您的移动设备是否已连接网络!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Kills the whole process, not just this activity, so no other
                                // screen of the app survives.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).show();
            }

        };
    };

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only works when the application class is ConstApp; otherwise it throws
        // ClassCastException.
        ConstApp constApp = (ConstApp) this.getApplicationContext();
        // 取服务器url
        serverUrl = constApp.getServerUrl();

        // The layout must be set before findViewById can return the web view.
        setContentView(R.layout.activity_htmlurl);

        // HTML显示
        cwv = (CordovaWebView) this.findViewById(R.id.htmlurlView);

        // 取url
        htmlUrl = this.getIntent().getStringExtra("htmlUrl");

        // Cordova configuration is initialised before the first loadUrl call.
        Config.init(this);

        Log.e("xxx", htmlUrl);
        // 锁屏时也显示窗口
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        cwv.loadUrl(htmlUrl + "&random=" + new Random().nextDouble());
    }
    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
    /**
     * Cordova event hook. A page start other than about:blank shows the loading indicator, and
     * both page finish and a load error hide it. It always returns null.
     */
    @Override
    public Object onMessage(String id, Object data) {
        Log.d("HtmlUrlActivity", "onMessage(" + id + "," + data + ")");
        if ("onPageStarted".equals(id) && data != null && !"about:blank".equals(data.toString())) {
            ((ConstApp) this.getApplicationContext()).showLoading(this, "加载中...");

        }
        if ("onPageFinished".equals(id)) {
            ((ConstApp) this.getApplicationContext()).hideLoading("加载中...");
        }
        if ("onReceivedError".equals(id)) {
            ((ConstApp) this.getApplicationContext()).hideLoading("加载中...");
        }
        return null;
    }
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        Log.d("HtmlUrlActivity", "setActivityResultCallback(plugin)");
        this.activityResultCallback = plugin;
    }
    /**
     * Remembers the plugin so the result can be routed back to it. When a plugin is given,
     * keepRunning is cleared after its old value is saved.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        Log.d("HtmlUrlActivity", "startActivityForResult(plugin)");
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;
        // If multitasking turned on, then disable it for activities that return results
        if (command != null) {
            this.keepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);
    }
    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     *
     * @param requestCode The request code originally supplied to
     *            startActivityForResult(), allowing you to identify who this
     *            result came from.
     * @param resultCode The integer result code returned by the child activity
     *            through its setResult().
     * @param intent An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("HtmlUrlActivity", "Incoming Result");
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("HtmlUrlActivity", "Request code = " + requestCode);
        // Results that arrive before the web view exists skip the file chooser step but still
        // reach the plugin callback.
        if(this.cwv != null) {
            // 文件选择结果
            if(requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE) {
                ValueCallback<Uri> mUploadMessage = this.cwv.getWebChromeClient().getValueCallback();
                Log.d("HtmlUrlActivity", "did we get here?");
                // With no pending chooser callback the method returns here, so the registered
                // plugin does not get this result.
                if (null == mUploadMessage) return;
                // A cancelled chooser or a missing intent passes null, which still completes the
                // web view's pending file request.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                Log.d("HtmlUrlActivity", "result = " + result);
                mUploadMessage.onReceiveValue(result);
            }
        }
        // Every result that gets past the early return also goes to the last registered plugin,
        // whatever its request code.
        CordovaPlugin callback = this.activityResultCallback;
        if(callback != null) {
            Log.d("HtmlUrlActivity", "We have a callback to send this result to");
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * Back navigation always opens a fresh LaunchActivity and closes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, LaunchActivity.class);
        this.startActivity(intent);
        this.finish();

    }
}
