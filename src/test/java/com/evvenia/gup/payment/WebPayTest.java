/*
 * Robolectric tests of the cashier web screen, WebPayActivity, opened with pay type 8 and the
 * cashier URL. Reported results are read from log lines under the GiantSdkPayBase tag that start
 * with the PayPlatformSdk callback prefix, each a code and a message. The tests check four things.
 * The page loads, and its exit link reports success and closes the screen. An intent link to a
 * wallet opens the wallet with its selector removed. Pressing back twice closes the screen with
 * one close result. Closing the cashier of a set order reports the result of a background query.
 */
package com.evvenia.gup.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.base.DeepGrowPayStrategy;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends SdkTestBase {
    /**
     * A file asset URL carrying an order id; the first test expects the view's last loaded URL to
     * match it exactly.
     */
    private static final String CASHIER = "file:///android_asset/evvenia_pay_cashier.html?order_id=o-1";

    /** The cashier as the pay strategy hands it over: pay type 8 and the cashier's URL. */
    private ActivityController<WebPayActivity> openCashier() {
        Intent intent = new Intent(activity, WebPayActivity.class)
                .putExtra(ConstantsUtil.GIANT_PAY_TYPE, "8")
                .putExtra(DeepGrowPayStrategy.DEEPGROW_PAY_URL, CASHIER);
        // setup drives create, start and resume, so the web fragment and its view exist by the
        // time the controller is returned.
        return Robolectric.buildActivity(WebPayActivity.class, intent).setup();
    }

    /** The results PayPlatformSdk took, "code message" each. */
    private static List<String> results() {
        List<String> results = new ArrayList<String>();
        // Only the callback lines count; other output under that tag is ignored, and the prefix is
        // cut off, which leaves the code and the message.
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
        // The cashier's first fragment hosts the page, and its WebView's shadow records the loads
        // and the installed client.
        WebView page = ((BaseWebDefault) cashier.getSupportFragmentManager().getFragments().get(0)).getWebView();
        assertEquals(CASHIER, shadowOf(page).getLastLoadedUrl());

        // Calls the installed client directly, as the view would on navigation; true means the
        // screen handled the exit link itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "pay://exit.vendor-pay.example/?result=success"));
        assertEquals(Collections.singletonList("10 支付成功"), results());
        assertTrue(cashier.isFinishing());
    }

    /** The system's side of startActivityIfNeeded, which Robolectric leaves out: it keeps the intent. */
    @Implements(Activity.class)
    public static class OpeningShadowActivity extends ShadowActivity {
        /**
         * Static so the test method can read the intent after the activity under test has gone
         * through this shadow.
         */
        static Intent opened;

        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            opened = intent;
            return true;
        }
    }

    @Test
    @Config(shadows = OpeningShadowActivity.class)
    public void aWalletLinkOfTheCashierOpensTheWalletWithoutItsSelector() {
        init("5284");
        ComponentName wallet = new ComponentName("org.example.wallet", "org.example.wallet.Pay");
        // Registers an app that handles browsable walletpay views, so resolving the link finds a
        // target.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wallet);
        IntentFilter pay = new IntentFilter(Intent.ACTION_VIEW);
        pay.addCategory(Intent.CATEGORY_DEFAULT);
        pay.addCategory(Intent.CATEGORY_BROWSABLE);
        pay.addDataScheme("walletpay");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wallet, pay);
        WebPayActivity cashier = openCashier().get();
        WebView page = ((BaseWebDefault) cashier.getSupportFragmentManager().getFragments().get(0)).getWebView();

        // The intent URI carries a selector after SEL; the test expects the opened intent to have
        // the walletpay data and no selector.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "intent://pay?order_id=o-1#Intent;scheme=walletpay;SEL;action=android.intent.action.VIEW;scheme=walletpay;end"));
        Intent opened = OpeningShadowActivity.opened;
        assertEquals("walletpay://pay?order_id=o-1", opened.getDataString());
        assertNull(opened.getSelector());
    }

    @Test
    public void backTwiceClosesTheCashierAndReportsTheCloseOnce() {
        init("5284");
        ActivityController<WebPayActivity> controller = openCashier();
        WebPayActivity cashier = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back only shows the toast: nothing is reported, and the screen stays open.
        cashier.dispatchKeyEvent(back);
        assertEquals(cashier.getString(com.unity3d.player.R.string.evvenia_pay_string_toast_back), ShadowToast.getTextOfLatestToast());
        assertTrue(results().isEmpty());
        assertFalse(cashier.isFinishing());

        cashier.dispatchKeyEvent(back);
        assertTrue(cashier.isFinishing());
        // The close result is expected only once the lifecycle has been driven through to destroy,
        // and then exactly once.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("50 用户返回键关闭页面"), results());
    }

    @Test
    public void closingTheCashierOfTheGamesOrderReportsTheQueriedState() {
        init("5284");
        ZTPayInfo order = new ZTPayInfo();
        order.setGameId("5284");
        order.setOrderId("o-1");
        order.setOpenid("133-1");
        // With pay info whose game id matches the init call, the close result comes from
        // background work, which is why the test uses waitFor.
        IZTLibBase.setPayInfo(order);
        WebPayActivity cashier = openCashier().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        cashier.dispatchKeyEvent(back);
        cashier.dispatchKeyEvent(back);
        assertTrue(cashier.isFinishing());
        assertTrue(waitFor(() -> !results().isEmpty()));
        assertEquals(Arrays.asList("50 支付未完成"), results());
    }
}
