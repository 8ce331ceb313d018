package com.zaldetor.shenrioa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaldetor.android.common.ConstApp;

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

    public static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).peekNextStartedActivity());
    }
}
