/*
 * Robolectric tests of the SystemHelper, DeviceNoFetcher and FileDownloader plugins, called
 * through MainActivity's Cordova bridge as the page calls them. Each call gets a unique callback
 * id, and result waits for the page's callback and strips its prefix, leaving
 * "status,message,keepCallback);". Started activities are read after idling the main looper, and
 * network actions are checked against the test HTTP server. Status 1 means success, 7 an unknown
 * action and 9 an error.
 */
package com.zaldetor.android.common.plugins;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.bridge;
import static com.zaldetor.shenrioa.AppTestSupport.callback;
import static com.zaldetor.shenrioa.AppTestSupport.launch;
import static com.zaldetor.shenrioa.AppTestSupport.page;
import static com.zaldetor.shenrioa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaldetor.android.common.activity.SecurityActivity;
import com.zaldetor.core.common.util.EncryptUtil;
import com.zaldetor.shenrioa.AppTestSupport.MainPage;
import com.zaldetor.shenrioa.LaunchActivity;
import com.zaldetor.shenrioa.MainActivity;
import com.zaldetor.shenrioa.ServerActivity;
import com.zaldetor.shenrioa.SettingsActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The plugins, called as a page calls them, through the Cordova bridge of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    @Rule
    public final MainPage mainPage = new MainPage();
    /**
     * Counts calls across a test so every callback id is distinct.
     */
    private int calls;

    @Before
    public void openMainPage() throws Exception {
        launch();
        mainPage.open();
    }

    /** Calls service.action as the page does and returns the callback id. */
    private String exec(String service, String action, String argsJson) {
        // For example, the third call to SystemHelper gets the id "SystemHelper3".
        String id = service + (++calls);
        mainPage.bridge.exec(service, action, id, argsJson);
        return id;
    }

    /** The page's callback for the id once its status and message hold the text: "status,message". */
    private String result(String id, String text) throws Exception {
        // Cuts the fixed "javascript:cordova.callbackFromNative(\"id\"," prefix.
        return callback(mainPage.page, id, text).substring(("javascript:cordova.callbackFromNative(\"" + id + "\",").length());
    }

    private Intent started() {
        // Plugins post their startActivity to the main looper, so it has to be idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mainPage.main).getNextStartedActivity();
    }

    @Test
    public void systemHelperDeviceInfoNavigationAndLoading() throws Exception {
        // Removes the status "1," and the trailing ",false);" to leave the JSON object.
        JSONObject info = new JSONObject(result(exec("SystemHelper", "deviceInfo", "[]"), "nowVersion")
                .replaceFirst("^1,", "").replaceFirst(",false\\);$", ""));
        assertEquals("1.0.0", info.getString("nowVersion"));
        // The configured server address is the test server's.
        assertEquals(mainPage.server.url(), info.getString("serverUrl"));

        exec("SystemHelper", "settings", "[]");
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        exec("SystemHelper", "showLoading", "[\"请稍候\"]");
        // showLoading opens a dialog, and hideLoading must close that same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        exec("SystemHelper", "hideLoading", "[]");
        assertFalse(loading.isShowing());
        // These actions are only checked for success status 1.
        assertTrue(result(exec("SystemHelper", "isWifiActive", "[]"), "isWifiActive").startsWith("1,"));
        assertTrue(result(exec("SystemHelper", "lastCall", "[]"), "lastCallNumber").startsWith("1,"));
        assertTrue(result(exec("SystemHelper", "killProcesses", "[]"), "{}").startsWith("1,"));

        exec("SystemHelper", "sendSms", "[\"13800000000\",\"hi\"]");
        Intent sms = started();
        // sendSms opens an SMS composer for the number, with the text in "sms_body".
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000000", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        exec("SystemHelper", "phoneCall", "[\"10086\"]");
        assertEquals("tel:10086", started().getDataString());

        exec("SystemHelper", "showCamera", "[\"cam1\"]");
        // Without the intercom app installed, showCamera shows an alert instead of starting it.
        assertEquals("未安装视频对讲APP，是否立即安装？",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        exec("SystemHelper", "serverSettings", "[]");
        assertEquals(ServerActivity.class.getName(), started().getComponent().getClassName());
        // Opening the server settings also finishes the main activity.
        assertTrue(mainPage.main.isFinishing());
    }

    @Test
    public void systemHelperBackAndExit() {
        exec("SystemHelper", "backMainView", "[]");
        assertEquals(LaunchActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(mainPage.main.isFinishing());
        // A second, separate MainActivity checks that exit finishes the activity whose page called
        // it.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(page(other)).exec("SystemHelper", "exit", "x", "[]");
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginCallbackKeepsTheUserSetsTheLockAndRegistersPush() throws Exception {
        // Run on its own thread because the page calls plugins on the bridge's thread, not the
        // main thread. The arguments are a user id and a JSON object with the login details.
        Thread bridgeThread = new Thread(() -> exec("SystemHelper", "loginCallback", "[\"u7\",{\"deviceNo\":\"DEV1\","
                + "\"realName\":\"李四\",\"userName\":\"li\",\"pushUserId\":\"\",\"pushApiKey\":\"k\",\"apktitle\":\"办公\","
                + "\"jsessionId\":\"J1\",\"password\":\"147\"}]")); // the page calls plugins on the bridge's thread
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("u7", app().getUserId_2());
        assertEquals("li", app().getUserName());
        assertEquals("J1", app().getJsessionId());
        // The pattern "147" is stored under PASSWORD, the key SecurityActivity reads.
        assertEquals("147", mainPage.main.getSharedPreferences(app().getSpfileName(), Context.MODE_PRIVATE).getString("PASSWORD", ""));
        assertEquals("办公", mainPage.main.getSharedPreferences(app().getSpfileName(), Context.MODE_PRIVATE).getString("APKTITLE", ""));
        // The dialog is posted to the main thread, so the test waits for it to appear.
        AlertDialog reset = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("解锁路径已经初始化设定，请滑动解锁。", shadowOf(reset).getMessage().toString());
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens the pattern lock and finishes the main activity.
        assertEquals(SecurityActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(mainPage.main.isFinishing());
        String bind = mainPage.server.await("pushBind");
        // The push bind request carries the device number, a word-character push user id and the
        // channel id the test expects.
        assertTrue(bind, bind.matches("GET /mobile/mobileAction!pushBind.action\\?deviceNo=DEV1&pushUserId=\\w+&pushChannelId=QQXg"));
    }

    @Test
    public void systemHelperFilesAndUpdate() throws Exception {
        File source = new File(mainPage.main.getCacheDir(), "note.txt");
        Files.write(source.toPath(), "note".getBytes());
        String copied = result(exec("SystemHelper", "copyFile", "[\"" + source.getPath() + "\"]"), "copyToPath");
        File copy = new File(app().getAppDir(), "note.txt");
        // The callback is JSON, which escapes '/' as "\/", so the path is escaped the same way
        // before matching.
        assertTrue(copied, copied.contains(copy.getPath().replace("/", "\\/")));
        assertEquals("note", new String(Files.readAllBytes(copy.toPath())));

        // The 2048-byte reply becomes the downloaded APK.
        mainPage.server.reply = new byte[2048];
        String update = result(exec("SystemHelper", "update", "[\"" + mainPage.server.url() + "/app.apk\",{\"apkname\":\"new.apk\"}]"),
                "totalReaded");
        // The update callback ends with keepCallback true and reports 2048 bytes read.
        assertTrue(update, update.contains("\"totalReaded\":2048") && update.endsWith(",true);"));
        assertEquals(2048, new File(app().getAppDir(), "new.apk").length());

        assertTrue(result(exec("SystemHelper", "checkCache", "[]"), "fileSize").contains("\"fileSize\":\"3.0 KB\""));
        result(exec("SystemHelper", "cleanCache", "[]"), "{}");
        // cleanCache deletes the copied file but keeps the app directory itself.
        assertFalse(copy.exists());
        assertTrue(new File(app().getAppDir()).exists());
    }

    @Test
    public void deviceNumbersAreHashed() throws Exception {
        shadowOf(mainPage.main.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("860000000000001");
        // Reading the device id needs this permission.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The expected number is the Base64 MD5 with '+' replaced by 'J' and '=' by 'D'.
        String expected = EncryptUtil.encryptMd5("860000000000001").replace("+", "J").replace("=", "D");
        String imei = result(exec("DeviceNoFetcher", "getDeviceNo", "[\"imei\"]"), "deviceNo");
        assertTrue(imei, imei.contains("\"deviceNo\":\"" + expected.replace("/", "\\/") + "\""));
        String token = result(exec("DeviceNoFetcher", "encryptNo", "[\"860000000000001\"]"), "tokenNo");
        assertTrue(token, token.contains(expected.replace("/", "\\/")));
        // An unknown action answers status 7.
        assertTrue(result(exec("DeviceNoFetcher", "other", "[]"), "INVALID_ACTION").startsWith("7,"));
    }

    @Test
    public void fileDownloaderDownloadsReadsLocalAndInterrupts() throws Exception {
        File dir = new File(mainPage.main.getCacheDir(), "down");
        mainPage.server.reply = "content".getBytes();
        String done = result(exec("FileDownloader", "downloadFile", "[\"" + mainPage.server.url() + "/f/a.txt\",{\"dirName\":\""
                + dir.getPath() + "\"}]"), "\"status\":100");
        assertTrue(done, done.contains("\"totalReaded\":7") && done.contains("\"file\":\"a.txt\""));
        assertEquals("content", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        // Downloads are sent to the server as POST requests.
        assertTrue(mainPage.server.await("/f/a.txt").startsWith("POST"));

        String local = result(exec("FileDownloader", "downloadFile", "[\"" + mainPage.server.url() + "/f/a.txt\",{\"dirName\":\""
                + dir.getPath() + "\",\"readLocal\":\"true\"}]"), "\"status\":100");
        // With readLocal and the file already present, nothing is fetched, so 0 bytes are read.
        assertTrue(local, local.contains("\"totalReaded\":0"));
        mainPage.server.reply = new byte[0];
        assertTrue(result(exec("FileDownloader", "downloadFile", "[\"" + mainPage.server.url() + "/f/c.txt\",{\"dirName\":\""
                + dir.getPath() + "\"}]"), "字节数为0").startsWith("9,"));
        mainPage.server.reply = "again".getBytes();
        String retried = result(exec("FileDownloader", "downloadFile", "[\"" + mainPage.server.url() + "/f/c.txt\",{\"dirName\":\""
                + dir.getPath() + "\",\"readLocal\":\"true\"}]"), "\"status\":100");
        // c.txt was not saved after the empty reply, so readLocal fetches it: 5 bytes.
        assertTrue(retried, retried.contains("\"totalReaded\":5"));
        // A file name that climbs out of the target directory is refused with status 9.
        assertTrue(result(exec("FileDownloader", "downloadFile", "[\"" + mainPage.server.url() + "/f/b\",{\"dirName\":\""
                + dir.getPath() + "\",\"fileName\":\"../../escape\"}]"), "Invalid file name").startsWith("9,"));
        // downloadInterupt answers status 1 for the URL.
        assertTrue(result(exec("FileDownloader", "downloadInterupt", "[\"" + mainPage.server.url() + "/f/a.txt\"]"), "{}")
                .startsWith("1,"));
    }
}
