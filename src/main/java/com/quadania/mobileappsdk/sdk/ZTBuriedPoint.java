/*
 * Builds tracking events as JSON strings and sends them either by reflection to the event or
 * onGAEvent method of a data-collection API class, or through onGAEvent on the shared IZTLibBase
 * instance. Public static flags gate reporting: BURIEDPOINTSWITCH holds one character per position
 * for 8001 events, APPOINTED_SWITCH bypasses that check, and OPERATEDATA_CLOSE_FLAG set to "1"
 * suppresses several SDK events. FUNCTIONBURIEDPOINT is a flag string that setFunctionBuriedPoint
 * marks. Each method catches its own Throwable or Exception and only logs or prints it.
 */
package com.quadania.mobileappsdk.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import org.json.JSONObject;

public class ZTBuriedPoint {
    /**
     * clientBuriedPoint8001 reads this one character per position: the character at index position
     * decides whether that position is reported, and an empty value blocks every 8001 report
     * unless APPOINTED_SWITCH is true.
     */
    public static String BURIEDPOINTSWITCH = "";//对方需要的埋点开关状态

    /**
     * Only the exact value "1" suppresses events in the methods that check it; an empty value or
     * any other value allows reporting.
     */
    public static String OPERATEDATA_CLOSE_FLAG = "0";//运营数据收集开关状态
    /**
     * Each index is a flag character, e.g. setFunctionBuriedPoint(2) turns "0000" into "0010";
     * volatile lets readers see each whole-string replacement made by the synchronized setter.
     */
    public static volatile String FUNCTIONBURIEDPOINT = "0000";//功能埋点匹配项
    /**
     * When true, clientBuriedPoint8001 skips the BURIEDPOINTSWITCH check entirely.
     */
    public static boolean APPOINTED_SWITCH = false;//专埋点静态开关

    public static void clientBuriedPoint8001(Integer platform, String position, Integer code, String msg) {
        try {
            // Example: with switch "0101", position "1" reads '1' and is sent, position "2" reads
            // '0' and returns, and position "4" is past the end and returns. A non-numeric or
            // negative position throws, and the catch below logs it without sending.
            if (!APPOINTED_SWITCH){
                if (TextUtils.isEmpty(BURIEDPOINTSWITCH))return;
                //不上报的坐标
                if (Integer.valueOf(position) >= BURIEDPOINTSWITCH.length() || "0".equals(String.valueOf(BURIEDPOINTSWITCH.charAt(Integer.valueOf(position)))))return;
            }
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("platform", platform);
            jsonobj.put("position", position);
            jsonobj.put("msg", msg);
            jsonobj.put("code", code);
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "ZTBuriedPoint:clientBuriedPoint8001|json:" + jsonobj.toString());
            // Any failure in the reflective lookup or calls lands in the catch below and is logged
            // at info level.
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().getActivity())
                    .method("event", "pt.8001", jsonobj.toString(), 0, false);

        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(IZTLibBase.TAG, "ZTBuriedPoint:clientBuriedPoint8001|Excepiton:" + e.getMessage());
        }
    }

    public static void clientBuriedPoint8001Now(int position, int state, String msg, String data) {
        try {
            // Position 0 is never sent as 8001; it is rerouted as a 12003 login-failure event,
            // with data as openidtype and state converted to the code string.
            if (position == 0) {
                sdkBuriedPointLoginFail("clientBuriedPoint8001Now", data, state + "", msg);
                return;
            }
            JSONObject json = new JSONObject();
            json.put("platform", 1);
            json.put("position", position);
            json.put("type", data);
            json.put("msg", msg);
            json.put("code", state);
            // Position 25 also attaches the current pay order id; if reading it fails, the error
            // is printed and the event is still sent without order_id.
            if (position == 25) {
                try {
                    json.put("order_id", IZTLibBase.getPayInfo().getOrderId());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "ZTBuriedPoint:clientBuriedPoint8001|json:" + json.toString());
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().getActivity())
                    .method("event", "pt.8001", json.toString(), 0, false);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(IZTLibBase.TAG, "ZTBuriedPoint:clientBuriedPoint8001|Excepiton:" + e.getMessage());
        }
    }

    /**
     * 上报功能坐标点
     */
    public static synchronized void setFunctionBuriedPoint(int bit) {
        try {
            // Marks index bit as "1" by rebuilding the whole string; a bit at or beyond the length
            // is ignored, and a negative bit throws and is caught. The method is synchronized so
            // two concurrent calls cannot overwrite each other's mark.
            if (bit < FUNCTIONBURIEDPOINT.length()) {
                StringBuilder s = new StringBuilder(FUNCTIONBURIEDPOINT);
                FUNCTIONBURIEDPOINT = s.replace(bit, bit + 1, "1").toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends pt.1001 through IZTLibBase.onGAEvent with duration 0 and false as the last argument;
     * unlike the others it catches only Exception, not Throwable.
     */
    public static void clientErrorBuriedPoint(String tag, String code, String msg) {
        try {
            JSONObject context = new JSONObject();
            context.put("msg", msg);
            context.put("code", code);
            IZTLibBase.getInstance().onGAEvent(tag, "pt.1001", context.toString(), 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three pt.2001 overloads differ only in the duration (0 here) and an optional url field;
     * all pass true as the last onGAEvent argument, where pt.1001 passes false.
     */
    public static void clientErrorBuriedPoint2001(String tag, String code, String msg) {
        try {
            JSONObject context = new JSONObject();
            context.put("msg", msg);
            context.put("code", code);
            IZTLibBase.getInstance().onGAEvent(tag, "pt.2001", context.toString(), 0, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void clientErrorBuriedPoint2001(String tag, String code, String msg, int duration) {
        try {
            JSONObject context = new JSONObject();
            context.put("msg", msg);
            context.put("code", code);
            IZTLibBase.getInstance().onGAEvent(tag, "pt.2001", context.toString(), duration, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void clientErrorBuriedPoint2001(String tag, String code, String msg, int duration, String url) {
        try {
            JSONObject context = new JSONObject();
            context.put("msg", msg);
            context.put("code", code);
            context.put("url", url);
            IZTLibBase.getInstance().onGAEvent(tag, "pt.2001", context.toString(), duration, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty tag is rejected with an error log; otherwise content is sent unchanged unless
     * OPERATEDATA_CLOSE_FLAG is "1". The API instance is built from getContext here, whereas the
     * 8001 methods pass getActivity.
     */
    public static void sdkBuriedPoint(String tag, String content) {
        try {
            if (TextUtils.isEmpty(tag)) {
                Log.e("giant", "eventId is null");
                return;
            }
            if (TextUtils.isEmpty(OPERATEDATA_CLOSE_FLAG) || !"1".equals(OPERATEDATA_CLOSE_FLAG))
                ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                        .method("instance", IZTLibBase.getInstance().getContext())
                        .method("event", tag, content, 0, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onGAEvent on the API instead of event, passing the user's game_id first; there is no
     * empty-tag check here.
     */
    public static void sdkBuriedPointWithGameId(String tag, String content) {
        try {
            if (TextUtils.isEmpty(OPERATEDATA_CLOSE_FLAG) || !"1".equals(OPERATEDATA_CLOSE_FLAG))
                ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                        .method("instance", IZTLibBase.getInstance().getContext())
                        .method("onGAEvent", IZTLibBase.getUserInfo().get("game_id"), tag, content, 0, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 专上报埋点后台开关接口
     */
    public static void sdkBuriedPointSwitch(String tag, String content) {
        try {
            if (TextUtils.isEmpty(tag)) {
                Log.e("giant", "eventId is null");
                return;
            }
            // This method ignores OPERATEDATA_CLOSE_FLAG and is gated instead by the user-info
            // value config.data.event.switch, where "1" suppresses the event; it also passes true
            // rather than false as the last argument to event.
            String eventSwitchFlag = IZTLibBase.getUserInfo().get("config.data.event.switch");
            if (!TextUtils.isEmpty(eventSwitchFlag) && TextUtils.equals(eventSwitchFlag, "1")) {
                Log.e("giant", "config.data.event.switch is 1----" + tag);
                return;
            }
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().getContext())
                    .method("event", tag, content, 0, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends event "1009" with no switch check, so it is reported even when OPERATEDATA_CLOSE_FLAG
     * is "1".
     */
    public static void sdkBuriedPointCallLogin(String func, String openidtype, String msg) {
        try {
            JSONObject context = new JSONObject();
            context.put("func_name", func);
            context.put("openidtype", openidtype);
            context.put("msg", msg);
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().getContext())
                    .method("event", "1009", context.toString(), 0, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends event "1013" under the same OPERATEDATA_CLOSE_FLAG gate as sdkBuriedPoint, with msg
     * and code under their plain key names.
     */
    public static void sdkBuriedPointLoginSucc(String func, String openidtype, String code, String msg) {
        try {
            if (TextUtils.isEmpty(OPERATEDATA_CLOSE_FLAG) || !"1".equals(OPERATEDATA_CLOSE_FLAG)) {
                JSONObject context = new JSONObject();
                context.put("func_name", func);
                context.put("openidtype", openidtype);
                context.put("msg", msg);
                context.put("code", code);
                ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                        .method("instance", IZTLibBase.getInstance().getContext())
                        .method("event", "1013", context.toString(), 0, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends event "12003" with the same gating as the success event, but stores msg and code under
     * ga_msg and ga_code, so consumers of this event must read those keys.
     */
    public static void sdkBuriedPointLoginFail(String func, String openidtype, String code, String msg) {
        try {
            if (TextUtils.isEmpty(OPERATEDATA_CLOSE_FLAG) || !"1".equals(OPERATEDATA_CLOSE_FLAG)) {
                JSONObject context = new JSONObject();
                context.put("func_name", func);
                context.put("openidtype", openidtype);
                context.put("ga_msg", msg);
                context.put("ga_code", code);
                ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                        .method("instance", IZTLibBase.getInstance().getContext())
                        .method("event", "12003", context.toString(), 0, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
