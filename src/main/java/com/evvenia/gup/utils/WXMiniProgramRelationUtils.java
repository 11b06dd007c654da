/*
 * Links the logged-in user to a WeChat mini program through a server relation code.
 * wxLaunchMiniProgram fetches a relation code using the stored uid and auth code, launches the
 * mini program by reflection with that code, then polls the relation-state endpoint on the main
 * looper until a response carries channel_info or 60 s pass. Results reach the host as message 81,
 * with type wxLaunchMiniProgram or wxMiniProgramRelationState. Polling state lives in shared
 * statics: a generation counter invalidates older poll chains, and the last launched code lets a
 * later one-shot state query run without a code.
 */
package com.evvenia.gup.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.api.GiantConvert;
import com.evvenia.gup.sqlDb.DBManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBodyBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class WXMiniProgramRelationUtils {
    private static final String TAG = "WXMiniProgramRelation";
    private static final String UID_KEY = "giant_user_uid";
    private static final String RELATION_CODE_PATH = "/v2/quadania/users/%s/minigame-relation-code";
    private static final String RELATION_STATE_PATH = "/v2/quadania/users/%s/minigame-relation-state";
    private static final long RELATION_POLL_INTERVAL_MS = 5000L;
    /**
     * With a 5 s gap and a 60 s window, requests go out at about 0, 5, …, 55 s, so at most 12 per
     * chain; slow responses leave fewer.
     */
    private static final long RELATION_POLL_TIMEOUT_MS = 60000L;

    /**
     * Poll runnables are posted to, and removed from, this one main-looper handler;
     * removeCallbacks only finds runnables posted to the same handler.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each start or cancel bumps this value. A poll chain carries the value it began with and
     * stops once it no longer matches, which also drops callbacks of requests still in flight.
     */
    private static final AtomicInteger sPollGeneration = new AtomicInteger(0);
    /**
     * Set only after a launch reports true; used as the fallback code in
     * wxMiniProgramRelationState.
     */
    private static volatile String sLastRelationCode;
    /**
     * Only the single next scheduled poll is tracked; it is cleared when it runs or when polling
     * is cancelled.
     */
    private static Runnable sPendingPollRunnable;

    /**
     * onSuccess always receives a non-empty code; the onError message can be null when it comes
     * from an exception's getMessage().
     */
    public interface RelationCodeCallback {
        void onSuccess(String relationCode);

        void onError(String msg);
    }

    public interface RelationStateCallback {
        void onSuccess(JSONObject json);

        void onError(String msg);
    }

    /**
     * Fails through onError, without a request, when the uid or auth code is empty. Otherwise it
     * posts form fields type=22, channel_id and channel_login=1 to the uid-specific path, with the
     * auth code in the request header.
     */
    public static void requestRelationCode(final RelationCodeCallback callback) {
        if (callback == null) {
            return;
        }

        try {
            Context context = IZTLibBase.getInstance().getContext();
            final String uid = ZTSharedPrefs.getString(context, UID_KEY);
            if (TextUtils.isEmpty(uid)) {
                callback.onError("uid is empty, please login first");
                return;
            }

            String authCode = queryAuthCode(context, uid);
            if (TextUtils.isEmpty(authCode)) {
                callback.onError("authCode is empty, please login first");
                return;
            }

            String channelId = getChannelId();
            String url = String.format(
                    ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_SDK_API_GIANT_HOST + RELATION_CODE_PATH,
                    uid);
            ZTPostBuilder postBuilder = (ZTPostBuilder) ZTHttpService.post()
                    .url(url)
                    .addParams("type", "22")
                    .addParams("channel_id", channelId)
                    .addParams("channel_login", "1");
            postBuilder = (ZTPostBuilder) postBuilder.addHeader(ZTDeviceUtil.requestHeader(authCode));
            postBuilder.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                @Override
                public void onSuccess(ZTHttpBaseBean bean) {
                    super.onSuccess(bean);
                    try {
                        JSONObject response = new JSONObject(bean.rawResponse);
                        // A missing code field reads as -1 and counts as a failure; only
                        // {"code":0,"data":{"relation_code":"…"}} with a non-empty code succeeds.
                        if (response.optInt("code", -1) != 0) {
                            callback.onError(response.optString("error", "request relation_code failed"));
                            return;
                        }

                        JSONObject data = response.optJSONObject("data");
                        String relationCode = data != null ? data.optString("relation_code") : "";
                        if (TextUtils.isEmpty(relationCode)) {
                            callback.onError("relation_code is empty");
                            return;
                        }
                        callback.onSuccess(relationCode);
                    } catch (Exception e) {
                        Log.e(TAG, "parse relation_code error", e);
                        callback.onError(e.getMessage());
                    }
                }

                @Override
                public void onServerFailure(int httpCode, String errorMsg) {
                    super.onServerFailure(httpCode, errorMsg);
                    // An empty server message is replaced by the status, e.g. "server error:500".
                    callback.onError(TextUtils.isEmpty(errorMsg) ? "server error:" + httpCode : errorMsg);
                }

                @Override
                public void onNetFailure(Throwable e) {
                    super.onNetFailure(e);
                    callback.onError(e != null ? e.getMessage() : "network error");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "requestRelationCode error", e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Unlike the code request, this sends a JSON body and does not check the response's code
     * field. Any parseable response goes to onSuccess, and the caller decides whether the relation
     * is bound.
     */
    public static void requestRelationState(String relationCode,
                                            final RelationStateCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(relationCode)) {
            callback.onError("relation_code is empty");
            return;
        }

        try {
            Context context = IZTLibBase.getInstance().getContext();
            final String uid = ZTSharedPrefs.getString(context, UID_KEY);
            if (TextUtils.isEmpty(uid)) {
                callback.onError("uid is empty, please login first");
                return;
            }

            String authCode = queryAuthCode(context, uid);
            if (TextUtils.isEmpty(authCode)) {
                callback.onError("authCode is empty, please login first");
                return;
            }

            String channelId = getChannelId();
            // The body needs a number: an empty or non-numeric channel id, e.g. "abc", is sent as
            // 0.
            int channelIdValue = 0;
            try {
                if (!TextUtils.isEmpty(channelId)) {
                    channelIdValue = Integer.parseInt(channelId);
                }
            } catch (Throwable ignore) {
            }

            JSONObject body = new JSONObject();
            body.put("relation_code", relationCode);
            body.put("channel_id", channelIdValue);
            body.put("channel_login", 1);

            String url = String.format(
                    ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_SDK_API_GIANT_HOST + RELATION_STATE_PATH,
                    uid);
            ZTPostBodyBuilder postBuilder = (ZTPostBodyBuilder) ZTHttpService.postBody()
                    .url(url)
                    .addPostBody(body.toString());
            postBuilder.addHeader(ZTDeviceUtil.requestHeader(authCode))
                    .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                @Override
                public void onSuccess(ZTHttpBaseBean bean) {
                    super.onSuccess(bean);
                    try {
                        JSONObject response = new JSONObject(bean.rawResponse);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        Log.e(TAG, "parse relation_state error", e);
                        callback.onError(e.getMessage());
                    }
                }

                @Override
                public void onServerFailure(int httpCode, String errorMsg) {
                    super.onServerFailure(httpCode, errorMsg);
                    callback.onError(TextUtils.isEmpty(errorMsg) ? "server error:" + httpCode : errorMsg);
                }

                @Override
                public void onNetFailure(Throwable e) {
                    super.onNetFailure(e);
                    callback.onError(e != null ? e.getMessage() : "network error");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "requestRelationState error", e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Only the presence of a channel_info object decides; the code field is ignored, and null
     * counts as unbound.
     */
    public static boolean isRelationBoundSuccess(JSONObject response) {
        if (response == null) {
            return false;
        }
        return response.optJSONObject("channel_info") != null;
    }

    /**
     * Returns "" when getPlatform throws, so the form field is then sent empty.
     */
    private static String getChannelId() {
        String channelId = "";
        try {
            channelId = String.valueOf(IZTLibBase.getInstance().getPlatform());
        } catch (Throwable e) {
            Log.e(TAG, "getPlatform error", e);
        }
        return channelId;
    }

    /**
     * Reads the auth code from the database and turns null into "". Only when the database call
     * throws does it fall back to the "auth_code" preference; a database null does not fall back.
     */
    private static String queryAuthCode(Context context, String uid) {
        String authCode = "";
        try {
            authCode = DBManager.getInstance(context).queryAuthCode(uid);
            if (authCode == null) {
                authCode = "";
            }
        } catch (Throwable e) {
            Log.e(TAG, "queryAuthCode error", e);
            try {
                authCode = ZTSharedPrefs.getString(context, "auth_code");
            } catch (Throwable ignore) {
                authCode = "";
            }
        }
        return authCode;
    }


    /**
     * Runs a single query, not polling. An explicit relation_code param takes precedence over the
     * last launched code, and with neither a -1 result is sent.
     */
    public static void wxMiniProgramRelationState(Map<String, String> params) {
        try {
            String relationCode = params != null ? params.get("relation_code") : null;
            if (TextUtils.isEmpty(relationCode)) {
                relationCode = sLastRelationCode;
            }
            if (TextUtils.isEmpty(relationCode)) {
                sendRelationStateResult(-1, "relation_code is empty, please launch mini program first", null);
                return;
            }
            // Any poll chain already running is left alone, so both may report a result.
            queryRelationStateOnce(relationCode);
        } catch (Exception e) {
            Log.e(TAG, "wxMiniProgramRelationState error", e);
            sendRelationStateResult(-1, e.getMessage(), null);
        }
    }

    private static void queryRelationStateOnce(String relationCode) {
        requestRelationState(relationCode, new RelationStateCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A bound response is forwarded whole, so its channel_info can be converted into
                // the message body.
                if (isRelationBoundSuccess(json)) {
                    sendRelationStateResult(0, "ok", json);
                } else {
                    // For an unbound response the server's own code and error are reported (its code
                    // 0 as -1, so it is not taken for a bind), and no binding data is attached.
                    int code = json != null && json.optInt("code", -1) != 0 ? json.optInt("code", -1) : -1;
                    // A response without an error field is reported as "not bound".
                    String error = json != null ? json.optString("error", "not bound") : "empty response";
                    sendRelationStateResult(code, error, null);
                }
            }

            @Override
            public void onError(String msg) {
                sendRelationStateResult(-1, msg, null);
            }
        });
    }

    /**
     * Cancelling first leaves one live chain. The deadline is fixed here once and shared by every
     * poll in the chain, so retries do not extend it.
     */
    private static void startRelationStatePolling(String relationCode) {
        cancelRelationStatePolling();
        int generation = sPollGeneration.incrementAndGet();
        long deadlineAt = System.currentTimeMillis() + RELATION_POLL_TIMEOUT_MS;
        pollRelationState(relationCode, generation, deadlineAt);
    }

    /**
     * Removing the pending runnable stops the next scheduled poll, and bumping the generation
     * makes callbacks of a request already in flight return early.
     */
    private static void cancelRelationStatePolling() {
        if (sPendingPollRunnable != null) {
            sMainHandler.removeCallbacks(sPendingPollRunnable);
            sPendingPollRunnable = null;
        }
        sPollGeneration.incrementAndGet();
    }

    /**
     * Before each request it checks the generation and the deadline. A bound response sends the
     * result and ends the chain; an unbound response or an error schedules the next poll. A
     * timeout only logs and sends the host nothing.
     */
    private static void pollRelationState(final String relationCode,
                                          final int generation,
                                          final long deadlineAt) {
        if (generation != sPollGeneration.get()) {
            return;
        }
        if (System.currentTimeMillis() >= deadlineAt) {
            Log.w(TAG, "relation state poll timeout");
            return;
        }

        requestRelationState(relationCode, new RelationStateCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Checked again because polling may have been cancelled or restarted while the
                // request was in flight.
                if (generation != sPollGeneration.get()) {
                    return;
                }
                if (isRelationBoundSuccess(json)) {
                    sendRelationStateResult(0, "ok", json);
                } else {
                    scheduleNextPoll(relationCode, generation, deadlineAt);
                }
            }

            @Override
            public void onError(String msg) {
                if (generation != sPollGeneration.get()) {
                    return;
                }
                Log.w(TAG, "relation state poll error: " + msg);
                scheduleNextPoll(relationCode, generation, deadlineAt);
            }
        });
    }

    /**
     * Rechecks the generation and deadline so a stale or expired chain schedules nothing further.
     */
    private static void scheduleNextPoll(final String relationCode,
                                         final int generation,
                                         final long deadlineAt) {
        if (generation != sPollGeneration.get()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now >= deadlineAt) {
            Log.w(TAG, "relation state poll timeout");
            return;
        }
        // The wait is clipped to the time left. Example: deadline 60000 and now 57000 give a delay
        // of 3000, so the last wake lands on the deadline and pollRelationState then stops on
        // timeout.
        long delay = Math.min(RELATION_POLL_INTERVAL_MS, deadlineAt - now);
        sPendingPollRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before polling so a later cancel does not try to remove a runnable that
                // has already run.
                sPendingPollRunnable = null;
                pollRelationState(relationCode, generation, deadlineAt);
            }
        };
        sMainHandler.postDelayed(sPendingPollRunnable, delay);
    }

    /**
     * errcode is collapsed to 0 or -1, and the exact code travels in msg.code; a null error is
     * sent as "". Host code tells this apart from relation-state results by the type field, since
     * both use message id 81.
     */
    public static void sendMiniProgramResult(int code, String error) {
        try {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = code == 0 ? 0 : -1;
            JSONObject message = new JSONObject();
            JSONObject msg = new JSONObject();
            msg.put("code", code);
            msg.put("error", error == null ? "" : error);
            message.put("type", "wxLaunchMiniProgram");
            message.put("msg", msg);
            ztMessage.setJson_obj(message);
            IZTLibBase.getInstance().sendMessage(81, ztMessage);
        } catch (Throwable e) {
            Log.e(TAG, "sendMiniProgramResult error", e);
        }
    }

    /**
     * When giantResponse is given, the msg body is replaced by the GiantConvert output for its
     * channel_info, and code and error are then added on top. If that conversion throws, the
     * message falls back to carrying only code and error.
     */
    public static void sendRelationStateResult(int code,
                                               String error,
                                               JSONObject giantResponse) {
        try {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = code == 0 ? 0 : -1;
            JSONObject message = new JSONObject();
            JSONObject msg = new JSONObject();
            if (giantResponse != null) {
                // Build the message body from channel_info via GiantConvert
                try {
                    JSONObject channelInfo = giantResponse.getJSONObject("channel_info");
                    // The put changes the channel_info object inside giantResponse itself, so the
                    // caller's JSON gains optype too.
                    channelInfo.put("optype", "binding");
                    // If the library context is not an Activity, the cast throws and the inner
                    // catch uses the fallback body.
                    ZTMessage convertMessage = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), channelInfo);
                    msg = convertMessage.getJson_obj();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            msg.put("code", code);
            msg.put("error", error == null ? "" : error);
            message.put("type", "wxMiniProgramRelationState");
            message.put("msg", msg);
            ztMessage.setJson_obj(message);
            IZTLibBase.getInstance().sendMessage(81, ztMessage);
        } catch (Throwable e) {
            Log.e(TAG, "sendRelationStateResult error", e);
        }
    }

    /**
     * Requires userName. It then fetches a relation code and launches the mini program through the
     * WX platform found by reflection. When the launch returns true, nothing is sent for the
     * launch; the host later gets the wxMiniProgramRelationState result from polling. Failures at
     * any step send a -1 wxLaunchMiniProgram result.
     */
    public static void wxLaunchMiniProgram(Map<String, String> params) {
        try {
            String userName = params != null ? params.get("userName") : null;
            if (TextUtils.isEmpty(userName)) {
                sendMiniProgramResult(-1, "userName is empty");
                return;
            }

            // The caller's map is copied so adding ga_relation_code does not change it.
            final Map<String, String> launchParams = params != null
                    ? new HashMap<String, String>(params) : new HashMap<String, String>();
            requestRelationCode(new RelationCodeCallback() {
                @Override
                public void onSuccess(String relationCode) {
                    try {
                        launchParams.put("ga_relation_code", relationCode);
                        // Loads the class by name, calls getMPlatform with "MPlatformWX", then
                        // calls wxLaunchMiniProgram with the copied params on what that returns.
                        Object result = ReflectUtils.reflect("com.evvenia.gup.sharesdk.controller.MPlatformReflect")
                                .method("getMPlatform", "MPlatformWX")
                                .method("wxLaunchMiniProgram", launchParams)
                                .get();
                        // Only Boolean.TRUE counts as launched; false, null or any other result is
                        // reported as a launch error.
                        if (Boolean.TRUE.equals(result)) {
                            sLastRelationCode = relationCode;
                            startRelationStatePolling(relationCode);
                        } else {
                            sendMiniProgramResult(-1, "call launch mini program error");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "launch mini program error", e);
                        sendMiniProgramResult(-1, e.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {
                    sendMiniProgramResult(-1, msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "wxLaunchMiniProgram error", e);
            sendMiniProgramResult(-1, e.getMessage());
        }
    }
}
