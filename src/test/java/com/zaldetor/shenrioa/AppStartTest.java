/*
 * Walks the Android app's startup under Robolectric against a local test HTTP server, whose
 * address is saved as the SERVERURL preference. LaunchActivity is set up first and must have read
 * the app name, version, server URL and device info into the ConstApp application. Its next
 * started intent is then replayed into SecurityActivity, whose own next intent is replayed into
 * MainActivity, so each screen runs only after the one before asked for it. The second test marks
 * the user as already logged in and expects LaunchActivity to go straight to MainActivity and
 * finish.
 */
package com.zaldetor.shenrioa;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.nextStarted;
import static com.zaldetor.shenrioa.AppTestSupport.savePreference;
import static com.zaldetor.shenrioa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaldetor.TestHttpServer;
import com.zaldetor.android.common.activity.SecurityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: LaunchActivity, the splash, the lock (no pattern saved), then
 * MainActivity, which tests the server (SERVERURL, a local server) and loads device.jsp from it.
 * Run alone with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsThroughSplashAndLockToTheServersPage() throws Exception {
        try (TestHttpServer server = new TestHttpServer()) {
            // Saved before LaunchActivity is created, because the getServerUrl check below relies
            // on the URL being read during launch.
            savePreference("SERVERURL", server.url());
            LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
            assertEquals("shenrioa", app().getAppName());
            assertEquals("10", app().getNowVersion());
            assertEquals(server.url(), app().getServerUrl());
            assertTrue(app().getDeviceInfoMap().containsKey("model"));

            // nextStarted polls while running the main looper, because the splash hands over its
            // intent from another thread.
            Intent toLock = nextStarted(launch);
            assertEquals(SecurityActivity.class.getName(), toLock.getComponent().getClassName());
            SecurityActivity lock = Robolectric.buildActivity(SecurityActivity.class, toLock).setup().get();
            Intent toMain = shadowOf(lock).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
            // No lock pattern is saved, so SecurityActivity passes straight through and marks the
            // user as logged in.
            assertTrue(app().isAlreadyLogin());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            // The page loads only after MainActivity has tested the server, so the web view's URL
            // is polled until one appears.
            String loaded = waitFor(() -> shadowOf(main.cwv).getLastLoadedUrl());
            // The version 10 read at launch goes into the query as nowVersion.
            assertTrue(loaded, loaded.startsWith(server.url() + "/device.jsp?nowVersion=10&deviceType=phonegap"));
            // Confirms that the server test request actually reached the server.
            server.await("GET /");
        }
    }

    @Test
    public void alreadyLoggedInGoesStraightToMain() {
        app().setAlreadyLogin(true);
        // setupActivity runs the activity through create and resume, so the redirect happens
        // during setup with no splash wait.
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
