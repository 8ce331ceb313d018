/*
 * Receives push-service callbacks. A bind result reports the device's push ids to the server, and
 * a clicked notification opens a screen chosen from its custom JSON. onBind stores a bound flag
 * only on error code 0, but sends the pushBind GET on a background thread whenever neither id is
 * empty per CommonUtil.empty. onNotificationClicked hands all fields to updateContent.
 * updateContent opens HtmlUrlActivity with a clickMessage URL when the payload has a msgId;
 * otherwise it opens LaunchActivity, or BaseLaunchActivity if that class is not found. The
 * remaining callbacks have empty bodies.
 */
package com.zaldetor.android.common.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.activity.BaseLaunchActivity;
import com.zaldetor.core.common.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 百度 推送消息接收器
 *
 */
public class PushReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = PushReceiver.class.getSimpleName();

    /**
     * Pass-through messages, arrivals, tag results and unbind results get no handling here; only
     * onBind and onNotificationClicked act.
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
    }

    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        updateContent(context,title, description, customContentString);
    }

    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
    }

    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    @Override
    public void onBind(Context context, int errorCode, String appid,
            String pushUserId, String pushChannelId, String requestId) {
        // The log line carries every bind field, including errorCode, so failed binds show up as
        // well.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " pushUserId=" + pushUserId + " pushChannelId="
                + pushChannelId + " requestId=" + requestId;
        Log.d("pushdev", responseString);

        // 绑定成功，设置已绑定flag
        if(!CommonUtil.empty(pushUserId)  &&!CommonUtil.empty(pushChannelId) ){
            // The flag depends on errorCode, but the server request below depends only on the ids,
            // so a non-zero code with both ids set still reports them.
            if(errorCode==0){
                Utils.setBind(context, true);
            }
            // 将设备号与推送标识传递至服务端，进行绑定。

            ConstApp constApp = (ConstApp) context.getApplicationContext();
            // The base comes from the application object, not from SharedPreferences as in
            // updateContent. Every /shouji occurrence is removed, so host/app/shouji yields
            // host/app/mobile/mobileAction!pushBind.action?deviceNo=...&pushUserId=...&pushChannelId=...
            final StringBuffer urlBuff = new StringBuffer(constApp
                    .getServerUrl().replace("/shouji", ""));
            urlBuff.append("/mobile/mobileAction!pushBind.action").append("?deviceNo=")
                    .append(constApp.getDeviceNo()).append("&pushUserId=")
                    .append(pushUserId).append("&pushChannelId=")
                    .append(pushChannelId);
            // The request runs on its own thread so the callback returns without waiting on the
            // network; nothing reports its outcome back.
            new Thread() {
                @Override
                public void run() {
                    HttpURLConnection ucon = null;
                    try {
                        URL url = new URL(urlBuff.toString());
                        ucon = (HttpURLConnection) url.openConnection();// 打开连接
                        ucon.setRequestMethod("GET");
                        ucon.connect();
                        InputStream is = ucon.getInputStream();
                        // The loop ends when read returns -1 at the end of the stream.
                        byte[] buffer = new byte[4096];
                        // 读完响应内容，结果不使用
                        while (is.read(buffer) > 0) {
                        }
                    } catch (ClientProtocolException e) {
                        // ClientProtocolException is an IOException, so both handlers log the same
                        // way and a failure only ends this thread; String.valueOf writes null for
                        // an exception without a message.
                        e.printStackTrace();
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    } finally {
                        // ucon stays null when the URL or openConnection fails, so disconnect runs
                        // only for an opened connection.
                        if (ucon != null) {
                            ucon.disconnect();
                        }
                    }
                }
            }.start();

        }

    }

    /**
     *
     * @param context 上下文
     * @param title 通知标题
     * @param customContentString 含有消息id字段 //{"msgId":"4012"}
     * 方法功能： 响应通知栏中消息内容，跳转画面。
     */
    private void updateContent(Context context,String title, String content, String customContentString) {
        Log.d("PushReceiver", "点击打开通知:" + title);
        Log.d("PushReceiver", "点击打开通知:" + customContentString);
        // Stays BaseLaunchActivity when neither class lookup below succeeds.
        Class<?> cls =  BaseLaunchActivity.class;       //默认跳转至启动页
        try  {

            //寻找含有消息id的通知点击事件，跳转至消息详情画面。
            if (!CommonUtil.empty(customContentString)) {
                JSONObject customJson = new JSONObject(customContentString);
                // A missing "msgId" throws JSONException and falls through to the launch screen. A
                // number such as {"msgId":4012} is read as its text.
                String msgId = customJson.getString("msgId");

                if (!CommonUtil.empty(msgId)){
                    // A missing HtmlUrlActivity throws ClassNotFoundException before cls changes,
                    // so control drops to the LaunchActivity fallback.
                    cls =  Class.forName(context.getPackageName() + ".HtmlUrlActivity");

                    Log.d("PushReceiver", "点击打开消息界面:" + cls);
                    ConstApp app = (ConstApp) context.getApplicationContext();

                    // SERVERURL defaults to empty, leaving htmlUrl as only the path. With
                    // host/app/shouji stored and msgId 4012 it becomes
                    // host/app/mobile/mobileAction!clickMessage.action?id=4012&deviceType=android.
                    SharedPreferences shareDate = context.getSharedPreferences( app.getSpfileName(),Context.MODE_PRIVATE);
                    String serverUrl =  shareDate.getString("SERVERURL", "");
                    serverUrl = serverUrl.replace("/shouji", "");

                    Intent intent = new Intent();
                    intent.setClass(context, cls);
                    intent.putExtra("htmlUrl", serverUrl+"/mobile/mobileAction!clickMessage.action"+"?id="+msgId+"&deviceType=android");
                    // The start comes from the application context, outside any activity, so
                    // NEW_TASK is needed; CLEAR_TOP finishes activities above an existing
                    // HtmlUrlActivity in that task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    app.startActivity(intent);
                    // Returning skips the launch-screen fallback below.
                    return;

                }
            }

        } catch (JSONException e) {
            Log.e("PushReceiver", "JSONException", e);
        } catch (ClassNotFoundException e) {
            Log.e("PushReceiver", "ClassNotFoundException", e);
        }
        //默认无id消息，跳转至 启动画面
        try {
            // Reached on an empty payload, bad JSON, an empty msgId or a missing HtmlUrlActivity;
            // a missing LaunchActivity leaves cls at BaseLaunchActivity.
            cls =  Class.forName(context.getPackageName() + ".LaunchActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("PushReceiver", "点击打开系统界面:" + cls);
        Intent intent = new Intent();
        intent.setClass( context.getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        context.getApplicationContext().startActivity(intent);
    }

}
