/*
 * Handles callbacks from the push SDK's base receiver. Most of them only write their outcome to
 * the log, while registration and pass-through messages act. A successful registration sends the
 * token to the server's pushBind action on a background thread. A pass-through message becomes a
 * status-bar notification whose sound and vibration come from the custom JSON. Tapping it opens
 * HtmlUrlActivity with a clickMessage URL when a msgId is present, and the launch screen
 * otherwise. Each notification gets a random id and request code, so a new one does not replace an
 * earlier one.
 */
package com.zaldetor.android.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.zaldetor.android.R;
import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.activity.BaseLaunchActivity;
import com.zaldetor.core.common.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 * 
 */
public class XPushReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "PushReceiver";

    /**
     * Logs text under LogTag, or null... when it is null; context is not read. Callbacks that
     * already call Log.d therefore log the same text twice.
     */
    private void show(Context context, String text) {
        if (text != null) {
            Log.d(LogTag, text);
        } else {
            Log.d(LogTag, "null...");
        }
    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        show(context, "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // SUCCESS from the base receiver marks success; any other code is appended to the message.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 设置tag
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 删除tag
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被打开
    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Only the clicked and deleted action types are logged; any other type returns without
        // output.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
            show(context, text);
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
            show(context, text);
        }
    }

    // 注册回调
    @Override
    public void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
        // Logged before the null check, so a null result still appears in the log.
        Log.d(LogTag, "onRegisterResult:"+message);
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // The token is sent as pushUserId, with a fixed literal as pushChannelId, under the
            // same parameter names as the bind request in PushReceiver.
            final String token = message.getToken();

            // 将设备号与推送token传递至服务端，进行绑定。

            ConstApp constApp = (ConstApp) context.getApplicationContext();
            // Base URL from the application object with every /shouji removed; this request is
            // made only after a SUCCESS code.
            final StringBuffer urlBuff = new StringBuffer(constApp
                    .getServerUrl().replace("/shouji", ""));
            urlBuff.append("/mobile/mobileAction!pushBind.action").append("?deviceNo=")
                    .append(constApp.getDeviceNo()).append("&pushUserId=")
                    .append(token).append("&pushChannelId=")
                    .append("QQXg");

            // Same pattern as PushReceiver: the GET runs on its own thread, the response is
            // drained and dropped, errors are logged, and the connection is disconnected in
            // finally.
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
                        byte[] buffer = new byte[4096];
                        // 读完响应内容，结果不使用
                        while (is.read(buffer) > 0) {
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        Log.e(LogTag, String.valueOf(e.getMessage()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(LogTag, String.valueOf(e.getMessage()));
                    } finally {
                        if (ucon != null) {
                            ucon.disconnect();
                        }
                    }
                }
            }.start();

        } else {
            // A failed registration is only logged; no server request is made.
            text = message + "注册失败，错误码：" + errorCode;
        }
        show(context, text);

    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        Log.d(LogTag, text);
        show(context, text);

        // APP主动在状态栏弹出通知。
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setSmallIcon(R.drawable.push_icon); // 设置状态栏里面的图标（小图标）
        notification.setContentTitle(message.getTitle()); // 设置通知的标题
        notification.setContentText(message.getContent()); // 设置通知的内容
        notification.setAutoCancel(true); // 通知被点击后，自动消失
        // cls and intent start at the launch screen and change only when a msgId leads to
        // HtmlUrlActivity.
        Class<?> cls = BaseLaunchActivity.class;   //默认跳转至启动页
        try {
            cls = Class.forName(context.getPackageName() + ".LaunchActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), cls);

        try {

          //寻找含有消息id的通知点击事件，跳转至消息详情画面。
            String customContentString = message.getCustomContent();

            if (!CommonUtil.empty(customContentString)) {
                JSONObject customJson = new JSONObject(customContentString);
                boolean soundF=true,shakeF=true;  //默认提示与震动

                // get throws JSONException for a missing key, and the cast throws
                // ClassCastException for a non-string value; the empty catch keeps what was
                // already set. Sound is read first, so a bad sound leaves both flags true, while
                // {"sound":"0"} with no shake gives sound off and shake on.
                try {
                    soundF =  "0".equals((String) customJson.get("sound") )? false:true;
                    shakeF =  "0".equals((String) customJson.get("shake") )? false:true;
                }catch(Exception e){}
                // Lights are set in every branch, and sound and vibration are added per flag.
                // Sound off and shake on gives DEFAULT_LIGHTS|DEFAULT_VIBRATE. With no custom
                // content, setDefaults is never called.
                if(soundF&&shakeF){
                    notification.setDefaults(Notification.DEFAULT_ALL);
                } else if(soundF){
                    notification.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND);
                }else if(shakeF){
                    notification.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);
                }else{
                    notification.setDefaults(Notification.DEFAULT_LIGHTS);
                }

                // A missing msgId throws JSONException and a numeric one throws
                // ClassCastException; both are caught below, the intent keeps the launch screen,
                // and the defaults set above remain.
                String msgId = (String) customJson.get("msgId");

                if (!CommonUtil.empty(msgId)){
                    // If HtmlUrlActivity is absent, ClassNotFoundException leaves the intent
                    // unchanged.
                    cls =  Class.forName(context.getPackageName() + ".HtmlUrlActivity");
                    ConstApp app = (ConstApp) context.getApplicationContext();

                    // htmlUrl is built as in PushReceiver: stored SERVERURL (empty by default)
                    // minus /shouji, then the clickMessage path, the id and deviceType=android.
                    SharedPreferences shareDate = context.getSharedPreferences( app.getSpfileName(),Context.MODE_PRIVATE);
                    String serverUrl =  shareDate.getString("SERVERURL", "");
                    serverUrl = serverUrl.replace("/shouji", "");
                    intent.setClass(context, cls);

                    intent.putExtra("htmlUrl", serverUrl+"/mobile/mobileAction!clickMessage.action"+"?id="+msgId+"&deviceType=android");
                    Log.d(LogTag, "点击打开消息界面:" + cls+", htmlUrl="+serverUrl);
                    // CLEAR_TOP is set only on the message-detail path, not for the launch screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                }
            }

        } catch (JSONException e) {
            Log.e(LogTag, "JSONException", e);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "ClassNotFoundException", e);
        } catch (Exception e) {
            Log.e(LogTag, "Exception", e);
        }

        // NEW_TASK is added on every path, including the launch-screen fallback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestCode = new Random().nextInt(); // 随机生成请求码。这样才能每个不同的消息弹出不同的通知。如果都是同一个值的话，那么新的推送会覆盖旧的推送
        // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent with this request code
        // before making a new one, so the htmlUrl extra of this message is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setContentIntent(pendingIntent);

        // Posted under the same random requestCode; setAutoCancel removes it once it is tapped.
        manager.notify(requestCode, notification.build());
    }

}
