package com.zaldetor.android.common.push;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.savePreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.zaldetor.TestHttpServer;
import com.zaldetor.shenrioa.HtmlUrlActivity;
import com.zaldetor.shenrioa.LaunchActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A9: the Baidu and XG push receivers, driven by broadcasts as the push services send them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private TestHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestHttpServer();
        savePreference("SERVERURL", server.url() + "/shouji");
        app().setServerUrl(server.url() + "/shouji");
        app().setDeviceNo("DEV1");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void send(Intent intent) {
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void baiduBindSendsPushBindAndSetsTheFlag() throws Exception {
        assertFalse(Utils.hasBind(app()));
        send(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("errorCode", 0).putExtra("appid", "a")
                .putExtra("userId", "U1").putExtra("channelId", "C1"));
        assertEquals("GET /mobile/mobileAction!pushBind.action?deviceNo=DEV1&pushUserId=U1&pushChannelId=C1",
                server.await("pushBind"));
        assertTrue(Utils.hasBind(app()));
    }

    @Test
    public void baiduNotificationClickOpensTheMessageOrTheLaunchScreen() {
        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra("title", "t")
                .putExtra("customContent", "{\"msgId\":\"4012\"}"));
        Intent message = nextStarted();
        assertEquals(HtmlUrlActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(server.url() + "/mobile/mobileAction!clickMessage.action?id=4012&deviceType=android",
                message.getStringExtra("htmlUrl"));

        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra("customContent", "{}"));
        assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void xgRegisterSendsPushBind() throws Exception {
        XGPushManager.registerPush(app());
        shadowOf(Looper.getMainLooper()).idle();
        String bind = server.await("pushBind");
        assertTrue(bind, bind.matches("GET /mobile/mobileAction!pushBind.action\\?deviceNo=DEV1&pushUserId=\\w{32}&pushChannelId=QQXg"));
    }

    private static Notification notification(NotificationManager nm, String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(shadowOf(n).getContentTitle())) {
                return n;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void xgTextMessageBecomesANotificationOpeningTheMessage() {
        send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "新公文").putExtra("content", "请审阅")
                .putExtra("customContent", "{\"msgId\":\"77\",\"sound\":\"0\",\"shake\":\"1\"}"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = notification(nm, "新公文");
        assertEquals("新公文", shadowOf(n).getContentTitle());
        assertEquals("请审阅", shadowOf(n).getContentText());
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HtmlUrlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.url() + "/mobile/mobileAction!clickMessage.action?id=77&deviceType=android",
                open.getStringExtra("htmlUrl"));

        send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "t").putExtra("content", "c"));
        Notification plain = notification(nm, "t");
        assertEquals(LaunchActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
