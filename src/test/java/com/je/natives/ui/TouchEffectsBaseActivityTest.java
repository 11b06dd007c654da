/*
 * Opens the guide web screen with a URL and its bottom layout turned on. It then presses and
 * releases the close button with dispatched touch events. The test checks that the button's
 * horizontal scale drops to 0.95 while held and returns to 1 on release.
 */
package com.je.natives.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.je.natives.ui.webview.GuideWebActivity;
import com.unity3d.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchEffectsBaseActivityTest {

    /** A screen built on TouchEffectsBaseActivity gives its buttons the press effect. */
    @Test
    public void buttonsOfTheScreenShrinkWhilePressed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideWebActivity.class)
                .putExtra(GuideWebActivity.KEY_URL, "http://127.0.0.1/guide.html")
                .putExtra(GuideWebActivity.KEY_SHOW_BOTTOM_LAYOUT, 1);
        // setup() takes the activity through create, start and resume, so its layout and touch
        // listeners are in place before findViewById runs.
        GuideWebActivity activity = Robolectric.buildActivity(GuideWebActivity.class, intent).setup().get();
        View close = activity.findViewById(R.id.je_guide_close);

        close.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
        assertEquals(0.95f, close.getScaleX(), 0.001f);
        close.dispatchTouchEvent(event(MotionEvent.ACTION_UP));
        assertEquals(1f, close.getScaleX(), 0.001f);
    }

    /**
     * Builds a single-pointer event at (1, 1) whose down time and event time are both the current
     * uptime.
     */
    private static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, 1, 0);
    }
}
