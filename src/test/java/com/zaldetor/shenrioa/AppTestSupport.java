package com.zaldetor.shenrioa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.zaldetor.TestHttpServer;
import com.zaldetor.android.common.ConstApp;

import org.apache.cordova.CordovaWebView;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/** Helpers for the Robolectric tests of the app. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static ConstApp app() {
        return (ConstApp) RuntimeEnvironment.getApplication();
    }

    /** Saves a preference in the app's own file, as the app does. */
    public static void savePreference(String key, String value) {
        ConstApp app = app();
        app.setAppName(null);
        app.getSharedPreferences(app.getSpfileName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Runs the main looper until the condition holds, for work handed back from other threads. */
    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /**
     * Runs LaunchActivity, which fills ConstApp's resources and activity names, and ends its splash
     * with a touch so that its thread is done before the test goes on. Returns the lock's intent.
     */
    public static Intent launch() throws InterruptedException {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        launch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        nextStarted(launch);
        return shadowOf(launch).getNextStartedActivity();
    }

    /** The test server, started before each test and stopped after it; open() shows the main page on it. */
    public static class MainPage extends ExternalResource {
        public TestHttpServer server;
        public MainActivity main;
        public CordovaWebView page;
        public CordovaWebView bridge;

        @Override
        protected void before() throws Throwable {
            server = new TestHttpServer();
        }

        @Override
        protected void after() {
            server.close();
        }

        /** Opens MainActivity on the server, as the app does after the lock, once its page is loading. */
        public MainActivity open() throws InterruptedException {
            savePreference("SERVERURL", server.url());
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            page = page(main);
            waitFor(() -> shadowOf(page).getLastLoadedUrl());
            bridge = bridge(page);
            return main;
        }
    }

    /** The page view of MainActivity. */
    public static CordovaWebView page(Activity main) {
        return (CordovaWebView) main.findViewById(R.id.tutorialView);
    }

    /** The object the page calls the plugins through. */
    public static CordovaWebView bridge(CordovaWebView page) {
        return (CordovaWebView) shadowOf(page).getJavascriptInterface("_cordovaNative");
    }

    /** The javascript: URL that answers callback id, once it holds the text. */
    public static String callback(CordovaWebView page, String id, String text) throws InterruptedException {
        return waitFor(() -> {
            String url = shadowOf(page).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:cordova.callbackFromNative(\"" + id + "\",")
                    && url.contains(text) ? url : null;
        });
    }

    public static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).peekNextStartedActivity());
    }
}
