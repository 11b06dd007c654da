package com.quadania.mobileappsdk.sdk.report;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback without the report screen: the game's fields go to the same feedback and SMS-code
 * APIs the screen uses, and the answer comes back as what 81 with the call's name as type.
 */
public class GAReportApi {

    public static void feedBackNoUI(Map<String, String> map) {
        Map<String, String> params = new HashMap<String, String>(map);
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id", String.valueOf(IZTLibBase.getInstance().getPlatform()));
        params.put("openid", IZTLibBase.getUserInfo().get("accid"));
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

    private static void send(String path, Map<String, String> params, final String type) {
        ZTHttpService.post().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + path).addParams(params)
                .addHeader(ZTDeviceUtil.requestHeader()).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean bean) {
                        super.onSuccess(bean);
                        JSONObject msg;
                        try {
                            msg = new JSONObject(bean.rawResponse);
                        } catch (Exception e) {
                            msg = new JSONObject();
                        }
                        reply(type, msg.optInt("code", -1) == 0 ? 0 : -1, msg);
                    }

                    @Override
                    public void onServerFailure(int httpStatusCode, String message) {
                        super.onServerFailure(httpStatusCode, message);
                        reply(type, httpStatusCode, new JSONObject());
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        reply(type, -1, new JSONObject());
                    }
                });
    }

    private static void reply(String type, int errcode, JSONObject msg) {
        ZTMessage message = new ZTMessage();
        message.errcode = errcode;
        message.put("type", type);
        message.put("msg", msg);
        IZTLibBase.getInstance().sendMessage(81, message);
    }
}
