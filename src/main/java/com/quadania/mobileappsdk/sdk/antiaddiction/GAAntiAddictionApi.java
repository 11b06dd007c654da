/*
 * Decides how to react to anti-addiction results carried in login and payment responses, and runs
 * a periodic online heartbeat while a player is logged in. Login and pay responses are parsed for
 * a "realname" block, and its reject code is routed through rejectToView to either the SDK's
 * real-name flow, a native dialog, or an overseas help page in the browser.
 * loginAntiAddictionResponse also stores the duration and heartbeat interval in static fields and
 * starts or stops a main-thread Handler loop. That loop posts signed requests to the active
 * endpoint, and its replies can stop the loop or raise a new reject code. The static isShowing
 * flag is shared by these paths to avoid stacking dialogs.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.Md5Util;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GAAntiAddictionApi {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GAAntiAddictionApi instance = null;

    public static GAAntiAddictionApi getInstance() {
        if (instance == null) {
            synchronized (GAAntiAddictionApi.class) {
                if (instance == null) {
                    instance = new GAAntiAddictionApi();
                }
            }
        }
        return instance;
    }

    public GARealNameDialog mGARealNameDialog;
    public GAAntiAddictionH5Dialog mGAAntiAddictionH5Dialog;
    /**
     * Set once an anti-addiction view starts to show, and cleared on each login response or when a
     * reject code needs no view.
     */
    public static boolean isShowing = false;
    /**
     * Duration taken from the last login response's realname block; only used as a query parameter
     * of the overseas help page.
     */
    public static int duration = 0;
    /**
     * Bound to the main looper, so the heartbeat runnable always runs on the UI thread.
     */
    private Handler mGAAAMainHandler = new Handler(Looper.getMainLooper());

    private static final int delayMillis = 60000;
    /**
     * Seven placeholders, filled in order with reject, duration, language, game id, account id,
     * the is_gp flag and the current time in milliseconds.
     */
    public static String TipsUrl = "https://help.sdk-host.example/fcm/%s.html?duration=%s&lang=%s&game_id=%s&uid=%s&is_gp=%s&t=%s";
    /**
     * Heartbeat interval in minutes; 0 means no heartbeat. Volatile because it is read inside the
     * network callback and written by the login and clear paths.
     */
    public static volatile int intval = 0;

    /**
     * Synchronized so that concurrent callers see and update isShowing and the dialog fields one
     * at a time.
     */
    public synchronized void gotoAntiAddictionView(Context context, int show_reject, JSONObject resObj) {
        //区分国内外
        if(ZTGiantTools.isOverseas()){
            gotoOverseasAntiAddictionView(context, show_reject, resObj);
        } else {
            gotoDomesticAntiAddictionView(context, show_reject, resObj);
        }
    }

    private void gotoDomesticAntiAddictionView(Context context, int show_reject, JSONObject resObj) {
        // Codes 2 and 4 open the real-name dialog, any other nonzero code except -1 opens the H5
        // dialog, and 0 or -1 opens nothing.
        Log.e("Giant", "gotoDomesticAntiAddictionView: " + isShowing);
        //已经在展示防沉迷界面，不在跳转。除了被提出游戏的情况。
        if(isShowing){
            // A reject of 0 while a view is up dismisses whichever dialog is visible, checking the
            // real-name dialog first; other codes are ignored until the current view goes away.
            if(show_reject == 0){
                if(this.mGARealNameDialog != null && this.mGARealNameDialog.isVisible()){
                    this.mGARealNameDialog.dismiss();
                } else if(this.mGAAntiAddictionH5Dialog != null && this.mGAAntiAddictionH5Dialog.isVisible()){
                    this.mGAAntiAddictionH5Dialog.dismiss();
                }
            }
            return;
        }
        isShowing = true;
        if (2 == show_reject || 4 == show_reject) {
            if(this.mGARealNameDialog != null && this.mGARealNameDialog.isVisible()){
                // A visible real-name dialog is kept as is; isShowing stays true.
                return;
            }
            this.mGARealNameDialog = new GARealNameDialog();
            this.mGARealNameDialog.setType(show_reject);
            this.mGARealNameDialog.setJsonObject(resObj);
            this.mGARealNameDialog.onFramentShow(IZTLibBase.getInstance().getActivity().getFragmentManager(), "RealNameDialog");
        } else if (show_reject != 0 && -1 != show_reject) {
            if(this.mGAAntiAddictionH5Dialog != null && this.mGAAntiAddictionH5Dialog.isVisible()){
                return;
            }
            this.mGAAntiAddictionH5Dialog = new GAAntiAddictionH5Dialog();
            this.mGAAntiAddictionH5Dialog.setType(show_reject);
            this.mGAAntiAddictionH5Dialog.setJsonObject(resObj);
            this.mGAAntiAddictionH5Dialog.onFramentShow(IZTLibBase.getInstance().getActivity().getFragmentManager(), "AntiAddictionH5Dialog");
        } else {
            // Codes 0 and -1 need no view, so the flag set above is undone.
            isShowing = false;
        }
    }

    private void gotoOverseasAntiAddictionView(Context context, int reject, JSONObject resObj){
        // The fields start as empty strings so the URL can still be built if reading prefs or user
        // info throws partway through.
        String languageCode = "";
        String isGp = "";
        String gameID = "";
        String openId = "";
        try {
            languageCode = ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
            // An empty language falls back to the Chinese code, so the lang parameter is never
            // blank. For example, an empty pref gives EVVENIA_LANGUAGE_ZH.
            if(TextUtils.isEmpty(languageCode) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(languageCode)){
                languageCode = ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH;
            }
            // This method is only reached when isOverseas() is true, so isGp ends up as "1" on the
            // shown call path.
            if(ZTGiantTools.isOverseas()){
                isGp = "1";
            }else{
                isGp = "0";
            }
            gameID = ZTSharedPrefs.getString(context, "game_id");
            Map<String, String> userInfo = IZTLibBase.getUserInfo();
            openId = userInfo.get("accid");
        }catch (Throwable e){
            e.printStackTrace();
        }
        // 即使读取参数失败，也用已有的值打开提示页
        try {
            // For example, reject 12 with duration 90 puts 12 into the path segment and
            // duration=90 into the query string, followed by the other values in placeholder
            // order.
            String url = String.format(TipsUrl, reject, duration, languageCode, gameID, openId, isGp, System.currentTimeMillis());
            IZTLibBase.getInstance().openAthenaBrowser(url,"0");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 处理退出
     */
    private void rejectToView(int reject, JSONObject resObj){
        // Codes 12 and 14 are handled alike. If the SDK reports real-name auth is available, the
        // heartbeat is stopped and the SDK's own real-name auth starts. Otherwise the code goes to
        // the normal view dispatch.
        if(12 == reject){
            boolean ret = IZTLibBase.getInstance().isHasRealNameAuth();
            if(ret){
                clear();
                IZTLibBase.getInstance().realNameAuth();
            } else {
                gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), reject, resObj);
            }
        } else if(14 == reject){
            boolean ret = IZTLibBase.getInstance().isHasRealNameAuth();
            if(ret){
                clear();
                IZTLibBase.getInstance().realNameAuth();
            } else {
                gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), reject, resObj);
            }
        } else {
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), reject, resObj);
        }
    }

    /**
     * Only checks whether a code is present; true only for reject 2 or 4. A missing block, a
     * missing code or a parse error all give false.
     */
    public boolean isRejectToRealName(JSONObject resObj) {
        boolean isRejectToRealName = false;
        try {
            if (resObj.has("realname")) {
                JSONObject realNameObj = resObj.getJSONObject("realname");
                if (realNameObj.has("reject")) {
                    int showReject = realNameObj.optInt("reject");
                    if (2 == showReject || 4 == showReject) {
                        isRejectToRealName = true;
                    }
                }
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:isRejectToRealName-" + e.getMessage());
        }
        return isRejectToRealName;
    }

    /**
     * Pay responses only route the reject code. Unlike login, they do not update duration, intval
     * or the heartbeat.
     */
    public void payAntiAddictionResponse(JSONObject resObj){
        try {
            if (resObj.has("realname")) {
                JSONObject realNameObj = resObj.getJSONObject("realname");
                if (realNameObj.has("reject")) {
                    rejectToView(realNameObj.optInt("reject"), resObj);
                }
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:payAntiAddictionResponse-" + e.getMessage());
        }
    }

    /**
     * Returns false only when realname.event_type is 1, so the caller waits for the dialog's click
     * callback before continuing the login. Otherwise the result is true.
     */
    public boolean loginAntiAddictionResponse(JSONObject resObj) {
        //登录返回进行归因事件上报
        try {
            String optype = "";
            if(resObj.has("optype") && !TextUtils.isEmpty(resObj.optString("optype")))
                optype = resObj.optString("optype");
            // A missing or empty optype counts as a login, so event 1010 is reported; any other
            // optype skips it.
            if(TextUtils.isEmpty(optype) || "login".equals(optype))
                traceEvent1010(resObj);
        } catch (Throwable e) {
            e.printStackTrace();
            // If reading optype throws, the event is still reported.
            traceEvent1010(resObj);
        }

        boolean ret = true;//默认返回true表示防沉迷检测完成，可以通知游戏根据返回的角色信息继续处理登录。
        // Both are reset here, so a response without a reject or an intval leaves no dialog flag
        // and no heartbeat.
        isShowing = false;
        intval = 0;
        try {
            if (resObj.has("entity")) {
                JSONObject entityObj = resObj.getJSONObject("entity");
                // The view is entered with reject 0 for openids not starting with "1-". On the
                // domestic path isShowing was just cleared, so this only leaves it false. On the
                // overseas path it opens the help page with reject 0.
                if (entityObj.has("openid") && !entityObj.optString("openid").startsWith("1-")) {
                    gotoAntiAddictionView(IZTLibBase.getInstance().getContext() , 0, resObj);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (resObj.has("realname")) {
                JSONObject realNameObj = resObj.getJSONObject("realname");
                //有event_type这个字段返回false表示等待点击回调的时候才回调续登信息
                if (realNameObj.has("event_type") && 1 == realNameObj.optInt("event_type")) {
                    ret = false;
                }

                if (realNameObj.has("reject")) {
                    // duration and intval are read before rejectToView, so the overseas URL and
                    // the heartbeat use this response's values.
                    if (realNameObj.has("duration")) {
                        duration = realNameObj.optInt("duration");
                    }
                    if (realNameObj.has("intval")) {
                        intval = realNameObj.optInt("intval");
                    }
                    int iReject = realNameObj.optInt("reject");
                    rejectToView(iReject, resObj);
                }
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:loginAntiAddictionResponse-" + e.getMessage());
        }

        // With intval 0 any pending heartbeat is removed. Otherwise one is scheduled for intval
        // minutes from now, and time_begin marks the start of the first reported span in both
        // cases.
        if(intval == 0) {
            cancelActive();

            time_begin = System.currentTimeMillis();
        } else {
            time_begin = System.currentTimeMillis();

            postActive();
        }
        return ret;
    }

    /**
     * Returns true only when there is no entity. A missing openid makes getString throw; the
     * exception is caught and nothing is sent. The type is reported as openidtype only when it is
     * below 1000.
     */
    private boolean traceEvent1010(JSONObject resObj) {
        try {
            if(!resObj.has("entity")){
                GiantSDKLog.getInstance().d("libBaseHandler:dispatchMessage-no entity，no trace 1010");
                return true;
            }
            JSONObject entity = (JSONObject)resObj.get("entity");
            JSONObject eventdata = new JSONObject();
            eventdata.put("openid", entity.getString("openid"));
            if(entity.has("account"))
                eventdata.put("account", entity.getString("account"));
            if(entity.has("type") && entity.getInt("type") < 1000){
                eventdata.put("openidtype", "" + entity.getInt("type"));
            }
            String lang = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(),
                    ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
            // Same Chinese fallback as the overseas page when no language is stored.
            if(null == lang || TextUtils.isEmpty(lang))
                lang = ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH;

            eventdata.put("SysLanguage", lang);
            GiantSDKLog.getInstance().d("libBaseHandler:dispatchMessage|trace 1010，eventData：" + eventdata.toString());
            ZTBuriedPoint.sdkBuriedPointSwitch("1010", eventdata.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only if a visible real-name dialog was dismissed; it does not reset isShowing.
     */
    public boolean closeRealNameView(){
        try {
            if(this.mGARealNameDialog != null && this.mGARealNameDialog.isVisible()){
                this.mGARealNameDialog.dismiss();
                return true;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Start of the current heartbeat span in epoch milliseconds. It is reset at login and after
     * each successful reply with code 0.
     */
    private long time_begin = 0;
    private Runnable activeRunnable =  new Runnable() {
        @Override
        public void run() {
            //访问在线接口
            active();
            // Rescheduling is checked after active() is called, so clear() stops the loop at its
            // next run. The request itself runs asynchronously, so its reply can still call
            // cancelActive later.
            if(intval == 0)
                return;

            // intval is in minutes. For example, 5 gives 5 * 60 * 1000 = 300000 ms.
            mGAAAMainHandler.postDelayed(this, intval * 60 * 1000);
        }

    };

    private void active(){
        Map<String, String> userInfo = IZTLibBase.getUserInfo();
        String openid = userInfo.get("accid");
        // No logged-in account means no request; the loop still reschedules itself if intval is
        // nonzero.
        if(TextUtils.isEmpty(openid)){
            GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GAAntiAddictionApi:active：openid is null");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        params.put("openid", openid);
        params.put("game_type", "2");
        params.put("sdk_version", IZTLibBase.getInstance().getFrameworkVersion());
        params.put("timespan", "" + intval); // 单位 分钟
        params.put("time_begin", "" + time_begin); //心跳开始时间戳
        params.put("time_end",  "" + System.currentTimeMillis()); //心跳结束时间戳

        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().getContext()));

        String entityJson = IZTLibBase.getUserInfo().get("entity");
        try {
            // A null or malformed entity throws here, and account_type is left out of the request.
            JSONObject jo = new JSONObject(entityJson);
            if (jo.has("account_type")) {
                params.put("account_type", "" + jo.optInt("account_type"));
            }
        } catch (Throwable e) {
            // ignore
        }

        // Added last, so the signature covers every parameter above but not itself.
        params.put("sign", sign(params));

        ZTHttpService.post()
                .url(ZTConsts.Config.CONFIG_SDK_BEACON_URL + "/certification/active")
                .addParams(params)
                .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {

                    @Override
                    public void onSuccess(ZTHttpBaseBean bean) {
                        super.onSuccess(bean);
                        String response = bean.rawResponse;
                        int errorCode = bean.errorCode;
                        try {
                            // The reply is dropped if the heartbeat was cleared or the account
                            // changed while the request was in flight. That way a stale reply
                            // cannot open a view for another user.
                            if(intval == 0){
                                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：intval==0");
                                return;
                            }

                            if(TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid")) || !openid.equals(IZTLibBase.getUserInfo().get("accid"))){
                                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：openid change or is null");
                                return;
                            }

                            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            int code = -1;
                            if (jsonObject.has("code")) {
                                code = jsonObject.getInt("code");
                            }
                            // time_begin advances only when the server returns code 0, so after a
                            // failed beat the next request reports the longer span since the last
                            // accepted one.
                            if (0 == code) {
                                time_begin = System.currentTimeMillis();
                                if (jsonObject.has("data")) {
                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    int stop = 0;
                                    if (dataObj.has("stop")) {
                                        stop = dataObj.optInt("stop");
                                    }
                                    // stop=1 removes the pending runnable; intval is left
                                    // unchanged.
                                    if(1 == stop){//1表示终止
                                        cancelActive();
                                        return;
                                    }
                                    int reject = 0;
                                    if (dataObj.has("reject")) {
                                        reject = dataObj.optInt("reject");
                                    }
                                    // A missing reject defaults to 0, which on the domestic path
                                    // dismisses any visible dialog. There is no response body to
                                    // pass, so resObj is null here.
                                    rejectToView(reject, null);
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }

                    @Override
                    public void onServerFailure(int errorCode, String response) {
                        super.onServerFailure(errorCode, response);
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:active-onNetFailure：" + e.getMessage());
                    }
                });
    }

    private void postActive(){
        // Removing first keeps at most one pending runnable, even if login responses arrive
        // repeatedly.
        cancelActive();
        if(intval == 0)
            return;
        mGAAAMainHandler.postDelayed(activeRunnable, intval * 60 * 1000);
    }

    public void cancelActive(){
        try {
            mGAAAMainHandler.removeCallbacks(activeRunnable);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:cancelActive-" + e.getMessage());
        }
    }

    /**
     * Values are joined in ascending key order, the joined string is doubled, and the result is
     * MD5-hashed. For example, {b=2, a=1} gives "12", then "1212", then its MD5. If sorting or
     * joining throws, the empty string is hashed.
     */
    private String sign(Map<String, String> reqbodyparams) {
        String strToSign = "";
        try {
            List<Map.Entry<String, String>> list = new ArrayList<>(reqbodyparams.entrySet());

            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> l : list) {
                sb.append(l.getValue());
            }
            strToSign = sb.toString()
                    + sb.toString();
        }catch (Throwable e){
            e.printStackTrace();
        }

        return Md5Util.strMD5(strToSign);
    }

    /**
     * Zeroing intval before removing callbacks also stops a runnable that is already running from
     * posting itself again.
     */
    public void clear(){
        intval = 0;
        cancelActive();
    }
}
