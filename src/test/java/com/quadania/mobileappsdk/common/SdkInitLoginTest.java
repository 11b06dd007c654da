/*
 * Checks the first init, where the privacy dialog is shown and agreeing stores the choice and
 * readies the channel's billing client. It also checks that a later fresh SDK skips the dialog.
 * Login must return a server-converted account that the SDK keeps. A refused login and a login
 * without network must reach the listener as errors.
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

import com.galbevel.channel.hwxiaomi.ZTLibHWXiaomi;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitLoginTest extends SdkTestBase {

    @Test
    public void firstInitAsksForPrivacyAndAgreeingSetsUpTheChannel() {
        // Unlike the base class's init, no agreement is stored beforehand, so the privacy dialog
        // must appear.
        sdk.initQuadaNia("5284", "Demo", true, listener);
        // Init answers what 8 with errcode 0 even before the user agrees, while the billing client
        // is still unset.
        await(8, 0);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("privateDialog");
        assertNotNull(dialog);
        assertNull(ZTLibHWXiaomi.billingClient);

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZTSharedPrefs.getBoolean(activity, "giant_user_agree_privacy"));
        assertTrue(ZTLibHWXiaomi.billingClient.isReady());
        assertNull(activity.getFragmentManager().findFragmentByTag("privateDialog"));

        // Dropping and recreating the instance acts as a new start; the stored agreement must keep
        // the dialog away.
        IZTLibBase.delInstance();
        IZTLibBase.newInstance(activity);
        IZTLibBase.getInstance().initQuadaNia("5284", "Demo", true, listener);
        await(8, 0);
        assertNull(activity.getFragmentManager().findFragmentByTag("privateDialog"));
    }

    @Test
    public void loginConvertsTheAccountOnTheServerAndKeepsTheUser() throws Exception {
        init("5284");
        assertFalse(sdk.isLogined());

        JSONObject user = login();
        JSONObject entity = user.getJSONObject("entity");
        // The account id equals the entity's openid and begins with the channel number 133 and a
        // dash.
        assertEquals(entity.getString("openid"), user.getString("accid"));
        assertTrue(user.getString("accid").startsWith("133-"));
        assertEquals("5284", entity.getString("game_id"));
        assertFalse(user.getString("token").isEmpty());
        assertFalse(user.getString("gaplaySign").isEmpty());
        assertTrue(sdk.isLogined());
        GiantUserInfo info = sdk.getLoginUserInfo();
        assertEquals(user.getString("accid"), info.getAccid());
        assertEquals(133, info.getChannel());
        assertEquals(user.getString("sign"), info.getSign());
        assertEquals(entity.toString(), info.getEntity());
    }

    @Test
    public void aRefusedLoginReachesTheGameAsAnError() {
        // Game id "demo" makes the login answer what 1 with errcode 1.
        init("demo");
        sdk.loginQuadaNia("", "", false);
        await(1, 1);
        assertFalse(sdk.isLogined());
    }

    @Test
    public void aLoginWithoutNetworkClosesItsLoadingAndReachesTheGameAsAFailure() {
        init("5284");
        server.stop();
        sdk.loginQuadaNia("", "", false);
        await(1, -1);
        // With the server stopped, login answers errcode -1, and the last dialog shown, its
        // loading dialog, must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
