/*
 * Signs the player in to Google Play Games and requests a server-side auth code, and also offers
 * static achievement helpers. doLogin stores the activity, the callback and the action and
 * callback types, then calls loginInner. loginInner checks whether the player is already
 * authenticated and, if not, prompts with signIn unless GAShareType.IsSilentlyLogin is set. Once
 * the player is authenticated, signInToPlayGames loads the current player into a static field and
 * requests an auth code, sending the code and player fields as JSON. Failures go through
 * callErrorMsg, which builds an error code and a tracking event; cancellations send a cancel
 * message instead. The achievement helpers use the static activity saved by the latest doLogin.
 */
package com.evvenia.gup.sharesdk.gp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.gamessignin.AuthResponse;
import com.google.android.gms.games.gamessignin.AuthScope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MPlatformGPPlay extends MPlatform implements BaseShareHandler
{
    private static final String TAG = "MPlatformGPPlay";

    public static Activity mActivity;

    public static String NAME = "MPlatformGPPlay";

    private static final String CLASSTAG = "MPlatformGPPlay";

    /**
     * Request code for the achievements screen started by achievementShow. handleResult only logs,
     * whatever code arrives.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;

    private boolean isCallSignIn = true;
    /**
     * Holds the "MIsCallSignIn" value last read in signInToPlayGames. A value of "1" asks for no
     * scopes.
     */
    private String callSignInConfig = "";

    /**
     * Static and shared by all instances. It is set from getCurrentPlayer before the auth-code
     * request, so the nested callback can add player fields. It keeps the last player loaded even
     * across later logins.
     */
    private static Player player;
    @Override
    public MPlatform getPlatformType()
    {
        return this;
    }
    @Override
    public int getPlatformId()
    {
        return 31;
    }
    @Override
    public String getVersion()
    {
        return "v2";
    }

    public MPlatformGPPlay()
    {
        super();

        try {
            // Initialization uses the library's activity, not the one passed to doLogin. Catching
            // Throwable lets construction complete if it fails.
            PlayGamesSdk.initialize(IZTLibBase.getInstance().getActivity());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    //活动结果回调
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data)
    {
        try {
            // Only logs; no request code is examined, so activity results never change the login
            // flow.
            GiantSDKLog.getInstance().i(CLASSTAG, "MPlatformGPPlay-DEFAULT_SIGN_IN:handleResult()");
        }
        catch (Exception e) {
            GiantSDKLog.getInstance().i(CLASSTAG, "MPlatformGPPlay:handleResult exception " + e.getMessage());
        }

    }

    @Override
    public void shareInner(Activity activity, GAShareParams shareParams, int platform)
    {
        //do nothing. 平台不支持分享操作
    }
    @Override
    public void shareText(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareVideo(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }



    @Override
    public void shareWebPage(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareImage(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareAudio(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareApp(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void doShare(Activity activity, GAShareParams shareParams, int actionType, MShareSDKCallback callback)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void userInner(Object object)
    {
        //do nothing. 平台不支持获取用户信息
    }

    @Override
    public String getPlatformName()
    {
        return NAME;
    }

    @Override
    public void doLogin(Activity activity, MShareSDKCallback callback)
    {
        GiantSDKLog.getInstance().i(CLASSTAG, "MPlatformGPPlay:doLogin()");

        MPlatformGPPlay.mActivity = activity;
        this.setMarsCallback(callback);
        this.actionType = 33;
        this.mCallbackType = 1;
        this.loginInner(activity);
    }

    @Override
    public void loginInner(Activity activity) {

        // The listeners below capture this activity, and later calls in the flow use that same
        // activity.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // Four outcomes: already authenticated goes straight to loading the player; not
                // authenticated prompts signIn; a cancelled check sends cancel; any other failure
                // reports an error.
                if (task.isSuccessful()) {
                    AuthenticationResult authenticationResult = task.getResult();
                    boolean isAuthenticated = authenticationResult.isAuthenticated();
                    if (isAuthenticated) {
                        // 已经登录，可以直接访问 PlayGames
                        Log.d(TAG, "已登录 Play Games");
                        signInToPlayGames(activity);
                    } else {
                        // 尝试登录
                        Log.d(TAG, "尝试登录..." + GAShareType.IsSilentlyLogin + "--" + task.getException());
                        // With silent login set, no prompt is shown. Because the task succeeded,
                        // getException() returns null here, so callErrorMsg takes its head-only
                        // branch and sends "isAuthenticated error".
                        if(GAShareType.IsSilentlyLogin){
                            callErrorMsg("isAuthenticated error", task.getException());
                            return;
                        }
                        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                            @Override
                            public void onComplete(Task<AuthenticationResult> task) {
                                // Only a successful and authenticated sign-in continues. A
                                // cancelled task, or one that succeeds but leaves the player
                                // unauthenticated, sends cancel. Anything else is a failure.
                                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                                    Log.d(TAG, "登录成功-signIn！");
                                    signInToPlayGames(activity);
                                }
                                else if (task.isCanceled() || task.isSuccessful())
                                {
                                    sendCancelMsg();
                                }
                                else
                                {
                                    Log.w(TAG, "登录失败-signIn: ");
                                    callErrorMsg("signIn error", task.getException());
                                }
                            }
                        });
                    }
                } else if (task.isCanceled()) {
                    sendCancelMsg();
                }
                else
                {
                    // 请求失败
                    Log.w(TAG, "登录状态检查失败: ");
                    callErrorMsg("isAuthenticated error", task.getException());
                }
            }
        });

    }

    private void signInToPlayGames(Activity activity) {
        Log.d(TAG, "signInToPlayGames");
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                try {
                    if (task.isSuccessful()) {
                        Player currentPlayer = task.getResult();
                        // Stored before requesting server access because the nested listener reads
                        // the static field rather than this local.
                        player = currentPlayer;

                        // 获取授权码以进行服务器端集成
                        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
                        String serverClientId = getMarsPlatform("MAppID");
                        // Empty scope list, used when the configuration below is "1".
                        List<AuthScope> noScopes = Arrays.asList();
                        callSignInConfig = getMarsPlatform("MIsCallSignIn");
                        // forceRefreshToken is false. TextUtils.equals tolerates a null config.
                        // With "MIsCallSignIn" = "1" no scopes are requested; with any other
                        // value, including empty, OPEN_ID, EMAIL and PROFILE are requested.
                        gamesSignInClient.requestServerSideAccess(serverClientId, /* forceRefreshToken= */ false,
                                (TextUtils.equals(callSignInConfig, "1") ? noScopes : Arrays.asList(AuthScope.OPEN_ID, AuthScope.EMAIL, AuthScope.PROFILE)))
                                .addOnCompleteListener(new OnCompleteListener<AuthResponse>() {
                                    @Override
                                    public void onComplete(Task<AuthResponse> task) {
                                        try{
                                            if (task.isSuccessful()) {
                                                AuthResponse authResponse = task.getResult();
                                                JSONObject loginData = new JSONObject();
                                                // The player fields are added only when player is
                                                // non-null, and avatarUri falls back to an empty
                                                // string. If a put throws, the partly filled object
                                                // is still sent.
                                                try {
                                                    loginData.put("code", authResponse.getAuthCode());
                                                    if(player != null){
                                                        String playerName = player.getDisplayName();
                                                        String playerId = player.getPlayerId();
                                                        String avatarUri = player.getIconImageUri() != null ? player.getIconImageUri().toString() : "";
                                                        loginData.put("playerId",playerId);
                                                        loginData.put("playerName",playerName);
                                                        loginData.put("avatarUri",avatarUri);
                                                    }
                                                }catch (Exception e){}
                                                // For example
                                                // {"code":"...","playerId":"...","playerName":"...","avatarUri":""}.
                                                sendSuccessMsg(loginData.toString());
                                                Log.d(TAG, "requestServerSideAccess success");
                                                // Success and cancel return early. Only the failure
                                                // branch, or a Throwable caught below, reaches
                                                // callErrorMsg.
                                                return;
                                            }
                                            else if (task.isCanceled()) {
                                                sendCancelMsg();
                                                return;
                                            }
                                            else
                                            {
                                                Log.w(TAG, "登录失败-requestServerSideAccess: ");
                                            }

                                        }catch (Throwable e){
                                            e.printStackTrace();
                                        }

                                        // When this is reached through a caught Throwable on a
                                        // successful task, getException() is null and only the
                                        // head text is reported.
                                        callErrorMsg("requestServerSideAccess error", task.getException());

                                    }
                                });

                        Log.d(TAG, "getCurrentPlayer success");
                        // Returns once the auth-code request is issued; its outcome arrives in the
                        // nested listener, not here.
                        return;
                    } else if (task.isCanceled()) {
                        sendCancelMsg();
                        return;
                    }
                    else
                    {
                        Log.d(TAG, "登录失败-Failed to retrieve player data.");
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }

                callErrorMsg("getCurrentPlayer error", task.getException());

            }
        });
    }

    private void callErrorMsg(String head, Exception exception)
    {
        // The concatenation prints "null" for a missing exception. The guard keeps a logging
        // failure from skipping the report below.
        try{
            Log.e(TAG, "Error in " + head + "|" + exception);
        }catch (Throwable e){
            e.printStackTrace();
        }

        if(exception != null)
        {
            try {
                String msg;
                // Prefers the localized message and falls back to toString when that is null.
                if (exception.getLocalizedMessage() != null)
                {
                    msg = exception.getLocalizedMessage();
                }
                else
                {
                    msg = exception.toString();
                }

                String msgCode = "";
                // For an ApiException the status code becomes the sent detail. For example, status
                // code 4 sends "4" and logs "ApiException4|" followed by the status text, or
                // "unknown" when there is no status.
                if (exception instanceof ApiException)
                {
                    ApiException apiException = (ApiException) exception;
                    msgCode = "" + apiException.getStatusCode();
                    msg = "ApiException" + msgCode + "|" + (apiException.getStatus() != null ? apiException.getStatus() : "unknown");
                }

                // Sends the message text only when no status code was found.
                sendErrorMsg(-2, TextUtils.isEmpty(msgCode) ? msg : msgCode);
                ZTBuriedPoint.clientBuriedPoint8001Now(0, -1, "googleplaylog|" + head + "|" + msg, "31");
                return;
            }catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        // Reached when the exception is null or formatting it threw. It sends the head alone, e.g.
        // "getCurrentPlayer error", and records "googleplaylog|" plus the head with category "31".
        sendErrorMsg(-2, head);
        ZTBuriedPoint.clientBuriedPoint8001Now(0 , -1 , "googleplaylog|" + head , "31");;
    }

    @Override
    public void logout()
    {

    }

    /**
     * Reads "achievementId" from the map; a missing key passes null. It relies on mActivity set by
     * doLogin. Any Throwable is printed and swallowed, so the caller gets no result.
     */
    public static void achievementUnlock(Map<String, String> data) {

        if (data == null) return;

        try {
            String achievementId = data.get("achievementId");
            PlayGames.getAchievementsClient(mActivity).unlock(achievementId);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * "step" goes through Integer.valueOf, so "3" increments by 3. A missing or non-numeric value
     * throws NumberFormatException, which is caught, and no increment is sent.
     */
    public static void achievementIncrement(Map<String, String> data) {

        if (data == null) return;

        try {
            String achievementId = data.get("achievementId");
            String steps = data.get("step");
            PlayGames.getAchievementsClient(mActivity).increment(achievementId, Integer.valueOf(steps));
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * The map is only checked for null; its contents are not used. Only success is listened for,
     * so a failed intent request shows nothing and reports nothing.
     */
    public static void achievementShow(Map<String, String> data) {

        if (data == null) return;

        try {
            PlayGames.getAchievementsClient(mActivity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    // The screen is started on the static activity from the latest doLogin, with
                    // RC_ACHIEVEMENT_UI as the request code.
                    mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }

    }
}
