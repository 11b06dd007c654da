/*
 * Runs under Robolectric and checks two things: that after isolateJsonObject a message's JSON no
 * longer follows later edits to the object given to setJson_obj, and that the app_name string
 * resolves through the game's R class.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZTMessageTest {

    @Test
    public void isolatedMessageNoLongerSeesChangesToTheSource() throws Exception {
        JSONObject source = new JSONObject().put("uid", "42");
        ZTMessage message = new ZTMessage();
        message.setJson_obj(source);
        message.isolateJsonObject();

        // The source gets both an overwritten key and a new key, and the isolated message must
        // show neither change.
        source.put("uid", "changed");
        source.put("extra", 1);

        assertEquals("42", message.getJson_obj().getString("uid"));
        assertFalse(message.getJson_obj().has("extra"));
    }

    @Test
    public void appResourcesResolveThroughTheGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Game", context.getString(com.unity3d.player.R.string.app_name));
    }
}
