/*
 * Posts local notifications and checks whether the app may post them. showMessageNotify fills in a
 * missing title and picks a per-call id, then sends the message on API 26+ to showNotify, which
 * uses the "high_system" channel, and on older releases to showNotify_LOLLIPOP, which uses the
 * platform builder. Both post through NotificationManager and share requestCode for the
 * PendingIntent that runs on a tap. checkNotificationEnabled reads the post-notification app-op by
 * reflection and opens the app's notification settings screen when that op is not allowed.
 */
package com.je.natives.notification;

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
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;
import com.unity3d.player.UnityGameActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SampleNotificationUtils {
    /**
     * Shared by both posting paths, so repeated posts with an equal target intent get back the
     * same PendingIntent rather than a new one each time.
     */
    private static int requestCode = 4101;

    /**
     * Opens settings whenever the check does not return true, which also covers a reflective
     * lookup that throws.
     */
    public static void checkNotificationEnabled(Context context) {
        if (!isNotificationEnabled(context)) {
            goToNotificationSetting(context);
        }
    }

    public static void showMessageNotify(final Context context, String title, final String content) {
        // TextUtils.isEmpty covers both null and a zero-length title, so either one falls back to
        // the app_name string.
        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.app_name);
        }

        int defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // Calls in different milliseconds get different ids and stack as separate entries, while
        // two calls in the same millisecond share an id and the second one replaces the first.
        final int id = (int) System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotify(context, defaults, id, title, content);
        } else {
            showNotify_LOLLIPOP(context, defaults, id, title, content);
        }
    }

    public static void sendNotification(String title, String content, Context context, Class cls) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        Intent resultIntent = new Intent(context, cls);

        int icon = R.drawable.push;

        // A fixed request code with FLAG_UPDATE_CURRENT means calls for the same class reuse one
        // PendingIntent and overwrite its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 100 /* Request code */, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        notificationBuilder.setSmallIcon(icon);

        notificationBuilder.setFullScreenIntent(contentIntent, true);
        notificationBuilder.setCategory("msg");
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }


    // android 8.0之前版本的处理
    private static void showNotify_LOLLIPOP(Context con, int pDefault,
                                            int id, String pTitle, String content) {

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) con
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchIntentForPackage = con.getPackageManager().getLaunchIntentForPackage(con.getPackageName());
        // CLEAR_TOP with SINGLE_TOP brings an existing launcher activity to the front instead of
        // stacking a second copy.
        launchIntentForPackage.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Flags 0 keeps any matching PendingIntent as it is rather than updating its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(con, requestCode, launchIntentForPackage, 0);

        Notification mNotification = new Notification.Builder(con)
                .setContentTitle(pTitle)
                .setContentText(content).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.push)
                .setDefaults(pDefault)
                .setContentIntent(pendingIntent)
                .build();
        notificationManager.notify(id, mNotification);
    }

    private static void showNotify(Context con, int pDefault, int id,
                                   String pTitle, String content) {
        NotificationCompat.Builder mBuilder;
        Intent intent = new Intent(con, UnityGameActivity.class);

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) con
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getActivity(con, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ a notification is only shown if its channel exists, which is why the
            // channel is created below before notify is called.
            mBuilder = new NotificationCompat.Builder(con, "high_system");
        } else {
            mBuilder = new NotificationCompat.Builder(con);
        }

        // PRIORITY_MAX only matters on releases without channels; on API 26+ the channel's
        // IMPORTANCE_HIGH controls heads-up display.
        mBuilder.setContentTitle(pTitle)
                .setContentText(content)
                .setSmallIcon(R.drawable.push)
                .setDefaults(pDefault)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("high_system", "high_system", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // The values alternate off and on times in milliseconds: wait 100, vibrate 300, wait
            // 100, vibrate 300.
            channel.setVibrationPattern(new long[]{100, 300, 100, 300});
            // Creating a channel id that already exists does not reset importance or other
            // settings the user changed, so repeating this on every post keeps the user's choices.
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("high_system");
        }
        notificationManager.notify(id, mBuilder.build());
    }


    /**
     * 检测通知是否开启
     */
    private static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored; the unboxed int is the
            // op code passed to checkOpNoThrow.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode yields false.
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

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

        // Reached only after a reflective step throws. The error is printed and notifications are
        // treated as disabled.
        return false;
    }

    /**
     * 跳转至通知设置界面
     */
    private static void goToNotificationSetting(Context context) {
        Intent intent = new Intent();
        // API 26+ reads the package from EXTRA_APP_PACKAGE; older releases get the same action
        // with the package and uid under the keys app_package and app_uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // NEW_TASK is required because the context may not be an Activity, and startActivity from
        // another kind of context throws without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
