/*
 * Tests MainActivity under Robolectric with the MainPage rule, which starts a fresh test server
 * before each test and closes it after. The tests call the activity's WebViewClient and
 * WebChromeClient callbacks by hand and read the results from the latest dialog and from started
 * intents. They cover the error dialogs for no network, an unreachable or unset server and a page
 * that never finishes; showing and hiding the loading dialog; the options menu targets; bundled
 * static files served instead of server requests; and a picked file handed back to the page's
 * callback.
 */
package com.zaldetor.shenrioa;

import static com.zaldetor.shenrioa.AppTestSupport.savePreference;
import static com.zaldetor.shenrioa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Menu;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's dialogs, page load, loading handling, menu, bundled copies and file picking. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new rule instance for each test; open() saves the server URL, builds MainActivity and
     * waits for its first page load.
     */
    @Rule
    public final AppTestSupport.MainPage mainPage = new AppTestSupport.MainPage();

    /**
     * Returns the message of the newest dialog only if it is a showing AlertDialog, and null
     * otherwise, so waitFor keeps polling until such a dialog appears.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? shadowOf((AlertDialog) dialog).getMessage().toString() : null;
    }

    /** The unreachable and unset server dialogs both lead to ServerActivity on OK. */
    private void assertDialogLeadsToServerSettings(String url, String message) throws Exception {
        // Each call builds its own activity on the given URL instead of using mainPage.open().
        savePreference("SERVERURL", url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(message, waitFor(MainActivityTest::dialogMessage));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ServerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreachableOrUnsetServerLeadsToServerSettings() throws Exception {
        // The URL is kept and the server closed, so the address is no longer served.
        String closed = mainPage.server.url();
        mainPage.server.close();
        assertDialogLeadsToServerSettings(closed, "未能连接到服务器，请稍候重试！");
        // An empty SERVERURL gives a different message from an unreachable server but leads the
        // same way.
        assertDialogLeadsToServerSettings("", "请先配置服务器地址!");
    }

    @Test
    public void noNetworkSaysSo() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Every network the shadow ConnectivityManager reports is marked disconnected, so the
        // activity sees no connection at all.
        for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("当前网络不可用，请开启网络后重试！", dialogMessage());
        // An empty request list shows the network check comes before any server test.
        assertTrue(mainPage.server.requests.isEmpty());
    }

    @Test
    public void loadingShownOnPageStartAndHiddenOnFinishOrError() throws Exception {
        MainActivity main = mainPage.open();
        // The dialog shown while connecting must be gone once open() has seen the page load.
        assertNull("the connecting dialog is gone once the page loads", dialogShowing());
        WebViewClient client = shadowOf(main.cwv).getWebViewClient();
        // Calls onPageStarted directly, as a real web view would when it navigates to a server
        // page.
        client.onPageStarted(main.cwv, mainPage.server.url() + "/device.jsp", null);
        assertTrue(dialogShowing().isShowing());
        client.onPageFinished(main.cwv, mainPage.server.url() + "/device.jsp");
        assertNull(dialogShowing());
        client.onPageStarted(main.cwv, mainPage.server.url() + "/other.jsp", null);
        // An error after a start hides the dialog just as a finish does.
        client.onReceivedError(main.cwv, -2, "failed", mainPage.server.url() + "/other.jsp");
        assertNull(dialogShowing());
        // about:blank brings up no loading dialog, unlike server pages.
        client.onPageStarted(main.cwv, "about:blank", null);
        assertNull(dialogShowing());
    }

    @Test
    public void pageThatNeverFinishesTimesOutAfter15Seconds() throws Exception {
        savePreference("SERVERURL", mainPage.server.url());
        // A first activity starts a slow page and is destroyed before its timeout. The count at
        // the end shows that its pending timeout raises no dialog.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity closedMain = closed.get();
        waitFor(() -> shadowOf(closedMain.cwv).getLastLoadedUrl());
        shadowOf(closedMain.cwv).getWebViewClient().onPageStarted(closedMain.cwv, mainPage.server.url() + "/slow.jsp", null);
        closed.pause().stop().destroy();

        MainActivity main = mainPage.open();
        shadowOf(main.cwv).getWebViewClient().onPageStarted(main.cwv, mainPage.server.url() + "/slow.jsp", null);
        // Waits 15.5 seconds of real time, just past the 15-second limit, before polling for the
        // timeout dialog.
        Thread.sleep(15500);
        assertEquals("未能连接到服务器，请重试！", waitFor(MainActivityTest::dialogMessage));
        // Counts every shown AlertDialog that carries the timeout message. Exactly one means the
        // destroyed activity's slow page did not also time out.
        assertEquals("only the open page times out", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "未能连接到服务器，请重试！".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
    }

    /**
     * Returns the newest dialog of any kind if it is still showing, and null otherwise; used to
     * track the loading dialog.
     */
    private static Dialog dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void optionsMenu() throws Exception {
        MainActivity main = mainPage.open();
        // Menu items are numbered from Menu.FIRST: the first opens settings, the second opens
        // server settings and the third finishes the activity.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(Menu.FIRST + 1);
        assertEquals(ServerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(Menu.FIRST + 2);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bundledStaticResourcesAreServedLocally() throws Exception {
        MainActivity main = mainPage.open();
        WebViewClient client = shadowOf(main.cwv).getWebViewClient();
        // A query string on a bundled path is ignored when matching, and the bundled file's bytes
        // come back with a JavaScript MIME type.
        WebResourceResponse js = client.shouldInterceptRequest(main.cwv, mainPage.server.url() + "/sres/js/app.js?v=3");
        assertEquals("application/x-javascript", js.getMimeType());
        assertEquals("var bundled = true;\n", new String(js.getData().readAllBytes()));
        // null lets the web view fetch from the server. That happens for a path with no bundled
        // copy, or for a query that holds always_from_server.
        assertNull(client.shouldInterceptRequest(main.cwv, mainPage.server.url() + "/sres/js/missing.js"));
        assertNull(client.shouldInterceptRequest(main.cwv, mainPage.server.url() + "/sres/js/app.js?always_from_server=1"));
    }

    @Test
    public void pickedFileReachesThePage() throws Exception {
        MainActivity main = mainPage.open();
        AtomicReference<Uri[]> picked = new AtomicReference<Uri[]>();
        ValueCallback<Uri[]> callback = picked::set;
        // Passes null file chooser params. The activity starts a chooser for a result and keeps
        // the callback until that result arrives.
        main.cwv.getWebChromeClient().onShowFileChooser(main.cwv, callback, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/report.doc");
        // Replays a successful pick. The intent's data Uri must reach the stored callback as the
        // first element of the array.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked.get()[0]);
        assertFalse(main.isFinishing());
    }
}
