package com.igexin.sdk;

/*
 * Stand-in for Getui push's callback service (com.igexin.sdk.GTIntentService): the app's subclass,
 * declared in its manifest, is started by the push service with one event per start, which this
 * class hands to the matching callback: the service pid, the client id, the online state, the result
 * of setting tags and each pass-through message the push server sends (event "message", its payload
 * as text).
 */

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import java.nio.charset.StandardCharsets;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_EVENT = "gt_event";
    static final String EXTRA_VALUE = "gt_value";
    static final String EVENT_PID = "pid";
    static final String EVENT_CLIENT_ID = "clientid";
    static final String EVENT_ONLINE = "online";
    static final String EVENT_MESSAGE = "message";
    static final String EVENT_SET_TAG = "settag";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String event = intent == null ? null : intent.getStringExtra(EXTRA_EVENT);
        if (EVENT_PID.equals(event)) {
            onReceiveServicePid(this, Process.myPid());
        } else if (EVENT_CLIENT_ID.equals(event)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
        } else if (EVENT_ONLINE.equals(event)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_VALUE, false));
        } else if (EVENT_SET_TAG.equals(event)) {
            onReceiveCommandResult(this, new SetTagCmdMessage(null, PushManager.getInstance().getClientid(this),
                    getPackageName(), intent.getStringExtra(EXTRA_VALUE), "0"));
        } else if (EVENT_MESSAGE.equals(event)) {
            String id = String.valueOf(startId);
            onReceiveMessageData(this, new GTTransmitMessage(null, PushManager.getInstance().getClientid(this),
                    getPackageName(), "task-" + id, "msg-" + id, intent.getStringExtra(EXTRA_VALUE).getBytes(StandardCharsets.UTF_8)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
