package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.Utils;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import org.json.JSONObject;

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
        String url = isHasJoinQQGroup();
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void openBBSZTGame(Activity activity, String gameId, String bbsUrl, boolean isLogined) {
        openWeb(activity, gameId, bbsUrl);
    }

    public static void isHasWaiGua(Activity activity, String msg, int errCode) {
        Log.w(TAG, "cheat found: " + errCode + " " + msg);
        ZTGiantCommonUtils.ZTToast.showShort(activity, msg);
    }

    /**
     * The push account is bound by the push plug-in, which this build does not hold.
     */
    public static void bindAccount(String account) {
        Log.i(TAG, "bindAccount " + account);
    }

    /**
     * Shows a notification "title"/"content" after "delay" seconds (0 when absent).
     */
    public static void addLocalNotification(Map<String, String> map) {
        final Context context = IZTLibBase.getInstance().getContext().getApplicationContext();
        final String title = map.get("title");
        final String content = map.get("content");
        long delay = TextUtils.isEmpty(map.get("delay")) ? 0 : Long.parseLong(map.get("delay"));
        final int id = (title + content).hashCode();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, NOTIFY_CHANNEL,
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new android.app.Notification.Builder(context, NOTIFY_CHANNEL)
                        : new android.app.Notification.Builder(context);
                builder.setContentTitle(title).setContentText(content).setAutoCancel(true)
                        .setSmallIcon(context.getApplicationInfo().icon != 0
                                ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info);
                nm.notify(id, builder.build());
            }
        }, delay * 1000);
    }

    /**
     * Notices come from the vendor's notice service, whose API this tree does not show.
     */
    public static void getNoticeInfo(Map<String, String> map) {
        Log.i(TAG, "getNoticeInfo " + map);
    }

    /**
     * Group chat joining goes through the vendor's chat service, whose API this tree does not show.
     */
    public static void addChatter(Map<String, String> map) {
        Log.i(TAG, "addChatter " + map);
    }

    /**
     * Gift codes come from the vendor's gift service, whose API this tree does not show.
     */
    public static void getGiftInfo(Map<String, String> map) {
        Log.i(TAG, "getGiftInfo " + map);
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
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "getMobileModel");
            message.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void openFunWebview(Map<String, String> map) {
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
        intent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, IZTLibBase.getInstance().isLandscape());
        activity.startActivity(intent);
    }
}
