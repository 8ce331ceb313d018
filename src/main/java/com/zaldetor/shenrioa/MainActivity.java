/*
 * Main screen of the app. It checks that the network is up, probes the configured server on a
 * background thread, and through a Handler either loads the server's device page in a Cordova web
 * view or sends the user to server setup. A custom web view client serves server "/sres/"
 * resources and two fixed map scripts from bundled files when a match exists, and otherwise lets
 * the request go to the network. Page events show and hide the loading indicator and arm a 15
 * second timer that ends the app if a page never finishes. The activity also provides the options
 * menu and the CordovaInterface plumbing for plugin thread pools and activity results.
 */
package com.zaldetor.shenrioa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.activity.BaseLaunchActivity;
import com.zaldetor.android.common.plugins.SystemHelper;
import com.zaldetor.core.common.util.CommonUtil;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

    // 主窗口

    public class MainActivity extends Activity implements CordovaInterface {

        /**
         * Set in onCreate. It is used by the Handler to load the device page and by
         * onActivityResult for the file chooser.
         */
        CordovaWebView cwv;
        /**
         * Base server address. It is used for the device page URL, the probe and the prefix test
         * in request interception.
         */
        private String serverUrl;
        /**
         * Version reported to the server as the nowVersion query parameter.
         */
        private String nowVersion;
        /**
         * Timer for the page being loaded. It is replaced on each page start and cancelled on
         * finish, error or destroy.
         */
        private Timer loadingTimer;

        /**
         * Plugin that receives forwarded activity results. It is replaced by each
         * setActivityResultCallback or startActivityForResult call.
         */
        protected CordovaPlugin activityResultCallback = null;
        protected boolean activityResultKeepRunning;
        protected boolean keepRunning = true;

        /**
         * Cached pool for Cordova plugins; onDestroy shuts it down.
         */
        private final ExecutorService threadPool = Executors.newCachedThreadPool();

        // 消息处理
        private Handler handler = new Handler() {
            // Three outcomes. 1 comes from the probe thread and means the server answered, so the
            // device page loads. -1 comes from the load timer and shows a dialog that kills the
            // process. Anything else, in practice 0 from a failed probe, checks the saved server
            // address.
            public void handleMessage(Message msg) {
                Log.d("main", "" + msg.what);

                if (msg.what == 1) {
                    ((ConstApp) MainActivity.this.getApplicationContext()).hideLoading();
                    // 加载网页
                    cwv.loadUrl(MainActivity.this.serverUrl + "/device.jsp?nowVersion="
                            + MainActivity.this.nowVersion + "&deviceType=phonegap&random=" + new Random().nextDouble());
                } else if (msg.what == -1) {
                    new AlertDialog.Builder(MainActivity.this).setTitle("温馨提示")
                            .setMessage("未能连接到服务器，请重试！")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();

                } else {
                    ConstApp constApp = (ConstApp) MainActivity.this.getApplicationContext();

                    constApp.hideLoading();

                    // 设置信息
                    SharedPreferences preferences = MainActivity.this.getSharedPreferences(
                            constApp.getSpfileName(), Context.MODE_PRIVATE);
                    // 取保存的url值
                    String mServerUrl = preferences.getString("SERVERURL", "");

                    // Both branches open ServerActivity and finish this screen. They differ only
                    // in the wording: ask to configure the server, or say the connection failed.
                    if (CommonUtil.empty(mServerUrl)) {
                        new AlertDialog.Builder(MainActivity.this).setTitle("服务器设置")
                                .setMessage("请先配置服务器地址!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent sIntent = new Intent();
                                        sIntent.setClass(MainActivity.this, ServerActivity.class);
                                        MainActivity.this.startActivity(sIntent);
                                        MainActivity.this.finish();
                                    }
                                }).show();
                    } else {

                        new AlertDialog.Builder(MainActivity.this).setTitle("温馨提示")
                                .setMessage("未能连接到服务器，请稍候重试！")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent sIntent = new Intent();
                                        sIntent.setClass(MainActivity.this, ServerActivity.class);
                                        MainActivity.this.startActivity(sIntent);
                                        MainActivity.this.finish();
                                    }
                                }).show();
                    }
                }

            };
        };

        @Override
        protected void onStart() {
            Log.d("MainActivity", "onStart...");
            super.onStart();
        }

        @Override
        protected void onStop() {
            Log.d("MainActivity", "onStop...");
            super.onStop();
        }
        @Override
        protected void onDestroy() {
            Log.d("MainActivity", "onDestroy...");
            // Cancelling stops a pending timeout task from posting -1 after the screen is gone.
            if (loadingTimer != null) {
                loadingTimer.cancel();
            }
            // Interrupts any plugin tasks still running on the pool.
            threadPool.shutdownNow();
            super.onDestroy();
        }
        @Override
        protected void onPause() {
            Log.d("MainActivity", "onPause...");
            super.onPause();
        }
        /**
         * Called when the activity is first created.
         */
        @SuppressLint("NewApi")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.d("MainActivity", "onCreate..." + savedInstanceState);

            super.onCreate(savedInstanceState);
            final ConstApp constApp = (ConstApp) this.getApplicationContext();
            // When the application object has no server URL yet, the shared setup runs here first,
            // because serverUrl is read from constApp a few lines below.
            if(CommonUtil.empty(constApp.getServerUrl())) {
                BaseLaunchActivity.initApplication(this);
            }

            // A saved non-empty APKTITLE replaces the activity title; an empty or missing value
            // keeps the default.
            String apktitle = this.getSharedPreferences(constApp.getSpfileName(), Context.MODE_PRIVATE).getString("APKTITLE", "");
            if(!"".equals(apktitle)) {
                super.setTitle(apktitle);
            }
            // 取服务器url
            serverUrl = constApp.getServerUrl();
            nowVersion = constApp.getNowVersion();
            setContentView(R.layout.activity_main);

            // HTML显示
            cwv = (CordovaWebView) this.findViewById(R.id.tutorialView);
            // Client that maps selected remote requests to bundled files.
            final CordovaWebViewClient cordovaWebViewClient = new CordovaWebViewClient(this, cwv) {
                // 重写url请求，用本地方法解决
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Kept unchanged because url is rewritten below, while the fallback must
                    // request the real address.
                    String originalUrl = url;
                    // 拦截本地资源
                    String baiduMapUrl = "http://api.map.baidu.com";
                    // The two exact script URLs are compared ignoring case, and each maps to its
                    // own fixed bundled file.
                    String baiduMapApi = "http://api.map.baidu.com/getscript?type=quick&file=api&ak=YOUR_BAIDU_MAP_AK&t=20140109092002";
                    String baiduMapFea = "http://api.map.baidu.com/getscript?type=quick&file=feature&ak=YOUR_BAIDU_MAP_AK&t=20140109092002";
                    // Only requests under serverUrl + "/sres/" or under the map host are
                    // considered. A URL containing "always_from_server" anywhere is always fetched
                    // from the network.
                    if ((url.startsWith(serverUrl + "/sres/") || url.startsWith(baiduMapUrl))
                            && url.indexOf("always_from_server") < 0) {
                        try {
                            String mimeType = "application/x-javascript";
                            // 固定的本地化解决方案
                            if (url.equalsIgnoreCase(baiduMapFea)) {
                                // 百度地图特征库
                                url = "/assets/www/baidu/map/feature.js";
                            } else if (url.equalsIgnoreCase(baiduMapApi)) {
                                // 百度地图API
                                url = "/assets/www/baidu/map/api.js";
                            } else {
                                // 本地化方案
                                url = url.replace(serverUrl, "/assets/www");
                                if (url.indexOf("?") > -1) {
                                    url = url.substring(0, url.indexOf("?"));
                                }
                                // The MIME type comes from the lower-cased extension; an unknown
                                // extension leaves it empty, which means the request is not
                                // intercepted.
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
                                    mimeType = "";// 不是可以拦截处理的URL
                                }
                            }
                            // Both conditions are needed: a known type, and a path that was
                            // actually rewritten to the bundled root.
                            if (!mimeType.equals("") && url.startsWith("/assets/www")) {
                                // Resolved as an absolute resource path by this class's loader; a
                                // null stream means no bundled copy exists.
                                InputStream stream = this.getClass().getResourceAsStream(url);
                                if (stream != null) {
                                    // Returns the bundled content labelled "UTF-8", even for
                                    // images.
                                    return new WebResourceResponse(mimeType, "UTF-8", stream);
                                } else {
                                    Log.d("MainActivity", "URL在本地不存在！[" + url + "][" + originalUrl + "]，继续从服务端获取！");
                                }
                            } else {
                                Log.d("MainActivity", "不拦截URL " + originalUrl);
                            }

                        } catch (Exception e) {
                            // Any failure is only logged, and the request then falls through to
                            // the normal network fetch.
                            Log.e("MainActivity", "拦截URL出现问题！" + url, e);
                        }
                    }
                    // Requests that are not intercepted go through the Cordova client with the
                    // original URL.
                    return super.shouldInterceptRequest(view, originalUrl);
                }
            };
            // The client is installed before any page loads, so the first request is already
            // intercepted.
            cwv.setWebViewClient(cordovaWebViewClient);
            Config.init(this);
            // Without a network only a dialog is shown, whose OK kills the process; no probe is
            // started.
            if (!SystemHelper.isNetworkAvailable(constApp)) {
                new AlertDialog.Builder(this).setTitle("网络不可用")
                        .setMessage("当前网络不可用，请开启网络后重试！")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).show();
            } else {
                constApp.showLoading(this, "正在连接服务器...");
                // The probe runs off the UI thread, and its result comes back as a Handler
                // message, which runs on the thread that created the Handler.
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
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Item IDs FIRST, FIRST + 1 and FIRST + 2 are the values matched in
            // onOptionsItemSelected.
            menu.add(Menu.NONE, Menu.FIRST, 1, "设置");
            menu.add(Menu.NONE, Menu.FIRST + 1, 2, "服务器设置");
            menu.add(Menu.NONE, Menu.FIRST + 2, 3, "退出系统");
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Returns true for every item, including IDs not handled in the switch.
            super.onOptionsItemSelected(item);
            switch (item.getItemId()) {
                case Menu.FIRST:
                    Intent intent = new Intent();
                    intent.setClass(this, SettingsActivity.class);
                    this.startActivity(intent);
                    break;
                case Menu.FIRST + 1:
                    Intent sIntent = new Intent();
                    sIntent.setClass(this, ServerActivity.class);
                    this.startActivity(sIntent);
                    break;
                case Menu.FIRST + 2:
                    // Exit only finishes this activity and does not kill the process.
                    this.finish();
                    break;
            }
            return true;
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
            Log.d("MainActivity", "onMessage(" + id + "," + data + ")");
            // Every real page start shows the loading indicator and restarts the timeout.
            // Cancelling the old timer means only the newest page can trigger -1. If
            // onPageFinished or onReceivedError does not arrive within 15 × 1000 = 15000 ms, the
            // dialog that ends the app appears.
            if ("onPageStarted".equals(id) && data != null && !"about:blank".equals(data.toString())) {
                ((ConstApp) this.getApplicationContext()).showLoading(this, "加载中...");
                if (loadingTimer != null) {
                    loadingTimer.cancel();
                    loadingTimer.purge();
                }
                // A new Timer is created because a cancelled java.util.Timer cannot schedule more
                // tasks.
                loadingTimer = new Timer();
                // 15s超时
                loadingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("MainActivity", "timeout...........");
                        handler.sendEmptyMessage(-1);
                    }
                }, 15 * 1000);

            }
            // A finished page hides the indicator and stops its timeout.
            if ("onPageFinished".equals(id)) {
                ((ConstApp) this.getApplicationContext()).hideLoading("加载中...");
                if (loadingTimer != null) {
                    loadingTimer.cancel();
                    loadingTimer.purge();
                }
            }
            // An error is handled the same way as a finish, so the timeout dialog does not also
            // appear.
            if ("onReceivedError".equals(id)) {
                ((ConstApp) this.getApplicationContext()).hideLoading("加载中...");
                if (loadingTimer != null) {
                    loadingTimer.cancel();
                    loadingTimer.purge();
                }
            }
            return null;
        }
        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            Log.d("MainActivity", "setActivityResultCallback(plugin)");

            this.activityResultCallback = plugin;
        }
        /**
         * Records the plugin so the result is routed back to it. When a plugin is given,
         * keepRunning is cleared after its old value is saved.
         */
        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            Log.d("MainActivity", "startActivityForResult(plugin)");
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
         *                    startActivityForResult(), allowing you to identify who this
         *                    result came from.
         * @param resultCode  The integer result code returned by the child activity
         *                    through its setResult().
         * @param intent      An Intent, which can return result data to the caller
         *                    (various data can be attached to Intent "extras").
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

            Log.d("MainActivity", "Incoming Result");
            super.onActivityResult(requestCode, resultCode, intent);
            Log.d("MainActivity", "Request code = " + requestCode);
            // A null web view skips the file chooser step, but the plugin still receives the
            // result.
            if (this.cwv != null) {
                // 文件选择结果
                if (requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE) {
                    ValueCallback<Uri> mUploadMessage = this.cwv
                            .getWebChromeClient().getValueCallback();
                    Log.d("MainActivity", "did we get here?");
                    // An early return here means the registered plugin is not called for this
                    // result.
                    if (null == mUploadMessage)
                        return;
                    // A cancelled chooser or a missing intent passes null, which completes the
                    // pending web view request.
                    Uri result = intent == null || resultCode != RESULT_OK ? null
                            : intent.getData();
                    Log.d("MainActivity", "result = " + result);
                    mUploadMessage.onReceiveValue(result);
                }
            }
            // Every other result is forwarded to the last registered plugin, whatever its request
            // code.
            CordovaPlugin callback = this.activityResultCallback;
            if (callback != null) {
                Log.d("MainActivity", "We have a callback to send this result to");
                callback.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
