/*
 * Drives the anti-addiction heartbeat by advancing the main looper's clock in one-minute steps
 * against the server's daily limit. It checks when the AntiAddictionH5Dialog notice appears, that
 * its positive button clears isShowing, and that logout resets the counter.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;

import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SdkAntiAddictionTest extends SdkTestBase {

    /**
     * Returns null while the notice fragment is not attached to the activity.
     */
    private DialogFragment notice() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("AntiAddictionH5Dialog");
    }

    /** Runs the main looper until the heartbeat's answer has shown the notice. */
    private DialogFragment awaitNotice() throws InterruptedException {
        // Waits at most 500 rounds of idle plus a 10 ms sleep, about five seconds, for an answer
        // from a background thread. It returns null if the notice never came, so the caller's
        // assertNotNull reports the failure.
        for (int i = 0; i < 500 && notice() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return notice();
    }

    @Test
    public void heartbeatCountsPlayTimeAndShowsTheLimitWhenItIsUsedUp() throws Exception {
        server.dailyLimitMinutes = 2;
        init("5284");
        login();
        assertEquals(1, GAAntiAddictionApi.intval);
        assertNull(notice());

        // After one of the two allowed minutes the notice must still be absent. The sleep lets the
        // heartbeat's request finish before idle runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notice());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        DialogFragment limit = awaitNotice();
        assertNotNull(limit);
        assertTrue(GAAntiAddictionApi.isShowing);

        ((AlertDialog) limit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GAAntiAddictionApi.isShowing);
        sdk.logoutQuadania();
        assertEquals(0, GAAntiAddictionApi.intval);
    }

    @Test
    public void aPlayerWithNoTimeLeftGetsTheNoticeAtLogin() throws Exception {
        // With no minutes left, the notice is already attached once login's answer has been
        // awaited, so no clock advance is needed.
        server.dailyLimitMinutes = 0;
        init("5284");
        login();
        assertNotNull(notice());
    }
}
