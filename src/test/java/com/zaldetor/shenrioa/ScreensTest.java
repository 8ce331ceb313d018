/*
 * Covers four smaller screens under Robolectric. ServerActivity shows the saved server address
 * without its scheme, tests a typed address against a local server, saves it to the preferences
 * and to ConstApp, and moves on to MainActivity. A screen that closes before its test answers must
 * not raise a result dialog. SettingsActivity and HtmlUrlActivity load their pages with a random
 * query value appended, and PreviewActivity shows a picture file and answers OK or Cancel to its
 * caller.
 */
package com.zaldetor.shenrioa;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.savePreference;
import static com.zaldetor.shenrioa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrovo.nativecamera.PreviewActivity;
import com.zaldetor.TestHttpServer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The server settings, settings page, message page and image preview. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void serverSettingsShowTestAndSave() throws Exception {
        try (TestHttpServer server = new TestHttpServer()) {
            savePreference("SERVERURL", "http://old.example:8080");
            ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
            EditText url = (EditText) activity.findViewById(R.id.serverUrl);
            assertEquals("old.example:8080", url.getText().toString());

            url.setText(server.url().replace("http://", "") + "/");
            activity.findViewById(R.id.server_test_button).performClick();
            // The test result arrives later, so the latest dialog is polled for.
            AlertDialog result = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
            assertEquals("连接成功!", shadowOf(result).getMessage().toString());
            // Confirms the test request hit the server's root.
            server.await("GET /");

            activity.findViewById(R.id.server_save_button).performClick();
            assertEquals(server.url(), activity.getSharedPreferences(app().getSpfileName(), Context.MODE_PRIVATE)
                    .getString("SERVERURL", ""));
            assertEquals(server.url(), app().getServerUrl());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());

            // A fresh screen on the saved address. Test and save are clicked one after the other,
            // so the screen finishes while its test request is still in flight.
            ServerActivity saved = Robolectric.buildActivity(ServerActivity.class).setup().get();
            int requests = server.requests.size();
            saved.findViewById(R.id.server_test_button).performClick();
            saved.findViewById(R.id.server_save_button).performClick();
            // Waits until the new test request has reached the server, then gives its answer time
            // to come back before running the looper.
            waitFor(() -> server.requests.size() > requests);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog is still the one from the first screen, so the closed screen
            // showed nothing.
            assertSame("no test result on a screen that has closed", result, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void settingsPageLoadsWithTheDeviceNumber() throws Exception {
        try (TestHttpServer server = new TestHttpServer()) {
            savePreference("SERVERURL", server.url());
            // Both the preference and ConstApp get the URL. The device number set on ConstApp is
            // expected in the page URL as deviceNo.
            app().setServerUrl(server.url());
            app().setDeviceNo("DEV1");
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            String loaded = waitFor(() -> shadowOf(activity.cwv).getLastLoadedUrl());
            assertTrue(loaded, loaded.startsWith(server.url() + "/mobile/mobileAction!beforeSettings.action?deviceNo=DEV1&random="));
        }
    }

    @Test
    public void messagePageLoadsItsUrlAndBackReturnsToLaunch() {
        // Port 1 on the loopback address. Only the URL the web view was asked to load is checked,
        // not any response.
        Intent intent = new Intent().putExtra("htmlUrl", "http://127.0.0.1:1/mobile/mobileAction!clickMessage.action?id=5");
        HtmlUrlActivity activity = Robolectric.buildActivity(HtmlUrlActivity.class, intent).setup().get();
        assertTrue(shadowOf(activity.cwv).getLastLoadedUrl()
                .startsWith("http://127.0.0.1:1/mobile/mobileAction!clickMessage.action?id=5&random="));
        // Back starts LaunchActivity and closes this screen.
        activity.onBackPressed();
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * NATIVE graphics mode lets the decoded PNG keep its real size, which the width check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewAnswersOkOrCancel() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // A blank 64 by 48 RGB image, so the preview's drawable width can be checked against 64.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent().setData(Uri.fromFile(photo));
        PreviewActivity ok = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals(64, ((ImageView) ok.findViewById(R.id.previewImgView)).getDrawable().getIntrinsicWidth());
        ok.findViewById(R.id.previewImgOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        // OK returns the same file Uri the preview was given, so the caller can use the picture.
        assertEquals(intent.getData(), shadowOf(ok).getResultIntent().getData());
        assertTrue(ok.isFinishing());

        PreviewActivity cancel = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Cancel sets RESULT_CANCELED, and no result data is checked.
        cancel.findViewById(R.id.previewImgCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertTrue(cancel.isFinishing());
    }
}
