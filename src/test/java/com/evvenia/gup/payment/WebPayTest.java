package com.evvenia.gup.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.base.DeepGrowPayStrategy;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.common.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends SdkTestBase {
    private static final String CASHIER = "file:///android_asset/evvenia_pay_cashier.html?order_id=o-1";

    /** The cashier as the pay strategy hands it over: pay type 8 and the cashier's URL. */
    private ActivityController<WebPayActivity> openCashier() {
        Intent intent = new Intent(activity, WebPayActivity.class)
                .putExtra(ConstantsUtil.GIANT_PAY_TYPE, "8")
                .putExtra(DeepGrowPayStrategy.DEEPGROW_PAY_URL, CASHIER);
        return Robolectric.buildActivity(WebPayActivity.class, intent).setup();
    }

    /** The results PayPlatformSdk took, "code message" each. */
    private static List<String> results() {
        List<String> results = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GiantSdkPayBase")) {
            if (item.msg.startsWith("PayPlatformSdk:callback ")) {
                results.add(item.msg.substring("PayPlatformSdk:callback ".length()));
            }
        }
        return results;
    }

    @Test
    public void theCashierLoadsItsPageAndTheExitLinkReportsThePay() {
        init("5284");
        WebPayActivity cashier = openCashier().get();
        WebView page = ((BaseWebDefault) cashier.getSupportFragmentManager().getFragments().get(0)).getWebView();
        assertEquals(CASHIER, shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "pay://exit.vendor-pay.example/?result=success"));
        assertEquals(Collections.singletonList("10 支付成功"), results());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void backTwiceClosesTheCashierAndReportsTheCloseOnce() {
        init("5284");
        ActivityController<WebPayActivity> controller = openCashier();
        WebPayActivity cashier = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        cashier.dispatchKeyEvent(back);
        assertEquals(cashier.getString(com.unity3d.player.R.string.evvenia_pay_string_toast_back), ShadowToast.getTextOfLatestToast());
        assertTrue(results().isEmpty());
        assertFalse(cashier.isFinishing());

        cashier.dispatchKeyEvent(back);
        assertTrue(cashier.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("50 用户返回键关闭页面"), results());
    }
}
