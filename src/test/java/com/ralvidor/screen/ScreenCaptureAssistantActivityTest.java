/*
 * Follows the screen-capture consent flow. The assistant screen asks for consent as soon as it is
 * set up, and on an answer it starts ScreenCaptureService, which sends the game
 * ScreenCaptureResult as 1 when granted or 0 when refused. Robolectric does not run started
 * services, so each test takes the started intent from the application and builds the service
 * itself. The recorded UnityPlayer messages are cleared before each test so lastMessage reflects
 * only that test.
 */
package com.ralvidor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureAssistantActivityTest {

    @Before
    public void setUp() {
        UnityPlayer.clearMessages();
    }

    /** Asks for consent, hands a granted answer to the foreground service, which tells the game. */
    @Test
    public void grantedConsentReachesTheGameThroughTheForegroundService() {
        ActivityController<ScreenCaptureAssistantActivity> controller =
                Robolectric.buildActivity(ScreenCaptureAssistantActivity.class).setup();
        ScreenCaptureAssistantActivity activity = controller.get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20001, consent.requestCode);

        Intent answer = new Intent();
        // A granted answer carries the projection token under this extra, and any Binder fills it.
        answer.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, answer);
        assertTrue(activity.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), start.getComponent().getClassName());
        // startCommand gets no flags and start id 1. The service must go foreground with a
        // notification as well as telling the game 1.
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("1", UnityPlayer.lastMessage("ScreenCaptureResult"));
    }

    @Test
    public void refusedConsentTellsTheGameNo() {
        ScreenCaptureAssistantActivity activity = Robolectric.buildActivity(ScreenCaptureAssistantActivity.class).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled answer has no data intent, yet the service must still be started and report
        // 0.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1);
        assertEquals("0", UnityPlayer.lastMessage("ScreenCaptureResult"));
    }
}
