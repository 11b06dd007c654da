/*
 * Uses the SDK built by SdkTestBase to check several account and lifecycle paths. Role reports are
 * kept in the shared user info, and switch account, logout and quit each answer the listener and
 * clear their state. Pause, resume, stop and destroy reach HpStub's state and tear down tracked
 * activities. The application also stops tracking an activity once it is destroyed.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadania.hpsdk.HpStub;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.ztgameframework.ZTApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkAccountLifecycleTest extends SdkTestBase {

    @Test
    public void roleReportsKeepTheRoleForLaterCalls() {
        init("5284");
        sdk.createRoleQuadaNia("r1", "Hero", "1", "z1", "Zone 1");
        // The login report's zone, z2, replaces the zone from createRole, and the level-up's int
        // 12 is read back as the string "12".
        sdk.loginOkQuadaNia("r1", "Hero", "3", "z2", "Zone 2");
        sdk.roleLevelUpQuadaNia("r1", "Hero", "z2", "Zone 2", 12);
        ZTUserInfo info = IZTLibBase.getUserInfo();
        assertEquals("r1", info.get("charid"));
        assertEquals("Hero", info.get("charname"));
        assertEquals("12", info.get("charlevel"));
        assertEquals("z2", info.get("zoneId"));
        assertEquals("Zone 2", info.get("zoneName"));
    }

    @Test
    public void logoutSwitchQuitAndTheChannelsAnswers() {
        init("5284");
        login();
        assertTrue(GAAntiAddictionApi.intval > 0);
        sdk.switchAccountQuadaNia();
        // Switching account drops the counter, which login raised above zero, back to 0.
        assertEquals(0, GAAntiAddictionApi.intval);

        sdk.logoutQuadania();
        await(7, 0);
        assertFalse(sdk.isLogined());

        sdk.quitQuadaNia();
        await(4, 0);
        assertFalse(sdk.isHasSwitchAccountQuadaNia());
        assertFalse(sdk.isHasCenterQuadaNia());
        assertFalse(sdk.isHasRealNameAuth());
        assertFalse(sdk.isHasQuitDialog());
    }

    @Test
    public void lifecycleCallsReachTheProtectionEngineAndTheApplicationTracksActivities() {
        ZTApplication app = (ZTApplication) RuntimeEnvironment.getApplication();
        // getAppCount is read before and after building another activity, so the activity the base
        // class already started does not affect the check.
        int started = app.getAppCount();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(started + 1, app.getAppCount());

        init("5284");
        assertTrue(IZTLibBase.isInit(null));
        sdk.onPauseQuadaNia();
        assertEquals("paused", HpStub.getState());
        sdk.onResumeQuadaNia();
        assertEquals("resumed", HpStub.getState());
        sdk.onStopQuadaNia();
        assertEquals("stopped", HpStub.getState());

        // Only this registered second activity is expected to be finished by destroyQuadaNia,
        // which also leaves the activity list empty and the SDK uninitialised.
        ZTBaseApplication.getInstance().addActivity(second.get());
        sdk.destroyQuadaNia();
        assertEquals("destroyed", HpStub.getState());
        assertFalse(IZTLibBase.isInit(null));
        assertTrue(second.get().isFinishing());
        assertTrue(ZTBaseApplication.getAcList().isEmpty());

        // The base class's activity was never added to that list; finishLifeCycleActivity is what
        // finishes it.
        ZTBaseApplication.getInstance().finishLifeCycleActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anActivityStartedSeveralTimesIsNoLongerTrackedOnceDestroyed() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Runs the activity through stop, restart and start again before destroy, so it is started
        // twice in all.
        screen.pause().stop().restart().start().resume().pause().stop().destroy();
        // mGameList is private and static, so it is read by reflection with a null receiver.
        Field games = ZTBaseApplication.class.getDeclaredField("mGameList");
        games.setAccessible(true);
        assertFalse(((List<?>) games.get(null)).contains(screen.get()));
    }
}
