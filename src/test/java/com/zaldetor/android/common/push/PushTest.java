/*
 * Push receivers are driven here by broadcasting intents to the app's own package under
 * Robolectric, then checking what followed: requests recorded by the MainPage rule's server,
 * activities started and notifications posted. setUp points the app at that server and fixes the
 * device number, so every expected URL can be written out in full. Each broadcast goes through
 * send, which also drains the main looper, so the receiver's work is finished before any assertion
 * reads its effects.
 */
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
import com.zaldetor.shenrioa.AppTestSupport.MainPage;
import com.zaldetor.shenrioa.HtmlUrlActivity;
import com.zaldetor.shenrioa.LaunchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Baidu and XG push receivers, driven by broadcasts as the push services send them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final MainPage mainPage = new MainPage();

    @Before
    public void setUp() throws Exception {
        // The server URL is stored both as the SERVERURL preference and on the app object; the
        // expected click URLs below use the server root plus /mobile, without this /shouji suffix.
        savePreference("SERVERURL", mainPage.server.url() + "/shouji");
        app().setServerUrl(mainPage.server.url() + "/shouji");
        app().setDeviceNo("DEV1");
    }

    private void send(Intent intent) {
        // Restricting the intent to this package delivers it only to the app's receivers; idling
        // the main looper then runs onReceive and whatever it posted before control returns.
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Robolectric hands back the oldest recorded activity start and removes it, so consecutive
        // calls see consecutive launches.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void baiduBindSendsPushBindAndSetsTheFlag() throws Exception {
        assertFalse(Utils.hasBind(app()));
        // An errorCode of 0 with a user id and a channel id is a successful bind; the two ids
        // become pushUserId=U1 and pushChannelId=C1 beside deviceNo=DEV1 from setUp.
        send(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("errorCode", 0).putExtra("appid", "a")
                .putExtra("userId", "U1").putExtra("channelId", "C1"));
        assertEquals("GET /mobile/mobileAction!pushBind.action?deviceNo=DEV1&pushUserId=U1&pushChannelId=C1",
                mainPage.server.await("pushBind"));
        assertTrue(Utils.hasBind(app()));
    }

    @Test
    public void baiduNotificationClickOpensTheMessageOrTheLaunchScreen() {
        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra("title", "t")
                .putExtra("customContent", "{\"msgId\":\"4012\"}"));
        Intent message = nextStarted();
        assertEquals(HtmlUrlActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(mainPage.server.url() + "/mobile/mobileAction!clickMessage.action?id=4012&deviceType=android",
                message.getStringExtra("htmlUrl"));

        // Here msgId is a JSON number rather than the string used above, and it still ends up as
        // id=4013.
        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra("title", "t")
                .putExtra("customContent", "{\"msgId\":4013}"));
        assertTrue(nextStarted().getStringExtra("htmlUrl").endsWith("clickMessage.action?id=4013&deviceType=android"));

        // Without a msgId in customContent the click opens LaunchActivity instead of a message
        // page.
        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra("customContent", "{}"));
        assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Searches every notification posted so far by content title, which matters once a second
     * message has been posted, and fails the test naming the title it could not find.
     */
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
        // With sound "0" and shake "1" the defaults hold lights and vibration but not
        // DEFAULT_SOUND.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
        // The saved intent inside the content PendingIntent is the activity launch a tap would
        // make.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HtmlUrlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mainPage.server.url() + "/mobile/mobileAction!clickMessage.action?id=77&deviceType=android",
                open.getStringExtra("htmlUrl"));

        // A message without customContent still posts a notification, and that one opens
        // LaunchActivity.
        send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "t").putExtra("content", "c"));
        Notification plain = notification(nm, "t");
        assertEquals(LaunchActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
