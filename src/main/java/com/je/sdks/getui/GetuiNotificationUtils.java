/*
 * Posts local notifications whose tap sends a broadcast to GetuiNotificationReceiver carrying
 * type, value and attach_info, and can open the app's notification settings when posting is
 * switched off. showMessageNotify fills in a missing title, derives an id from the clock and picks
 * a builder by API level. Both builders get their tap intent from getNoticeIntent and use that id
 * as both the notification id and the PendingIntent request code. checkNotificationEnabled reads
 * the post-notification app op by reflection and sends the user to settings whenever that check
 * does not return MODE_ALLOWED.
 */
package com.je.sdks.getui;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GetuiNotificationUtils {

    private static String TAG = "Unity";

    /**
     * Every caught failure inside the reflective check also yields false, so it too opens the
     * settings screen.
     */
    public static void checkNotificationEnabled(Context context) {
        if (!isNotificationEnabled(context)) {
            goToNotificationSetting(context);
        }
    }

    public static void showMessageNotify(Context context, String contentTitle, String contentText, String type, String value, String attach_info) {
        // TextUtils.isEmpty already returns true for null, so both null and "" fall back to the
        // app_name string resource.
        if (contentTitle == null || TextUtils.isEmpty(contentTitle)) {
            contentTitle = context.getResources().getString(R.string.app_name);
        }
        // The cast keeps only the low 32 bits of the millisecond clock, so the id may be negative.
        // Two calls in the same millisecond get the same id, so the second notification replaces
        // the first and, through FLAG_UPDATE_CURRENT on the shared request code, also overwrites
        // its tap extras.
        int notifyId = (int) System.currentTimeMillis();
        Log.d(TAG, String.format(
                "================ 自定义展示通知  notifyId:%d contentTitle :%s  contentText :%s attach_info:%s ", notifyId,
                contentTitle, contentText, attach_info));
        // Both paths get the same DEFAULT_SOUND | DEFAULT_VIBRATE mask; only the API 26+ path
        // registers a channel, which that level requires.
        if (Build.VERSION.SDK_INT >= 26){
            showNotify(context, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notifyId, contentTitle, contentText, type, value, attach_info);
        }else {
            showNotify_LOLLIPOP(context, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notifyId, contentTitle, contentText, type, value, attach_info);
        }
    }


    private static Intent getNoticeIntent(int notifyId, Context context, String type, String value, String attach_info) {
        Intent intent = new Intent(context, GetuiNotificationReceiver.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("value", value);
        args.putString("attach_info", attach_info);
        // The three strings travel together in one Bundle under the "data" extra, with the id
        // beside it as the int extra "notificationId".
        intent.putExtra("data", args);
        intent.putExtra("notificationId", notifyId);
        return intent;
    }


    private static void showNotify_LOLLIPOP(Context context, int defaultIndex,
                                            int notifyId, String contentTitle, String contentText, String type, String value, String attach_info) {
        NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = getNoticeIntent(notifyId, context, type, value, attach_info);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using notifyId as the request code keeps the PendingIntents of different notifications
        // apart; with an equal code and intent, FLAG_UPDATE_CURRENT reuses the existing one and
        // swaps in the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId,
              intent,  PendingIntent.FLAG_UPDATE_CURRENT);

        notificationMgr.notify( notifyId, new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.push)
                .setDefaults(defaultIndex)
                .setContentIntent(pendingIntent)
                .build());
    }

    private static void showNotify(Context context, int defaultIndex,
                                   int notifyId, String contentTitle, String contentText, String type, String value, String attach_info) {

        Intent intent = getNoticeIntent(notifyId, context, type, value, attach_info);
        NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26){
            builder = new NotificationCompat.Builder(context, "high_system");
        }else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.push)
                .setDefaults(defaultIndex)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= 26){
            //渠道ID
            String channelId = "high_system";
            //渠道名字
            String channelName = "high_system";
            // Creating a channel whose id already exists does not change its importance, lights or
            // vibration, so edits to these settings only take effect where the channel did not
            // exist yet.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Durations in milliseconds, alternating off and on: wait 100, vibrate 300, wait 100,
            // vibrate 300.
            channel.setVibrationPattern(new long[]{100, 300, 100, 300});
            notificationMgr.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        // The channel is created and attached before notify, because on API 26+ a notification
        // without a registered channel is not shown.
        notificationMgr.notify(notifyId, builder.build());
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow(op, uid, package) for the hidden OP_POST_NOTIFICATION
     * constant through reflection and returns true only when the result equals MODE_ALLOWED.
     */
    private static boolean isNotificationEnabled(Context context) {

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument to get is ignored; the result is unboxed to the
            // op number.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both branches use the same action; API 26+ names the package through EXTRA_APP_PACKAGE,
     * older levels through the "app_package" and "app_uid" extras. FLAG_ACTIVITY_NEW_TASK lets the
     * activity start even when the context is not an Activity.
     */
    private static void goToNotificationSetting(Context context) {
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

}
