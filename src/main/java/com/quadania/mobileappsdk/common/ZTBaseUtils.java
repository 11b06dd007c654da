/*
 * Carries out the SDK's game-facing helpers: opening links and the SDK web page, push tags,
 * delayed local notifications, and calls to the notice and gift services. Server calls go through
 * callService, which adds the client-info header from ZTDeviceUtil and turns every outcome into
 * one message with what 81, carrying the request type and the parsed answer. Session fields come
 * from IZTLibBase's user info and instance, so these helpers expect the SDK to be set up before
 * they run. Channel-only features are called by method name through reflection on the running
 * IZTLibBase class and do nothing when that class lacks them.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTRequestBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.Utils;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers behind IZTLibBase's and IZTLibBaseExtend's entry points.
 */
public class ZTBaseUtils {
    private static final String TAG = "ZTBaseUtils";
    private static final String NOTIFY_CHANNEL = "giant_local_notification";

    public static void initApplication(Application application) {
        Utils.init(application);
    }

    /**
     * Only logs; neither gameId nor the activity is kept.
     */
    public static void startup(String gameId, Activity activity) {
        Log.i(TAG, "startup game " + gameId + " in " + activity.getLocalClassName());
    }

    /**
     * @return the QQ group link from "config.qq.group", or "" when the game has none
     */
    public static String isHasJoinQQGroup() {
        String url = IZTLibBase.getUserInfo().get("config.qq.group");
        return url == null ? "" : url;
    }

    public static void joinQQGroup(Activity activity) {
        // With no configured link, openLink gets "" and does nothing.
        openLink(activity, isHasJoinQQGroup());
    }

    private static void openLink(Activity activity, String url) {
        // A null or empty url is ignored; a url no installed app can handle makes startActivity
        // throw ActivityNotFoundException, which is not caught here.
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void openBBSZTGame(Activity activity, String gameId, String bbsUrl, boolean isLogined) {
        // Opens bbsUrl in the SDK's own web page through openWeb; an empty url does nothing.
        openWeb(activity, gameId, bbsUrl);
    }

    public static void isHasWaiGua(Activity activity, String msg, int errCode) {
        Log.w(TAG, "cheat found: " + errCode + " " + msg);
        // Shows msg as a short toast, so this has to be called on a thread with a Looper, normally
        // the main thread.
        ZTGiantCommonUtils.ZTToast.showShort(activity, msg);
    }

    /**
     * Binds the tags (comma-separated) to this device's push client.
     */
    public static void bindAccount(String tags) {
        // Null or empty input binds nothing and leaves the push client's current tags alone.
        if (TextUtils.isEmpty(tags)) {
            return;
        }
        // Names are not trimmed: "vip, guild" gives the tags "vip" and " guild".
        String[] names = tags.split(",");
        Tag[] list = new Tag[names.length];
        for (int i = 0; i < names.length; i++) {
            list[i] = new Tag();
            list[i].setName(names[i]);
        }
        // The current time in milliseconds serves as the call's serial number; the returned code
        // is only logged and is not passed on to the game.
        int result = PushManager.getInstance().setTag(IZTLibBase.getInstance().getContext(), list,
                String.valueOf(System.currentTimeMillis()));
        Log.i(TAG, "bindAccount " + tags + ": " + result);
    }

    /**
     * Shows a notification "title"/"content" after "delay" seconds (0 when absent).
     */
    public static void addLocalNotification(Map<String, String> map) {
        // The application context is taken so the delayed task does not hold on to an activity.
        final Context context = IZTLibBase.getInstance().getContext().getApplicationContext();
        final String title = map.get("title");
        final String content = map.get("content");
        // Delay is in whole seconds: "30" posts the task 30000 ms later; a non-numeric value
        // throws NumberFormatException here, before anything is posted.
        long delay = TextUtils.isEmpty(map.get("delay")) ? 0 : Long.parseLong(map.get("delay"));
        // The same title and content give the same id, so a repeat replaces the earlier
        // notification and, with FLAG_UPDATE_CURRENT, reuses its PendingIntent; a null title
        // counts as the text "null".
        final int id = (title + content).hashCode();
        // Posting on the main looper lets the caller be on any thread; a pending task is lost if
        // the process ends before the delay is up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8 a notification needs a channel; creating the same channel id
                    // again is harmless, so every run can call this.
                    nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, NOTIFY_CHANNEL,
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new android.app.Notification.Builder(context, NOTIFY_CHANNEL)
                        : new android.app.Notification.Builder(context);
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Tapping the notification brings back the launch activity; CLEAR_TOP with
                // SINGLE_TOP reuses a running instance instead of stacking a new one.
                launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_IMMUTABLE is required for PendingIntents from Android 12; a notification
                // needs a small icon, so the platform info icon stands in when the app has none.
                builder.setContentTitle(title).setContentText(content).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, id, launch,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setSmallIcon(context.getApplicationInfo().icon != 0
                                ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info);
                nm.notify(id, builder.build());
            }
        }, delay * 1000);
    }

    /**
     * The game's current notices from the notice service, as what 81 "getNoticeInfo".
     */
    public static void getNoticeInfo(Map<String, String> map) {
        // Sent as GET, while gift codes use POST; the caller's params and gameParams both go into
        // the request.
        callService(ZTHttpService.get().url(ZTConsts.Config.CONFIG_SDK_NOTICE_URL + "/sdk-plugins/api/notices")
                .addParams(map).addParams(gameParams()), "getNoticeInfo");
    }

    /**
     * Opens the group's link ("url") in the app that handles it or the browser.
     */
    public static void addChatter(Map<String, String> map) {
        // Uses IZTLibBase's current activity; a missing "url" does nothing.
        openLink(IZTLibBase.getInstance().getActivity(), map.get("url"));
    }

    /**
     * The logged-in account's code of the gift the params name, as what 81 "getGiftCodeInfo".
     */
    public static void getGiftInfo(Map<String, String> map) {
        callService(ZTHttpService.post().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + "/sdk-plugins/api/gift-codes")
                .addParams(map).addParams(gameParams()), "getGiftCodeInfo");
    }

    /** The game, channel and account of this session. */
    public static Map<String, String> gameParams() {
        // A fresh map each call; a missing user field is put as null, e.g. with no "accid" yet,
        // openid is null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id", String.valueOf(IZTLibBase.getInstance().getPlatform()));
        params.put("openid", IZTLibBase.getUserInfo().get("accid"));
        return params;
    }

    /**
     * Sends the request and hands the server's answer to the game as what 81 with type: errcode 0 for
     * code 0, -1 for another code or no answer, the HTTP status for a server error.
     */
    public static void callService(ZTRequestBuilder request, final String type) {
        // The X-CLIENT-INFO header is built at send time, so it reflects the session as it is now.
        request.addHeader(ZTDeviceUtil.requestHeader()).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                // The super calls keep the base callback's own handling; the reply to the game
                // comes after it.
                super.onSuccess(bean);
                JSONObject msg;
                // A body that does not parse as a JSON object falls back to an empty object, so
                // the game still gets an answer.
                try {
                    msg = new JSONObject(bean.rawResponse);
                } catch (Exception e) {
                    msg = new JSONObject();
                }
                // Only code 0 counts as success: {"code":0} gives errcode 0, while {"code":1004}
                // or no code at all gives -1; the parsed body goes on whole as msg.
                reply(type, msg.optInt("code", -1) == 0 ? 0 : -1, msg);
            }

            @Override
            public void onServerFailure(int httpStatusCode, String message) {
                super.onServerFailure(httpStatusCode, message);
                // The HTTP status itself becomes the errcode, e.g. 502, with an empty msg, so the
                // game can tell it apart from -1.
                reply(type, httpStatusCode, new JSONObject());
            }

            @Override
            public void onNetFailure(Throwable e) {
                super.onNetFailure(e);
                // No connection or a timeout reports -1 with an empty msg.
                reply(type, -1, new JSONObject());
            }
        });
    }

    /**
     * Every answer from these helpers shares what 81; the game tells them apart by "type" and
     * reads the payload from "msg".
     */
    private static void reply(String type, int errcode, JSONObject msg) {
        ZTMessage message = new ZTMessage();
        message.errcode = errcode;
        message.put("type", type);
        message.put("msg", msg);
        IZTLibBase.getInstance().sendMessage(81, message);
    }

    /**
     * Handed to the channel's getPaidListChannel, when it has one.
     */
    public static void getPaidList(Map<String, String> map) {
        callChannel("getPaidListChannel", map);
    }

    /**
     * Handed to the channel's querySkuDetailsAsyncChannel, when it has one.
     */
    public static void querySkuDetailsAsync(Map<String, String> map) {
        callChannel("querySkuDetailsAsyncChannel", map);
    }

    private static void callChannel(String method, Map<String, String> map) {
        try {
            // The channel method gets the same map; any Throwable from the lookup or call is
            // logged and dropped, and the game then gets no answer.
            ReflectUtils.reflect(IZTLibBase.getInstance().getClass()).method(method, map);
        } catch (Throwable e) {
            Log.i(TAG, "channel has no " + method);
        }
    }

    /**
     * Answers what 81 {"type":"getMobileModel","msg":{"mobile_model":...}}.
     */
    public static void getMobileModel(Map<String, String> map) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("mobile_model", ZTDeviceInfo.getInstance().getDeviceModel());
            // Errcode is always 0 here; a failure is only printed and the game gets no reply.
            reply("getMobileModel", 0, msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void openFunWebview(Map<String, String> map) {
        // A null map is ignored; the page gets the session's game_id.
        if (map != null) {
            openWeb(IZTLibBase.getInstance().getActivity(), IZTLibBase.getUserInfo().get("game_id"), map.get("url"));
        }
    }

    private static void openWeb(Activity activity, String gameId, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ZTBaseWebActivity.class);
        intent.putExtra(ZTBaseWebActivity.WEB_URL, url);
        intent.putExtra(ZTBaseWebActivity.WEB_GAMEID, gameId);
        // The web activity gets the url, the game id and whether the SDK runs in landscape.
        intent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, IZTLibBase.getInstance().isLandscape());
        activity.startActivity(intent);
    }
}
