package com.igexin.sdk;

/*
 * Stand-in for Getui push's entry (com.igexin.sdk.PushManager). The push server is not part of
 * this build: initialising gives the device a client id (kept in the app's preferences
 * "igexin.push") and starts the app's GTIntentService subclass with the service pid, the client id
 * and the online state, as the push service does once connected. The device's alias and tags are kept
 * there too; setting tags answers the app's service with the set-tag result. Messages come only from
 * a server, so none arrive here on their own.
 */

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences store = store(context);
        String cid = store.getString("cid", null);
        if (cid == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            cid = hex.toString();
            store.edit().putString("cid", cid).apply();
        }
        Class<?> service = intentService(context);
        if (service == null) {
            return;
        }
        start(context, service, GTIntentService.EVENT_PID, null);
        start(context, service, GTIntentService.EVENT_CLIENT_ID, cid);
        start(context, service, GTIntentService.EVENT_ONLINE, store.getBoolean("on", true));
    }

    public String getClientid(Context context) {
        return store(context).getString("cid", null);
    }

    public boolean bindAlias(Context context, String alias) {
        store(context).edit().putString("alias", alias).apply();
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        SharedPreferences store = store(context);
        if (alias != null && alias.equals(store.getString("alias", null))) {
            store.edit().remove("alias").apply();
        }
        return true;
    }

    /**
     * Keeps the tags' names for the device (replacing the ones set before); 0, and the app's service
     * gets the set-tag result with sn.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        Set<String> names = new HashSet<String>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        store(context).edit().putStringSet("tags", names).apply();
        Class<?> service = intentService(context);
        if (service != null) {
            start(context, service, GTIntentService.EVENT_SET_TAG, sn);
        }
        return 0;
    }

    public void turnOnPush(Context context) {
        store(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        store(context).edit().putBoolean("on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return store(context).getBoolean("on", true);
    }

    /**
     * Receipt of a message for the server's statistics; accepted when it names a task and a message.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null && actionId > 0;
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("igexin.push", Context.MODE_PRIVATE);
    }

    private static Class<?> intentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo s : info.services) {
                    try {
                        Class<?> type = Class.forName(s.name, false, PushManager.class.getClassLoader());
                        if (GTIntentService.class.isAssignableFrom(type)) {
                            return type;
                        }
                    } catch (ClassNotFoundException e) {
                        // not a class of this build
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[Getui] no GTIntentService: " + e);
        }
        return null;
    }

    private static void start(Context context, Class<?> service, String event, Object value) {
        Intent intent = new Intent(context, service);
        intent.putExtra(GTIntentService.EXTRA_EVENT, event);
        if (value instanceof String) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (String) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Boolean) value);
        }
        context.startService(intent);
    }
}
