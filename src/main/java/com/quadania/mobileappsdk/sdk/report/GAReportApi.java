package com.quadania.mobileappsdk.sdk.report;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback without the report screen: the game's fields go to the same feedback and SMS-code
 * APIs the screen uses, and the answer comes back as what 81 with the call's name as type.
 */
public class GAReportApi {

    public static void feedBackNoUI(Map<String, String> map) {
        Map<String, String> params = new HashMap<String, String>(map);
        params.putAll(ZTBaseUtils.gameParams());
        params.put("from", "sdk");
        send("/sdk-plugins/api/feedback", params, "feedBackNoUI");
    }

    public static void feedBackSMS(Map<String, String> map) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", map.get("phone"));
        params.put("type", "feedback");
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        send("/sdk-plugins/api/sms-captchas", params, "feedBackSMS");
    }

    private static void send(String path, Map<String, String> params, String type) {
        ZTBaseUtils.callService(ZTHttpService.post().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + path).addParams(params), type);
    }
}
