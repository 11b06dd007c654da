package com.evvenia.gup.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends SdkTestBase {
    private static final String CASHIER = "file:///android_asset/evvenia_pay_cashier.html?order_id=o-1";
    private final List<Object[]> results = new ArrayList<Object[]>();

    /** Pays through the cashier URL strategy and opens the cashier screen it asks for. */
    private WebPayActivity openCashier(String openid) throws Exception {
        IZTLibBase.getUserInfo().set("config.payment.method", "8");
        ZTPayInfo payInfo = new ZTPayInfo();
        payInfo.setGameId("5284");
        payInfo.setOrderId("o-1");
        payInfo.setOpenid(openid);
        payInfo.setJsonExtra(new JSONObject().put("type", "url").put("data", CASHIER));
        IZTLibBase.setPayInfo(payInfo);
        PayPlatformSdk.getInstance().pay(new GiantPayReq(), new IPayCallback() {
            @Override
            public void onPayResp(int code, BasePayResq resq) {
                results.add(new Object[]{code, resq.getExceptionMsg()});
            }
        });
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("8", cashier.getStringExtra(ConstantsUtil.GIANT_PAY_TYPE));
        return Robolectric.buildActivity(WebPayActivity.class, cashier).setup().get();
    }

    private WebView webView(WebPayActivity cashier) {
        return ((BaseWebDefault) cashier.getSupportFragmentManager().getFragments().get(0)).getWebView();
    }

    @Test
    public void theCashierLoadsItsPageAndTheExitLinkReportsThePay() throws Exception {
        init("5284");
        WebPayActivity cashier = openCashier(null);
        WebView page = webView(cashier);
        assertEquals(CASHIER, shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "pay://exit.vendor-pay.example/?result=success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(10, results.get(0)[0]);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void backTwiceClosesTheCashierAndReportsTheClose() throws Exception {
        init("5284");
        WebPayActivity cashier = openCashier(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        cashier.dispatchKeyEvent(back);
        assertEquals(cashier.getString(com.unity3d.player.R.string.evvenia_pay_string_toast_back), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(cashier.isFinishing());

        cashier.dispatchKeyEvent(back);
        assertEquals(1, results.size());
        assertEquals(50, results.get(0)[0]);
        assertEquals("用户返回键关闭页面", results.get(0)[1]);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void backTwiceOnAKnownOrderClosesTheCashierAndReportsTheServersPayState() throws Exception {
        init("5284");
        server.paidOrders.add("o-1");
        WebPayActivity cashier = openCashier("133-a1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        cashier.dispatchKeyEvent(back);
        cashier.dispatchKeyEvent(back);
        assertTrue(cashier.isFinishing());

        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        assertEquals(10, results.get(0)[0]);
        assertEquals("支付成功", results.get(0)[1]);
    }
}
