/*
 * Drives the report screen from start to finish. The SDK's feedBack call starts it, and the test
 * builds it from the started intent, attaches a picture through the item menu, writes the text and
 * then submits three times. The first submit must reveal the verification row. The second, after a
 * code is requested but none typed, must be refused with the SMS hint toast. The third, with the
 * code sent to that number, must close the screen and leave exactly one feedback carrying the
 * content, role and account fields.
 */
package com.quadania.mobileappsdk.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GAReportActivityTest extends SdkTestBase {
    private GAReportActivity report;

    /**
     * Finds a view of the report screen by its id name, resolved through ResourceUtil at run time.
     * The result is cast to whatever view type the caller expects, so a wrong type fails at the
     * call site.
     */
    private <T extends View> T view(String id) {
        return report.findViewById(ResourceUtil.getId(report, id));
    }

    private void type(String id, String text) {
        this.<TextView>view(id).setText(text);
    }

    /** Waits out the screen's double-click guard (1.2 s), then presses submit. */
    private void submit() throws Exception {
        // Both real time and the main looper's clock move 1250 ms, 50 ms past the guard, because
        // work on either clock may gate the click.
        Thread.sleep(1250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        view("evvenia_base_id_report_btn_submit").performClick();
    }

    @Test
    public void feedbackWithPictureAndSmsCodeIsUploadedAndAnEmptyCodeIsRefused() throws Exception {
        init("5284");
        login();
        assertTrue(sdk.callFunction("feedBack", params("zone_id", "3", "role_id", "r-7", "target_role_name", "Speedy")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        report = Robolectric.buildActivity(GAReportActivity.class, intent).setup().get();

        view("evvenia_base_id_report_iv_item").performClick();
        // Chooses the second item of the dialog the picture button opens. Idling the looper then
        // lets the start request it causes happen before pickPicture answers it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pickPicture(report, 16, 16);
        type("evvenia_base_id_report_et_content", "He moves faster than the game allows");

        submit();
        // Submitting with text but no verification yet must only reveal the phone and code row and
        // send nothing.
        assertTrue(view("evvenia_base_id_report_lin_verify").isShown());
        type("evvenia_base_id_report_et_mobile", "13800001111");
        view("evvenia_base_id_report_tv_send_smscode").performClick();
        assertTrue(waitFor(() -> server.smsSentTo("13800001111") != null));

        submit();
        assertEquals(report.getString(ResourceUtil.getStringId(report, "evvenia_base_string_hint_input_sms")),
                ShadowToast.getTextOfLatestToast());

        type("evvenia_base_id_report_et_sms", server.smsSentTo("13800001111"));
        submit();
        assertTrue(waitFor(() -> report.isFinishing()));
        assertEquals(1, server.feedbacks.size());
        JSONObject sent = server.feedbacks.get(0);
        assertEquals("He moves faster than the game allows", sent.getString("content"));
        assertEquals("Speedy", sent.getString("target_role_name"));
        assertEquals("r-7", sent.getString("role_id"));
        // The openid must equal the accid that login() above put into the SDK's user info.
        assertEquals(IZTLibBase.getUserInfo().get("accid"), sent.getString("openid"));
        assertEquals(1, sent.getJSONArray("pictures").length());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
