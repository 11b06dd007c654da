/*
 * Receives the Getui push SDK's callbacks. Each transmitted message is acknowledged with a
 * feedback call, and its payload text is forwarded to the shared GetuiEventManager, along with its
 * task and message ids. onCreate hands the service to that manager as its Context.
 * onReceiveOnlineState and onDestroy keep the manager's online flag in step with the SDK
 * connection. Command results are dispatched by action code to helpers that turn the response code
 * into a string resource for the log. Notification arrival and click callbacks only log their
 * fields.
 */
package com.je.sdks.getui;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.unity3d.player.R;

public class GeTuiSDKIntentService extends GTIntentService {

    /**
     * Every log line here uses this tag, the same one GetuiEventManager and
     * GetuiNotificationReceiver use, so one logcat filter shows the whole push flow.
     */
    private static final String TAG = "Unity";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG , "GeTuiSDKIntentService  onCreate ");
        // The manager's notification, push on/off and isRun calls that take no Context argument
        // use whichever Context was last passed to initContext.
        GetuiEventManager.Instance().initContext(this);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG , "DemoIntentService  为了观察透传数据变化 onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.d(TAG , "----------------------------------------------------------------------------------------------");

        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Starts empty so that a null payload reaches the manager as an empty string, which
        // onReceiveTransmissionMsg drops without showing or queuing anything.
        String payloadText = "";
        if (payload == null) {
            Log.e(TAG , "处理透传消息 DemoIntentService  onReceiveMessageData receiver payload = null");
        } else {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            payloadText = new String(payload);
            Log.d(TAG , "处理透传消息 DemoIntentService  onReceiveMessageData receiver payload = " + payloadText);
        }

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The feedback result is only logged; the payload is forwarded below whether or not the
        // acknowledgement succeeded.
        Log.d(TAG , "处理透传消息 DemoIntentService  onReceiveMessageData   -> " + "\nappid = " + appid + "\ntaskid = " + taskid
                + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid + "\nplayload = " + payloadText
                + "\nsendFeedbackMessage = " + (result ? "success" : "failed"));

        // The task and message ids travel with the text so the manager can stamp them onto the
        // parsed message.
        GetuiEventManager.Instance().onReceiveTransmissionMsg(payloadText , taskid , messageid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d(TAG , "接收 cid DemoIntentService  onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG , "cid 离线上线通知 DemoIntentService  onReceiveOnlineState  -> " + (online ? "online" : "offline"));
        // Mirrors the SDK connection state into the manager, where getCIDIsOnline reads it;
        // onDestroy resets it to offline.
        GetuiEventManager.Instance().setCIDState(online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG , "各种事件处理回执 DemoIntentService  onReceiveCommandResult -> " + cmdMessage);

        // Each recognised action is cast to its own message subclass, so the SDK must deliver the
        // matching subclass for that code or the cast throws ClassCastException. Any other action
        // is logged above and otherwise ignored.
        int action = cmdMessage.getAction();
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10010)) {
            bindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if ((action == 10011)) {
            unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // isRun is evaluated only for the log line; nothing here shows a notification or touches
        // the manager's queue.
        boolean running = GetuiEventManager.Instance().isRun(context);
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        String title = msg.getTitle();
        String content = msg.getContent();

        Log.d(TAG , "通知到达，只有个推通道下发的通知会回调此方法 DemoIntentService  onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid
                + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid
                + "\ntitle = " + title + "\ncontent = " + content
                + "\nisRun = " + running );
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only logs the tapped notification's fields; unlike onReceiveMessageData, it forwards
        // nothing to GetuiEventManager.
        String appid = gtNotificationMessage.getAppid();
        String taskid = gtNotificationMessage.getTaskId();
        String messageid = gtNotificationMessage.getMessageId();
        String pkg = gtNotificationMessage.getPkgName();
        String cid = gtNotificationMessage.getClientId();
        String title = gtNotificationMessage.getTitle();
        String content = gtNotificationMessage.getContent();

        Log.d(TAG , "通知点击，只有个推通道下发的通知会回调此方法 DemoIntentService  onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid
                + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid
                + "\ntitle = " + title + "\ncontent = " + content);
    }


    private static int cnt;
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Defaults to the unknown-exception text, so a code without a case, such as 20007, keeps
        // it. The code must be numeric, because Integer.parseInt throws NumberFormatException on
        // null or non-digit strings. Example: code "20003" selects add_tag_error_repeat.
        int text = R.string.add_tag_unknown_exception;
        switch (Integer.parseInt(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            case 20005:
                text = R.string.add_tag_unknown_exception;
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            case 20011:
                text = R.string.add_tag_error_tagIllegal;
                break;

            default:
                break;
        }

        // getResources is available because the service is itself a Context; the resolved text
        // goes only to the log.
        Log.d(TAG , "DemoIntentService  settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMsg) {
        String sn = bindAliasCmdMsg.getSn();
        String code = bindAliasCmdMsg.getCode();

        // Same scheme as setTagResult with the 30000-range codes. 30004 and any unlisted code end
        // with bind_alias_unknown_exception, while for example "30005" gives
        // bind_alias_error_cid_lost.
        int text = R.string.bind_alias_unknown_exception;
        switch (Integer.parseInt(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            case 30004:
                text = R.string.bind_alias_unknown_exception;
                break;
            default:
                break;
        }

        Log.d(TAG , "DemoIntentService  bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        // Maps the same codes as bindAliasResult, one for one, onto the unbind_alias strings.
        int text = R.string.unbind_alias_unknown_exception;
        switch (Integer.parseInt(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            case 30004:
                text = R.string.unbind_alias_unknown_exception;
                break;
            default:
                break;
        }

        Log.d(TAG , "DemoIntentService  unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        // Feedback command results are only logged; nothing from them reaches GetuiEventManager.
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d(TAG , "DemoIntentService  onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void sendMessage(String data, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the client offline once the SDK service goes away, so getCIDIsOnline does not keep
        // reporting a stale online state.
        GetuiEventManager.Instance().setCIDState(false);
    }
}
