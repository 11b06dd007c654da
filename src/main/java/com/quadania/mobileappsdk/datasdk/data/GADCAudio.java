/*
 * Reports device audio state as strings in the inherited dataMap: volume percentages for six
 * streams and a ringer-mode code. build fills the map on its first call and returns it unchanged
 * after that. When no AudioManager is available every entry gets a default. Each stream read is
 * wrapped, so a failure yields "0" and the build continues.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

public class GADCAudio extends GADCIData {
    /**
     * @param context 上下文
     */
    public GADCAudio(Context context) {
        super(context);
    }

    /**
     * 简单描述：返回构造表的值
     *
     * @return 返回构造表的值
     */
    @Override
    public GADCHashMap build() {
        // A non-empty map means a previous build, so audio levels are not read again.
        if (dataMap.size() > 0) {
            return dataMap;
        }
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            // Defaults are volume 0 for each stream and ringer mode 2, the same code as normal.
            fillDefaultValue();
            return dataMap;
        }

        dataMap.put("v_media", safeGetVolumePercentStr(am, AudioManager.STREAM_MUSIC));
        dataMap.put("v_ring", safeGetVolumePercentStr(am, AudioManager.STREAM_RING));
        dataMap.put("v_notify", safeGetVolumePercentStr(am, AudioManager.STREAM_NOTIFICATION));
        dataMap.put("v_alarm", safeGetVolumePercentStr(am, AudioManager.STREAM_ALARM));
        dataMap.put("v_call", safeGetVolumePercentStr(am, AudioManager.STREAM_VOICE_CALL));
        dataMap.put("v_sys", safeGetVolumePercentStr(am, AudioManager.STREAM_SYSTEM));
        dataMap.put("v_mode", getRingerModeValue(am));

        return dataMap;
    }

    private void fillDefaultValue() {
        dataMap.put("v_media", "0");
        dataMap.put("v_ring", "0");
        dataMap.put("v_notify", "0");
        dataMap.put("v_alarm", "0");
        dataMap.put("v_call", "0");
        dataMap.put("v_sys", "0");
        dataMap.put("v_mode", "2");
    }

    private String safeGetVolumePercentStr(AudioManager am, int streamType) {
        try {
            int cur = am.getStreamVolume(streamType);
            int max = am.getStreamMaxVolume(streamType);
            if (max <= 0) {
                return "0";
            }

            // Example: volume 7 of 15 gives 46.67, rounded to 47; the clamp keeps the value within
            // 0 to 100, and a max of 0 or less already returned "0" before any division.
            int percent = Math.round(cur * 100.0f / max);
            if (percent < 0) {
                percent = 0;
            } else if (percent > 100) {
                percent = 100;
            }
            return String.valueOf(percent);
        } catch (Throwable e) {
            return "0";
        }
    }

    private String getRingerModeValue(AudioManager am) {
        try {
            // Silent maps to 0 and vibrate to 1; normal, any other value or an exception gives 2.
            int mode = am.getRingerMode();
            if (mode == AudioManager.RINGER_MODE_SILENT) {
                return "0";
            }
            if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                return "1";
            }
        } catch (Throwable ignored) {
        }
        return "2"; // normal / unknown
    }

    // Android 6+ only. Returns "1" if DND is enabled, else "0".
    private String getDndValue() {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return "0";
            }
            // Any filter other than INTERRUPTION_FILTER_ALL, including an unknown one, reports
            // "1"; a missing service or an exception reports "0".
            int filter = nm.getCurrentInterruptionFilter();
            return (filter != NotificationManager.INTERRUPTION_FILTER_ALL) ? "1" : "0";
        } catch (Throwable ignored) {
            return "0";
        }
    }
}
