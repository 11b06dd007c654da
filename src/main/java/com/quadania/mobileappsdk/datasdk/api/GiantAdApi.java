/*
 * Forwards ad and offer-wall points calls to one delegate implementation chosen at run time, and
 * reports ad events back to the host as messages. A single instance, built when the class is first
 * used, loads the class named under config.ad.apiImpl.class and keeps it only if it implements
 * InterfaceAds. Show, hide and preload hop to the host activity's UI thread before reaching the
 * delegate. Readiness, points and version queries run on the caller's thread. With no delegate
 * each call logs and falls back: some emit a failure event through giantAdSendMessage, others
 * return false, 0 or the framework version.
 */
package com.quadania.mobileappsdk.datasdk.api;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Giant Ad Api
 *
 * 广告相关api，用于同 GiantAdApi中加载的模块交互
 */

public class GiantAdApi implements InterfaceAds {

    /**
     * FOR MobileAppSdk
     */
    public static final int RESULT_CODE_AdsLoadSuccess = 0; //广告预加载成功
    /**
     * Ad event codes, 0 to 10 here; a code is sent as the action number in the JSON built by
     * giantAdSendMessage, paired with a text description.
     */
    public static final int RESULT_CODE_AdsLoadFailed = 1;  //广告预加载失败
    public static final int RESULT_CODE_AdsShown = 2;        //广告显示
    public static final int RESULT_CODE_AdsVideoComplete = 3;  //视频播放完成
    public static final int RESULT_CODE_AdsClosed = 4;       //广告关闭
    public static final int RESULT_CODE_AdsClicked = 5;      //点击广告
    public static final int RESULT_CODE_AdsVideoPlayFailed = 6;  //视频播放失败
    public static final int RESULT_CODE_PointsSpendSucceed = 7; //积分扣除成功
    public static final int RESULT_CODE_PointsSpendFailed = 8;  //积分扣除失败
    public static final int RESULT_CODE_OfferWallOnPointsChanged = 9;  //积分墙积分改变
    public static final int RESULT_CODE_InAppPurchaseFinished = 10;  //内购
    /**
     * Value of the type entry in every message built by giantAdSendMessage.
     */
    public static final String JSON_TYPE_ADS = "GiantAds";


    /**
     * Created during class initialisation, so the delegate lookup in the constructor runs once and
     * its outcome then holds for every later call through getInstance.
     */
    private static final GiantAdApi ourInstance = new GiantAdApi();

    public static GiantAdApi getInstance() {
        return ourInstance;
    }

    /**
     * Only the constructor assigns this; when loading fails it stays null, and every method below
     * takes its fallback path.
     */
    private InterfaceAds mIAds = null;

    private GiantAdApi() {
        try{
            // Reads the implementation class name from user info and builds an instance by
            // reflection; any failure while loading or instantiating ends in the catch below,
            // leaving the delegate null.
            Object obj = ReflectUtils.reflect(IZTLibBase.getUserInfo().get("config.ad.apiImpl.class")).newInstance().get();
            if(obj==null)
            {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:GiantAdApi| You need config this ad's class.");
                return;
            }
            // An object of any other type is dropped without a log line, unlike the null case,
            // which logs a hint.
            if(obj instanceof InterfaceAds){
                mIAds = (InterfaceAds) obj;
            }
        }catch (Throwable e){
            GiantSDKLog.getInstance().v(IZTLibBase.TAG,"GiantAdApi:GiantAdApi|Exception:"+e.getMessage());
        }
    }

    @Override
    public void init() {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:init");
        // With no delegate, init only logs; it sends no event, unlike the show, hide and preload
        // paths.
        if (mIAds == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:init|mIAds is null");
            return;
        }
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:init|start init");
        mIAds.init();
    }

    @Override
    public void showAds(final Map<String, String> map) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:showAds");
        if (mIAds == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:showAds|mIAds is null");
            // Sends the shown code with a failure text, so an event still goes out when no
            // delegate exists.
            giantAdSendMessage(RESULT_CODE_AdsShown,"广告显示失败");
            return;
        }

        // Without the host library instance there is no activity to post to, so the request is
        // dropped with only a warning and no event.
        if(IZTLibBase.getInstance()==null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:showAds|IZTLibBase is null");
            return;
        }

        // The delegate runs on the UI thread and gets the same map object, so changes the caller
        // makes to it before the Runnable runs are seen by the delegate.
        IZTLibBase.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:showAds|start showAds");
                mIAds.showAds(map);
            }
        });
    }

    @Override
    public void hideAds(final Map<String, String> map) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:hideAds");
        if (mIAds == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:hideAds|mIAds is null");
            giantAdSendMessage(RESULT_CODE_AdsClosed,"广告关闭失败");
            return;
        }

        if(IZTLibBase.getInstance()==null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:hideAds|IZTLibBase is null");
            return;
        }

        IZTLibBase.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:hideAds|start hideAds");
                mIAds.hideAds(map);
            }
        });
    }


    @Override
    public void preloadAds(final Map<String, String> map) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:preloadAds");
        if (mIAds == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:preloadAds|mIAds is null");
            // Preload uses the load-failed code 1 for its fallback event.
            giantAdSendMessage(RESULT_CODE_AdsLoadFailed,"广告加载失败");
            return;
        }

        if(IZTLibBase.getInstance()==null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:preloadAds|IZTLibBase is null");
            return;
        }

        IZTLibBase.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:preloadAds|start preloadAds");
                mIAds.preloadAds(map);
            }
        });
    }

    /**
     * Runs on the caller's thread and returns the delegate's answer directly; both fallbacks
     * return false without sending an event.
     */
    @Override
    public Boolean isAdReady(Map<String, String> map) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:isAdReady");
        if (mIAds == null) {
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:isAdReady|mIAds is null");
            return false;
        }

        if(IZTLibBase.getInstance()==null) {
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:isAdReady|IZTLibBase is null");
            return false;
        }

        return mIAds.isAdReady(map);
    }

    /**
     * @return 积分
     */
    @Override
    public float queryPoints() {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:queryPoints");
        // Points are read on the caller's thread; with no delegate the answer is 0.
        if (mIAds == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:queryPoints|mIAds is null");
            return 0;
        }
        return mIAds.queryPoints();
    }

    /**
     * @param point 积分
     */
    @Override
    public void spendPoints(int point) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:spendPoints");
        // With no delegate the spend request is dropped, and no points event is sent.
        if (mIAds == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:spendPoints|mIAds is null");
            return;
        }
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:spendPoints|start spendPoints");
        mIAds.spendPoints(point);
    }

    @Override
    public String getPluginVersion() {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:getPluginVersion");
        if (mIAds == null) {
            GiantSDKLog.getInstance().w(IZTLibBase.TAG, "GiantAdApi:getPluginVersion|mIAds is null");
            // This fallback needs IZTLibBase.getInstance() to be non-null, since it asks the host
            // for its framework version.
            return IZTLibBase.getInstance().getFrameworkVersion();
        }
        // The delegate's version is requested twice, once for this log line and once for the
        // return value.
        GiantSDKLog.getInstance().v(IZTLibBase.TAG, "GiantAdApi:getPluginVersion|result:" + mIAds.getPluginVersion());

        return mIAds.getPluginVersion();
    }

    public static  void giantAdSendMessage(int what, String data){
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:giantAdSendMessage");

        ZTMessage message = new ZTMessage();
        // errcode is 0 for every message built here; success or failure is carried only by the
        // action code and its text.
        message.errcode = 0;
        message.put("type", JSON_TYPE_ADS);
        JSONObject json = new JSONObject();
        // Example: giantAdSendMessage(4, text) yields msg {"action":4,"actionDesc":text} under
        // type GiantAds; if a put throws, the message is still sent, without msg.
        try {
            json.put("action",what);
            json.put("actionDesc",data);
            message.put("msg", json);
        }catch (JSONException e){
            GiantSDKLog.getInstance().v(IZTLibBase.TAG,"GiantAdApi:giantAdSendMessage|："+e.getMessage());
        }
        // Every ad event goes out under id 81; without an IZTLibBase instance there is no listener.
        if (IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GiantAdApi:giantAdSendMessage|IZTLibBase is null");
            return;
        }
        IZTLibBase.getInstance().sendMessage(81, message);
    }


    /**
     * Key names callers can use in the map passed to show, hide or preload, with top and bottom as
     * gravity values.
     */
    public static final class MapKey {
        public static final String SIZE = "size";
        public static final String MAP_AD_TYPE = "adType";
        public static final String GRAVITY = "gravity";
        public static final String GRAVITY_TOP = "top";
        public static final String GRAVITY_BOTTOM = "bottom";
    }


    /**
     * Integer ids for the banner, interstitial and rewarded video ad types.
     */
    public static final class AdType {
        public static final int AD_TYPE_BANNER = 0;
        public static final int AD_TYPE_INTERSTITIAL = 1;
        public static final int AD_TYPE_REWARDEDVIDEO = 2;
    }

}
