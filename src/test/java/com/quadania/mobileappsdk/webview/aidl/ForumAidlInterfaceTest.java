/*
 * Calls ForumAidlInterface through a Binder whose onTransact forwards to the real stub, so the
 * arguments and the callback are marshalled through Parcels instead of being passed by reference.
 * The webviewFinish action for the forum must send the game a webClose message naming forum as
 * webType. It must also answer the callback once with code 1, the action name and a null response.
 */
package com.quadania.mobileappsdk.webview.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAidlInterfaceTest extends SdkTestBase {

    @Test
    public void webProcessCallClosesThePageForTheGameAndIsAnswered() throws Exception {
        init("5284");
        final ForumAidlInterface forum = new ForumAidlInterface(activity);
        // Seen from the web process: a binder with no local interface, so calls go through parcels.
        IWebAidlInterface remote = IWebAidlInterface.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Going through transact makes the stub decode its parcels just as it would for a
                // call from another process.
                return forum.transact(code, data, reply, flags);
            }
        });
        final List<Object[]> answers = new ArrayList<Object[]>();
        // The callback is a Stub too, so its onResult comes back across the same binder path.
        remote.handleWebAction(0, "webviewFinish", "forum", new IWebAidlCallback.Stub() {
            @Override
            public void onResult(int responseCode, String actionName, String response) {
                answers.add(new Object[]{responseCode, actionName, response});
            }
        });

        JSONObject closed = await(81, 0);
        assertEquals("webClose", closed.getString("type"));
        assertEquals("forum", closed.getJSONObject("msg").getString("webType"));
        assertEquals(1, answers.size());
        assertArrayEquals(new Object[]{1, "webviewFinish", null}, answers.get(0));
    }
}
