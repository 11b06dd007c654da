/*
 * Checks payment through the SDK. An order is announced as what 19 with its id, product and role,
 * then the store's result arrives as what 3. A missing product id ends with errcode 23. An
 * unreachable backup host turns an order-host error into an IOException. The channel returns
 * product details and an empty owned list.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SdkPayTest extends SdkTestBase {

    /**
     * Builds an order for 99 USD with a fixed name and extra; only the product id varies.
     */
    private ZTPayInfo order(String productId) {
        ZTPayInfo pay = new ZTPayInfo();
        pay.setProductId(productId);
        pay.setProductName("60 Gems");
        pay.setAmount(99);
        pay.setCurrency("USD");
        pay.setExtra("bag-7");
        return pay;
    }

    @Test
    public void payCreatesTheOrderAndTheUnpaidStoreFlowReachesTheGame() throws Exception {
        init("5284");
        login();
        // The role reported here is expected to appear as the created order's character.
        sdk.loginOkQuadaNia("r1", "Hero", "3", "z1", "Zone 1");

        sdk.payQuadaNia(order("gem_60"));
        JSONObject created = await(19, 0);
        String orderId = created.getString("order_id");
        assertFalse(orderId.isEmpty());
        assertEquals("gem_60", created.getString("product_id"));
        assertEquals("Hero", created.getString("character"));

        // The store flow ends unpaid: errcode -1 with msgcode 1 and the same order id.
        JSONObject result = await(3, -1);
        assertEquals(1, result.getInt("msgcode"));
        assertEquals(orderId, result.getString("order_id"));
    }

    @Test
    public void aPayWithoutProductIdEndsWithItsErrorCode() throws Exception {
        init("5284");
        login();
        sdk.payQuadaNia(order(null));
        await(19, 0);
        // Even without a product id the order announcement comes first; the result then carries
        // errcode 23 and msgcode 0.
        assertEquals(0, await(3, 23).getInt("msgcode"));
    }

    @Test
    public void anOrderHostErrorWhoseBackupFailsEndsInTheBackupsException() throws Exception {
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST = "127.0.0.1";
        // The stand-in answers 500 to a channel id that is not a number; the backup host does not resolve.
        Request request = new Request.Builder().url(server.url() + "/service/v2/login?game_id=1&device_udid=d&channel_id=x").build();
        // Any response, whatever its code, fails the test; only an IOException from the call
        // passes it.
        try (Response response = ZTHttpService.getClient().newCall(request).execute()) {
            fail("answered " + response.code());
        } catch (IOException expected) {
        }
    }

    @Test
    public void theChannelAnswersProductDetailsAndOwnedPurchases() throws Exception {
        init("5284");
        sdk.callFunction("querySkuDetailsAsync", params("skus", "[\"gem_60\",\"gem_300\",\"monthly_card\"]"));
        JSONObject details = await(81, 0);
        assertEquals("skuDetails", details.getString("type"));
        JSONArray skus = details.getJSONObject("msg").getJSONArray("skus");
        // Three SKUs are asked for and two come back; the second costs 4990000 micros, that is
        // 4.99 currency units.
        assertEquals(2, skus.length());
        assertEquals(4990000, skus.getJSONObject(1).getLong("price_amount_micros"));

        sdk.callFunction("getPaidList", params());
        JSONObject paid = await(81, 0);
        assertEquals("paidList", paid.getString("type"));
        // No purchases are owned, so the productId array is empty.
        assertEquals(0, paid.getJSONObject("msg").getJSONArray("productId").length());
    }
}
