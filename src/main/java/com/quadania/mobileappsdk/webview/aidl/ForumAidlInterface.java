/*
 * Receives WebView requests from another process through an AIDL stub and acts on them in this
 * process. handleWebAction logs each call and passes it to handleRemoteAction, which picks a
 * branch by requestName. Most branches wrap extraArgs in a ZTMessage for IZTLibBase.sendMessage,
 * one opens a URL in an external viewer, and one switches account. Afterwards the callback gets
 * result 1, even for unknown names, unless the branch threw. Failures are printed or logged and
 * never returned to the caller.
 */
package com.quadania.mobileappsdk.webview.aidl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONObject;

public class ForumAidlInterface extends IWebAidlInterface.Stub {

    public static final String TAG = "ForumAidlInterface";
    /**
     * Used only to start the external viewer activity for openSystemWeb.
     */
    private Context context;

    public ForumAidlInterface(Context context) {
        this.context = context;
    }

    @Override
    public void handleWebAction(int reqType, String requestName, String extraArgs, IWebAidlCallback callback) {
        // The log line includes the id of the process that handles the request.
        GiantSDKLog.getInstance().i(String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）", android.os.Process.myPid(), requestName, extraArgs));
        try {
            // Catching Throwable keeps any error from a branch or the callback away from the AIDL
            // caller. Such an error also skips the result callback.
            handleRemoteAction(reqType, requestName, extraArgs, callback);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void handleRemoteAction(int reqType, String requestName, String extraArgs, IWebAidlCallback callback) throws Exception {
        if ("ForumCallback".equals(requestName)) {

            sendLogEventMsg(extraArgs);
        } else if ("webviewFinish".equals(requestName)) {
            sendCloseMsg(extraArgs);
        } else if ("webviewConnect".equals(requestName)) {
            sendWebviewConnectMsg(extraArgs);
        } else if ("webviewConnectImmediately".equals(requestName)) {
            sendWebviewConnectImmediately(extraArgs);
        } else if ("openSystemWeb".equals(requestName)) {
            // A failure here, such as no app able to handle the URI, is swallowed, and the
            // callback below still reports result 1.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(extraArgs));
                // NEW_TASK is required when the context is not an Activity; without it, starting
                // an activity from such a context throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable t) {
            }
        } else if ("switchAccount".equals(requestName)) {
            IZTLibBase.getInstance().switchAccountQuadaNia();
        }

        // Sent for every requestName, including unmatched ones, always with code 1 and null data.
        // An exception from the callback is only printed.
        if (callback != null) {
            try {
                callback.onResult(1, requestName, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知游戏网页已关闭
     */
    public void sendCloseMsg(String data) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webClose");

            // Example: data "forum" becomes type webClose with msg {"webType":"forum"}, sent with
            // code 81.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webType", data);
            msg.put("msg", jsonObject);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, TAG + ":sendPushMessage -- exception " + e.getMessage());
        }
    }

    /**
     * 通知游戏WebView连接
     */
    public void sendWebviewConnectMsg(String data) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webviewConnect");
            // Unlike the close and log messages, the raw string goes under msg with no JSON
            // wrapping.
            msg.put("msg", data);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, TAG + ":sendPushMessage -- exception " + e.getMessage());
        }
    }

    /**
     * 日志上报
     */
    public void sendLogEventMsg(String data) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "logEvent");
            JSONObject jo = new JSONObject();
            jo.put("data", data);
            msg.put("msg", jo);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, TAG + ":sendPushMessage -- exception " + e.getMessage());
        }
    }

    /**
     * 立即通知游戏WebView连接
     */
    public void sendWebviewConnectImmediately(String data) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webviewConnect");
            msg.put("msg", data);
            // Same payload as sendWebviewConnectMsg; only the sendMessage code differs, 100
            // instead of 81.
            IZTLibBase.getInstance().sendMessage(100, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, TAG + ":sendPushMessage -- exception " + e.getMessage());
        }
    }

}
