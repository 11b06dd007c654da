/*
 * Handles a broadcast with a non-null action by cancelling the notification named in its
 * "notificationId" extra, turning the intent into a click result for Unity, and then starting the
 * game activity.
 */
package com.je.sdks.getui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GetuiNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "Unity";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getAction() != null) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 取消通知
            int notificationId = intent.getIntExtra("notificationId" , -1);
            notificationManager.cancel(notificationId);

            // 解析消息
            GetuiEventManager.Instance().parseClickNotificationIntent(intent);

            // 启动应用
            GetuiEventManager.Instance().startApp(context);

        } else {
            Log.i("Unity" , "GetuiNotificationReceiver intent == null || intent.getAction() == null");
        }
    }
}
