package com.evvenia.gup.sharesdk;

import android.app.Activity;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.Map;

/**
 * The share plug-in: shares and signs in through the platforms of the share config. The SDK
 * reaches it by name.
 */
public class MShareSDK {
    private static final MShareSDK INSTANCE = new MShareSDK();
    private MPlatform mPlatform;

    public static MShareSDK getInstance() {
        return INSTANCE;
    }

    /**
     * @return the platform of the last sign-in or share
     */
    public MPlatform getmPlatform() {
        return mPlatform;
    }

    public void doLogin(Activity activity, String platformName, MShareSDKCallback callback) {
        MPlatform platform = MPlatformReflect.getMPlatform(platformName);
        if (platform == null) {
            callback.onError(MPlatform.actionType, "no platform " + platformName);
            return;
        }
        mPlatform = platform;
        platform.doLogin(activity, callback);
    }

    /**
     * Shares through the named platform; the result reaches the game as what 81, type "share".
     */
    public void doShare(Activity activity, String platformName, GAShareParams shareParams, int type) {
        MPlatform platform = MPlatformReflect.getMPlatform(platformName);
        if (platform == null) {
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "no platform " + platformName);
            return;
        }
        mPlatform = platform;
        platform.doShare(activity, shareParams, type, null);
    }

    /**
     * Signs in with the platform whose sign-in action id is params' "type" (e.g. "14" for X); the
     * game gets what 81, type "getThirdInfo", code 0 with the platform's data, -1 cancelled or
     * -2 failed.
     */
    public void getThirdInfo(Map<String, String> params) {
        int actionId = Integer.parseInt(params.get("type"));
        doLogin(IZTLibBase.getInstance().getActivity(), GAShareType.getLoginTagByActionId(actionId), new MShareSDKCallback() {
            @Override
            public void onSuccess(int actionType, String data) {
                MPlatform.sendGameMessage("getThirdInfo", 0, actionType, data);
            }

            @Override
            public void onError(int actionType, String msg) {
                MPlatform.sendGameMessage("getThirdInfo", -2, actionType, msg);
            }

            @Override
            public void onCancel(int actionType, String msg) {
                MPlatform.sendGameMessage("getThirdInfo", -1, actionType, msg);
            }
        });
    }
}
