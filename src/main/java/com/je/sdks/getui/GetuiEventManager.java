/*
 * Process-wide singleton that links the Getui push SDK, the app's notifications and Unity. The SDK
 * service passes in its Context, the online flag and each transmitted payload. Payloads are parsed
 * from JSON into GetuiRetMessage. When the app is in background or no longer running, each one is
 * shown at once as a notification. While the app is in foreground, it is queued instead, and the
 * whole queue is shown when setFrontBackState reports a switch to background. Tapped-notification
 * intents are parsed into a "type|value|attach_info" string, stored for getClickNoticeMsg and
 * pushed to Unity through CallUnityHelper. The flags, context, queue and click string all live in
 * the one instance returned by Instance.
 */
package com.je.sdks.getui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.je.natives.CallUnityHelper;
import com.unity3d.player.UnityGameActivity;

import java.util.ArrayList;
import java.util.List;

public class GetuiEventManager  {

    private static final String TAG = "Unity";

    private static GetuiEventManager instance;

    /**
     * Set by setFrontBackState; onReceiveTransmissionMsg also clears it when isRun finds no task
     * of this app.
     */
    private boolean mIsForeground = false;

    private boolean mCIDIsOnline = false;

    /**
     * Assigned by initContext; every SDK, notification and isRun call in this class that takes no
     * Context argument uses it.
     */
    private Context mContext;

    /**
     * Holds the most recently parsed message, or null after a payload that failed to parse.
     */
    private GetuiRetMessage mGetuiRetMsg = new GetuiRetMessage();

    /**
     * Last tap result from parseClickNotificationIntent, empty when the tap carried no type or
     * value; onDestroy resets it.
     */
    private String mClickNoticeMsg = "";

    /**
     * Holds messages that arrived while in foreground. It is emptied only on a switch to
     * background or in onDestroy.
     */
    private List<GetuiRetMessage> mGetuiRetMsgList = new ArrayList<GetuiRetMessage>();

    /**
     * Creates the instance lazily on the first call; the service, the receiver and every other
     * caller then share its state.
     */
    public static GetuiEventManager Instance() {
        if (instance == null)
            instance = new GetuiEventManager();
        return instance;
    }

    public boolean getCIDIsOnline()
    {
        return mCIDIsOnline;
    }

    public void initSdk(Context context)
    {
        // Initializes the SDK with the given Context; the client id read right after is only
        // logged.
        PushManager.getInstance().initialize(context);
        String cid = PushManager.getInstance().getClientid(context);
        Log.d(TAG , " PushManager cid : " + cid);
    }

    public void initContext(Context context)
    {
        mContext = context;
        Log.d(TAG , " initContext : ");
    }

    public void onDestroy()
    {
        mGetuiRetMsgList.clear();
        mClickNoticeMsg = "";
    }

    public void checkNotificationEnabled()
    {
        GetuiNotificationUtils.checkNotificationEnabled(mContext);
    }

    public String getClickNoticeMsg() { return mClickNoticeMsg; }

    // ====================== 设置状态 begin =========================

    // 前后台切换状态监听
    public void setFrontBackState(boolean isForeground)
    {
        mIsForeground = isForeground;
        Log.d(TAG , String.format("是否是前台 isForeground = %b" , mIsForeground));

        // Every queued message is shown as a notification in arrival order, then the queue is
        // emptied so a later switch to background does not show them again. A switch to foreground
        // changes only the flag.
        if(!mIsForeground) {

            // 切换到后台，显示队列中所有通知
            if(mGetuiRetMsgList.size() != 0) {

                for (int i = 0; i < mGetuiRetMsgList.size(); i++) {

                    GetuiRetMessage ret = mGetuiRetMsgList.get(i);
                    Log.d(TAG , String.format("刷新前后台状态 显示通知 index :%d " , i));

                    // 后台显示通知
                    GetuiNotificationUtils.showMessageNotify(mContext, ret.getTitle(), ret.getMessage(), ret.getType(), ret.getValue(), ret.getAttach_info());
                }
            }

            // 显示后清空列表
            mGetuiRetMsgList.clear();
        }
    }

    // 收到个推服务器在线通知
    public void setCIDState(boolean isOnline)
    {
        mCIDIsOnline = isOnline;
        Log.d(TAG , "setCIDState  cid 离线上线通知 -> " + (mCIDIsOnline ? "online" : "offline"));
    }


    // ======================= 设置状态 end =========================


    // 绑定用户编号
    public void bindAlias(Activity context , final String userId)
    {
        // A null or empty user id is ignored, with no SDK call and no log.
        if (!TextUtils.isEmpty(userId)) {
            PushManager.getInstance().bindAlias(context, userId);
            Log.d(TAG , "bind alias = " + userId);
        }

    }

    // 解绑定用户编号
    public void unBindAlias(Activity context , final String userId)
    {
        // Same guard as bindAlias; the false argument is handed to the SDK's unBindAlias
        // unchanged.
        if (!TextUtils.isEmpty(userId)) {
            PushManager.getInstance().unBindAlias(context, userId, false);
            Log.d(TAG , "unbind alias = " + userId);
        }
    }

    // 打开推送
    public void turnOnPush()
    {
        PushManager.getInstance().turnOnPush(mContext);
    }

    // 关闭推送
    public void turnOffPush() {
        PushManager.getInstance().turnOffPush(mContext);
    }

    // 获取推送状态
    public boolean isPushTurnedOn() {
        return PushManager.getInstance().isPushTurnedOn(mContext);
    }

    // 系统消息通知
    public void onReceiveTransmissionMsg(String message , String taskId , String messageId) {

        // A null or empty payload stops here, including the empty string the service passes for a
        // null payload.
        if(TextUtils.isEmpty(message)){
            Log.d(TAG , "ParseReceiveMessage playload = null ");
            return ;
        }

        Gson gson = new Gson();

        // The message must be JSON matching GetuiRetMessage; anything else, or only whitespace
        // (null from Gson), is dropped like an empty one. Each call yields a new object, so
        // messages already queued are not overwritten by later ones.
        try {
            mGetuiRetMsg = gson.fromJson(message.trim(), GetuiRetMessage.class);
        } catch (JsonSyntaxException e) {
            mGetuiRetMsg = null;
        }
        if (mGetuiRetMsg == null) {
            Log.d(TAG , "ParseReceiveMessage playload is no message: " + message);
            return ;
        }
        // The ids come from the SDK callback rather than from the JSON text.
        mGetuiRetMsg.setTaskId(taskId);
        mGetuiRetMsg.setMessageId(messageId);

        // 是否在运行
        boolean isRun = isRun(mContext);
        // Logs the state before the reset that follows. When isRun is false while the flag still
        // says foreground, the flag is cleared, so this message and later ones are shown as
        // notifications instead of queued until setFrontBackState sets it again.
        Log.d(TAG , String.format("ParseReceiveMessage isRun:%b isForeground:%b  mCIDIsOnline:%b " +
                "taskid:%s messageid:%s playload:%s " ,isRun , mIsForeground , mCIDIsOnline , taskId , messageId , message));

        // 应用被彻底关闭
        if(!isRun && mIsForeground)
            mIsForeground = false;

        // 在后台显示通知
        if(!mIsForeground) {
            // Example: flag true and isRun false; the flag becomes false and this branch shows the
            // message immediately.
            Log.d(TAG , "ParseReceiveMessage 当前应用在后台，显示通知. ");
            // 后台显示通知
            GetuiNotificationUtils.showMessageNotify(mContext , mGetuiRetMsg.getTitle() , mGetuiRetMsg.getMessage() , mGetuiRetMsg.getType() , mGetuiRetMsg.getValue() , mGetuiRetMsg.getAttach_info());
        }
        // 前台加入队列
        else {
            // In foreground, a message without a title is neither queued nor shown. Example:
            // foreground, running, title "": the call ends having changed only mGetuiRetMsg.
            if(!TextUtils.isEmpty(mGetuiRetMsg.getTitle())) {
                Log.d(TAG , "ParseReceiveMessage 当前应用在前台，添加通知到队列. ");
                mGetuiRetMsgList.add(mGetuiRetMsg);
            }
        }
    }

    // 解析点击通知后Intent
    public void parseClickNotificationIntent(Intent intent)
    {
        // A null intent leaves mClickNoticeMsg unchanged and sends nothing to Unity.
        if(intent == null)
        {
            Log.d(TAG , "========  解析 Intent activity = null ");
            return ;
        }

        String action = intent.getAction();

        String type = intent.getType();

        // 获取 Bundle
        String payload_url = "";
        String payload_type = "";
        String payload_value = "";
        String attach_info = "";
        // Missing keys give null from getString, which TextUtils.isEmpty below treats as empty.
        Bundle bundle = intent.getBundleExtra("data");
        if(bundle != null)
        {
            payload_url = bundle.getString("url");
            payload_type = bundle.getString("type");
            payload_value = bundle.getString("value");
            attach_info = bundle.getString("attach_info");
        } else {
            Log.d(TAG , "========  解析 Intent  Bundle = null ");
        }

        // Determine how the content should be shaped:
        String extraText = "";
        // action must be non-null here; GetuiNotificationReceiver checks that before calling.
        if (action.equals(Intent.ACTION_VIEW) && type != null) {
            if (type.equals("text/plain")) {
                // Shape text
                extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else {
                // Unknown MIME type!
                Log.d(TAG , "Unknown MIME type");
            }
        }

        // 解析 Uri 中的跳转参数
        String uri_path_info = "";
        Uri data = intent.getData();
        if (data != null){

            // Both query parameters must be present; for example, jumpType=2 and jumpValue=9 give
            // "2_9".
            if(data.getQueryParameter("jumpType") != null && data.getQueryParameter("jumpValue") != null){
                uri_path_info = data.getQueryParameter("jumpType") + "_" + data.getQueryParameter("jumpValue");
            }
            Log.d(TAG , "========  解析 Intent uri_path_info = " + String.format("getScheme:%s  getHost:%s  getPath:%s" ,data.getScheme() , data.getHost() , data.getPath()));
        }

        // 调试信息
        Log.d(TAG , "========  解析 Intent " + String.format("\naction:%s \ntype:%s \nextraText:%s \nuriInfo:%s \npayload_type:%s \npayload_value:%s \nattach_info:%s" ,
                action , type  , extraText , uri_path_info , payload_type , payload_value , attach_info));

        // 拼装 payload 消息
        if(TextUtils.isEmpty(payload_type) || TextUtils.isEmpty(payload_value))
        {
            // The empty string is still sent to Unity, so a tap without type or value also clears
            // any earlier click result.
            mClickNoticeMsg = "";
        } else {
            // attach_info is not checked, so a missing one is formatted as "null". Example: type
            // "shop", value "7" and attach_info "x" give "shop|7|x".
            mClickNoticeMsg = String.format("%s|%s|%s" , payload_type , payload_value, attach_info);
        }

        // 回调Unity内部处理
        CallUnityHelper.getInstance().CallBack("GetuiNotificationClickResult" , mClickNoticeMsg);
    }

    public void checkDebug()
    {
    }

    // 启动程序
    public void startApp(Context context)
    {
        Intent intent = new Intent(context, UnityGameActivity.class);
        // The caller may pass a non-Activity Context, such as the receiver's, and Android rejects
        // startActivity from one unless FLAG_ACTIVITY_NEW_TASK is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void bindService()
    {

    }

    // 检查包名是否在运行
    public boolean isRun(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and counts the app as running when any task's top or base
        // activity belongs to this package; with no match, or an empty list, it returns false.
        List <ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(100);

        String myPkgName = context.getPackageName();

        boolean isAppRunning = false;
        for(ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.topActivity.getPackageName().equals(myPkgName) || taskInfo.baseActivity.getPackageName().equals(myPkgName)) {
                isAppRunning = true;
                break;
            }
        }
        Log.i(TAG, String.format("=========== 程序 %s isAppRunning %b" , myPkgName , isAppRunning));
        return isAppRunning;
    }
}
