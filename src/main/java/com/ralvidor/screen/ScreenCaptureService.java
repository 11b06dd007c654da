package com.ralvidor.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.unity3d.player.R;

/**
 * Foreground service that holds the screen-capture grant from Android 10 on, where a media
 * projection may only be made while such a service runs. It reads the consent screen's answer from
 * its start (resultCode, data, requestCode) and hands it to ScreenRecordWrapper.
 */
public class ScreenCaptureService extends Service {
    private static final String CHANNEL_ID = "screen_capture";
    private static final int NOTIFICATION_ID = 20001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.je_screen_capture), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.je_screen_capture))
                .setSmallIcon(R.drawable.push)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        if (intent != null) {
            ScreenRecordWrapper.getInstance().onActivityResult(this, intent.getIntExtra("requestCode", 0),
                    intent.getIntExtra("resultCode", 0), intent.getParcelableExtra("data"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ScreenRecordWrapper.getInstance().release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
