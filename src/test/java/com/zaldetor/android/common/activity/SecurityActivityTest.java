/*
 * Robolectric tests of the pattern lock that send real touch events to the LockView. A test saves
 * PASSWORD before building the activity, because onCreate reads it. It then sizes the view to
 * 600×600 and draws a stroke through point numbers. The tests check that a matching stroke starts
 * MainActivity, finishes the lock and sets the login flag, and that a wrong stroke changes only
 * the message.
 */
package com.zaldetor.android.common.activity;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.launch;
import static com.zaldetor.shenrioa.AppTestSupport.savePreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetor.shenrioa.MainActivity;
import com.zaldetor.shenrioa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pattern lock, driven by touch events on the real view. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    @Before
    public void fillResources() throws Exception {
        // Fills the app's resource map, which SecurityActivity uses to find its layout and views.
        launch();
    }

    /** Draws the points (1 to 9, rows top to bottom) as one stroke on the lock view. */
    private static void draw(View lock, int... points) {
        // Repeats LockView's cell and centre arithmetic, so it has to change along with that
        // arithmetic.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        float left = (lock.getWidth() - 3 * cell) / 2, top = (lock.getHeight() - 3 * cell) / 2;
        // All events share one timestamp, which is enough for the view's tests.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int p = points[i] - 1;
            // The first point is a press and later points are moves, followed by a release at the
            // last point, as one stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // On 600×600 the cell is 200, so point 5 (p = 4) lands at x = 300, y = 300.
            float x = left + (p % 3 + 0.5f) * cell, y = top + (p / 3 + 0.5f) * cell;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == points.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private SecurityActivity locked() {
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // The LockView is the only child added to the container.
        View lock = ((ViewGroup) activity.findViewById(R.id.nine_con)).getChildAt(0);
        // Gives the view a size so cell() is non-zero; 600×600 makes each cell 200 px.
        lock.layout(0, 0, 600, 600);
        return activity;
    }

    @Test
    public void rightPatternUnlocks() {
        savePreference("PASSWORD", "1235789");
        SecurityActivity activity = locked();
        // Points 1,2,3,5,7,8,9 build "1235789", the saved password.
        draw(((ViewGroup) activity.findViewById(R.id.nine_con)).getChildAt(0), 1, 2, 3, 5, 7, 8, 9);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(app().isAlreadyLogin());
    }

    @Test
    public void wrongPatternStaysLockedWithAMessage() {
        savePreference("PASSWORD", "1235789");
        SecurityActivity activity = locked();
        TextView info = (TextView) activity.findViewById(R.id.show_set_info);
        String before = info.getText().toString();
        View lock = ((ViewGroup) activity.findViewById(R.id.nine_con)).getChildAt(0);
        // This stroke builds "12369", which does not match.
        draw(lock, 1, 2, 3, 6, 9);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(app().isAlreadyLogin());
        // Only the message changes; the stroke itself is cleared.
        assertFalse(before.equals(info.getText().toString()));
    }
}
