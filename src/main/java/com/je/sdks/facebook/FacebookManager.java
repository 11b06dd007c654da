/*
 * Connects the Facebook Android SDK to Unity through one shared instance, and passes every result
 * back as a JSON string via CallUnityHelper callbacks. init_sdk must run first: it stores the
 * Activity that sign-in and page opening use, sets up the SDK and creates the CallbackManager. The
 * host must pass activity results to onActivityResult so the SDK can deliver them. Sign-in runs
 * login, then mLoginResultCallback, then an asynchronous /me request, then mGraphRequestCallback.
 * The friends request can take a login first, steered by the mIsFriendsReqLogin flag that these
 * callbacks share.
 */
package com.je.sdks.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.je.natives.CallUnityHelper;
import com.je.sdks.SdkConstants;
import com.unity3d.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    private Activity mActivity;
    private static FacebookManager instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the cached
     * token, callback manager and logger are shared by every caller.
     */
    public static FacebookManager Instance() {
        if (instance == null)
            instance = new FacebookManager();

        return instance;
    }

    private String mAppId;

    /**
     * Set by to_SignIn, getAppFriends and the login success callback. mGraphRequestCallback takes
     * the user id and token from it, not from the Graph response, so it must be set before that
     * response arrives.
     */
    private AccessToken mCurrentAccessToken;
    private Profile mCurrentProfile;

    private static final String PROFILE_PIC_URL = "https://graph.facebook.com/%1$s/picture?type=large";
    private AppEventsLogger mEventLogger;

    /**
     * Null until init_sdk runs; onActivityResult returns early while it is null, so login results
     * that arrive before then are not delivered.
     */
    private CallbackManager mCallbackManager;

    /**
     * The app id from resources is set before sdkInitialize and fullyInitialize. The login
     * callback is then registered on the new CallbackManager, and app events start last.
     */
    public void init_sdk(Activity activity) {
        mActivity = activity;

        mAppId = mActivity.getResources().getString(R.string.facebook_app_id);
        FacebookSdk.setApplicationId(mAppId);
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        FacebookSdk.fullyInitialize();

        //管理登录,分享,应用邀请，app link，或者其他回调
        mCallbackManager = CallbackManager.Factory.create();
        // Sends the LoginManager results that pass through mCallbackManager.onActivityResult to
        // mLoginResultCallback.
        LoginManager.getInstance().registerCallback(mCallbackManager, mLoginResultCallback);

        initAppEvents();
    }

    /*
     * INNER METHODS
     */

    private static final List<String> DEFAULT_SCOPES = Arrays.asList("public_profile", "email", "user_friends","gaming_user_picture");
    /**
     * Every outcome reports to ToFacebookSignInResult, or to FacebookGetAppFriendsResult for a login
     * that getAppFriends started. Failures carry a FacebookErrorCode in "error". Success is
     * reported later, from mGraphRequestCallback.
     */
    private FacebookCallback<LoginResult> mLoginResultCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            try {
                logD("======= [FacebookManager] LoginResult onSuccess =======");

                // Cached before the Graph request, because the asynchronous response handler reads
                // the user id and token from this field.
                mCurrentAccessToken = loginResult.getAccessToken();
                profileTrackerLogin();

                //获取用户基本信息
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), mGraphRequestCallback);
                Bundle parameters = new Bundle();
                // Limits the /me response to these fields; the handler reads name, email and link
                // only if they are present.
                parameters.putString("fields", "id,name,email,link");
                request.setParameters(parameters);
                // Returns at once; the reply comes later in mGraphRequestCallback, so on success
                // nothing is sent to Unity from here.
                request.executeAsync();
            }catch (Exception e){
                // Failure code loginResultRequestError, sent to the sign-in callback as a JSON
                // string from getErrorUserInfo.
                String ermsg = getErrorUserInfo(Integer.toString(FacebookErrorCode.loginResultRequestError),e.toString());
                logD(String.format("LoginResultCallback onSuccess Exception:%s", ermsg));
                CallUnityHelper.getInstance().CallBack("ToFacebookSignInResult",ermsg);
            }
        }
        @Override
        public void onCancel() {
            String ermsg = getErrorUserInfo(Integer.toString(FacebookErrorCode.loginCancel),"onCancel");
            logD(String.format("LoginResultCallback onCancel:%s", ermsg));
            // The flag chooses the receiver, so a cancelled login started by getAppFriends answers
            // the friends caller; clearing it afterwards makes the next plain sign-in report to
            // ToFacebookSignInResult again.
            CallUnityHelper.getInstance().CallBack(mIsFriendsReqLogin ? "FacebookGetAppFriendsResult" : "ToFacebookSignInResult",ermsg);
            mIsFriendsReqLogin = false;
        }
        @Override
        public void onError(FacebookException exception) {
            String ermsg = getErrorUserInfo(Integer.toString(FacebookErrorCode.loginError),exception.toString());
            logD(String.format("LoginResultCallback onError:%s", ermsg));
            CallUnityHelper.getInstance().CallBack(mIsFriendsReqLogin ? "FacebookGetAppFriendsResult" : "ToFacebookSignInResult",ermsg);
            mIsFriendsReqLogin = false;
        }
    };


    /**
     * Set when getAppFriends had to start a login. The next /me response then triggers the friend
     * request instead of a sign-in result; a cancelled or failed login clears it and answers the
     * friends caller.
     */
    private static boolean mIsFriendsReqLogin = false;
    private GraphRequest.GraphJSONObjectCallback mGraphRequestCallback = new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(JSONObject userInfo, GraphResponse response) {

            // On the friends path the user fields are ignored and the new token goes to
            // requestAppFriends. The flag is cleared so that later /me responses count as sign-ins
            // again.
            if(mIsFriendsReqLogin)
            {
                requestAppFriends(mCurrentAccessToken);
                mIsFriendsReqLogin = false;
                return;
            }

            if(mCurrentAccessToken == null)
            {
                //这个错误是 由于mCurrentAccessToken是空值,原因可能有多个
                String ermsg = getErrorUserInfo(Integer.toString(FacebookErrorCode.loginGraphRequestError),"mCurrentAccessToken is null");
                logD(String.format("Login GraphJSONObjectCallback Exception:%s", ermsg));
                CallUnityHelper.getInstance().CallBack("ToFacebookSignInResult",ermsg);
                return ;
            }

            //用户获取其他字段
            String name = "";
            String email = null;
            String picture = null;
            String link = null;

            // Both values come from the cached token, so they are filled even when userInfo is
            // null.
            String userId = mCurrentAccessToken.getUserId();
            String token = mCurrentAccessToken.getToken();

            // userInfo is null when the /me request returned no object; the fields then keep their
            // starting values.
            if (userInfo != null) {
                try {
                    picture = String.format(PROFILE_PIC_URL,userId);

                    //获取email字段
                    if(userInfo.has("email"))
                        email = userInfo.optString("email","");

                    if(userInfo.has("name"))
                        name = userInfo.optString("name","");

                    if(userInfo.has("link"))
                        link = userInfo.optString("link","");
                }catch (Exception e){
                    String ermsg = getErrorUserInfo(Integer.toString(FacebookErrorCode.loginGraphRequestError),e.toString());
                    logD(String.format("Login GraphJSONObjectCallback Exception:%s", ermsg));
                    CallUnityHelper.getInstance().CallBack("ToFacebookSignInResult",ermsg);
                }
            }

            //登录结果
            //这个返回值是传递给调用者的
            String retstring = getUserInfo(name,userId,token);

            logD(String.format("========= [FacebookManager] login success. userInfo send to unity."));
            // Sends the success JSON, for example
            // {"error":"0","errmsg":…,"userName":"Ann","userId":"42","token":…}; only name, id and
            // token are passed on.
            CallUnityHelper.getInstance().CallBack("ToFacebookSignInResult",retstring);
        }
    };

    private void profileTrackerLogin() {
    }

    /*
     * PUBLIC METHODS
     */

    //登录
    public void to_facebook_SignIn(){
        to_SignIn();
    }

    /**
     * Reads the SDK's current token and profile. If an unexpired token exists it logs out first,
     * so each call goes through a new login with DEFAULT_SCOPES.
     */
    private void to_SignIn() {
        // 检查验证
        mCurrentAccessToken = AccessToken.getCurrentAccessToken();
        mCurrentProfile = Profile.getCurrentProfile();

        boolean isLoggedIn = mCurrentAccessToken != null && !mCurrentAccessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
            logD("facebook :isLoggedIn logOut first. ");
        } else {
            logD("=======  to_facebook_SignIn  =======");
        }

        // The outcome arrives later through onActivityResult, then mCallbackManager, then
        // mLoginResultCallback.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, DEFAULT_SCOPES);
    }

    private void logUserLogin(AccessToken info,Profile profile){
        String retstring = "";

        if (info != null) {
            retstring += String.format("token:%s \ngetExpires:%s \nisCurrentAccessTokenActive:%s",
                info.getToken(),
                info.getExpires().toString(),
                AccessToken.isCurrentAccessTokenActive()
            );
        }

        if (profile != null) {
            retstring += String .format("\nfirstName: %s",
                    profile.getFirstName()
            );
        }

        logD(String.format("======= FacebookSdk ======= info: %s", retstring));
    }

    private void to_SignIn_giant(){
        // 检查验证
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
            logD("facebook :isLoggedIn logOut first. ");
        }

        else {
            logD("=======  to_facebook_SignIn  =======");
        }

        LoginManager.getInstance().logInWithReadPermissions(mActivity, DEFAULT_SCOPES);


        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    logD("facebook :loginInner LoginResult success");

                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", loginResult.getAccessToken().getToken());
                    jsonObject.put("openid", loginResult.getAccessToken().getUserId());
                    jsonObject.put("os", "android");

                    try {
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            jsonObject.put("nickname", object.optString("name"));
                                            jsonObject.put("email", object.optString("email"));
                                            jsonObject.put("headimgurl",
                                                    object.getJSONObject("picture").getJSONObject("data").optString("url"));
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            logE("facebook :loginInner GraphRequest Throwable: " + e.toString());
                                        }
                                        logD("facebook :loginInner GraphRequest success: " + jsonObject.toString());
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "picture, name, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        logD("facebook :loginInner Throwable: " + jsonObject.toString());
                    }
                }catch (Exception e){
                    logD("facebook :loginInner exception: " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                logD("facebook :loginInner onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                logD("facebook :loginInner onError " + exception.getMessage());
            }
        });
    }

    //登出
    public void to_facebook_SignOut(){
        // logOut clears the local login state; Unity is told at once with an empty payload.
        LoginManager.getInstance().logOut();
        CallUnityHelper.getInstance().CallBack("ToFacebookSignOutResult", "");
    }

    // 参数格式: 网页地址@@应用地址
    public void to_facebook_OpenPage(String url){
        // Default web and app addresses, used unless the argument supplies both.
        String webPath = "https://www.facebook.com/examplegamepage";

        String appPath = "fb://page/100000000000000";

        String[] params = url.split("@@");
        if(params.length == 2)
        {
            webPath = params[0];
            appPath = params[1];
        }
        try {
            Intent check = new Intent(Intent.ACTION_VIEW , Uri.parse(appPath));
            // Asks the package manager which activities can handle the app URI. An empty list
            // means none can, so the web address opens in a browser instead.
            List results = mActivity.getPackageManager().queryIntentActivities(check,0);

            if(results.isEmpty())
            {
                //没有安装facebook，用浏览器打开facebook官网
                Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPath));
                mActivity.startActivity(fbIntent);

            }else{
                //已经安装facebook
                logD("to_facebook_OpenPage :" + appPath);
                Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPath));
                mActivity.startActivity(fbIntent);

            }
        } catch (Exception e) {
            // Failures to start an activity are only printed; this method sends no callback to
            // Unity.
            e.printStackTrace();
        }

    }

    //解绑
    public void to_facebook_Revoke(){
        // A DELETE on /me/permissions/ with the current token. Whatever the response, the handler
        // logs out and reports the same sign-out result as to_facebook_SignOut.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/",
                null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                //登出
                LoginManager.getInstance().logOut();
                CallUnityHelper.getInstance().CallBack("ToFacebookSignOutResult", "");
            }
        });
        request.executeAsync();
    }


    //记录事件
    public void fbAppEventsLogger(Context context,String eventName){
        // A null context drops the event. The logger is created once from the first context given,
        // unless initAppEvents made one already, and is then reused.
        if (null == context)
            return;
        if (mEventLogger == null) {
            mEventLogger = AppEventsLogger.newLogger(context);
        }

        mEventLogger.logEvent(eventName);
    }

    //获取APP 好友
    public void getAppFriends(){
        mCurrentAccessToken = AccessToken.getCurrentAccessToken();
        // Only null is checked: any cached token is used directly. Otherwise the flag is set
        // before login, so the login's completion continues into requestAppFriends and its
        // failures report to FacebookGetAppFriendsResult.
        if (mCurrentAccessToken != null ){
            requestAppFriends(mCurrentAccessToken);
        } else {
            //未授权
            logD("===== getAppFriends accessToken is null");

            mIsFriendsReqLogin = true;
            to_facebook_SignIn();
        }

    }

    /**
     * The host activity must call this for its results. CallbackManager handles the SDK's own
     * request codes first; the switch below only logs the three SdkConstants codes when the result
     * is RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager == null)
            return;

        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SdkConstants.FACEBOOK_RESULT_PROFILE_ACTIVITY:

                if (resultCode == Activity.RESULT_OK)// If the operation was successful
                {
                    logD(String.format("FACEBOOK_RESULT_PROFILE_ACTIVITY"));
                }

                break;

            case SdkConstants.FACEBOOK_RESULT_POSTS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK)// If the operation was successful
                {
                    logD(String.format("FACEBOOK_RESULT_POSTS_ACTIVITY"));
                }
                break;

            case SdkConstants.FACEBOOK_RESULT_PERMISSIONS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK)// If the operation was successful
                {
                    logD(String.format("FACEBOOK_RESULT_PERMISSIONS_ACTIVITY"));
                }
                break;
            default:
                break;
        }
    }

    //激活应用事件并获取延迟深度链接
    private void initAppEvents(){
        // Reports app activation for app events. The deferred app link lookup runs asynchronously
        // and a result is only logged, and only when it is non-null.
        AppEventsLogger.activateApp(mActivity.getApplication());

        AppLinkData.fetchDeferredAppLinkData(
                mActivity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            logD(String.format("======= fetchDeferredAppLinkData =======%s",
                                    appLinkData));
                        }
                    }
                });

        // 事件记录器
        mEventLogger = AppEventsLogger.newLogger(mActivity);
    }

    /*
     * INNER METHODS
     */

    //获取facebook好友
    private void requestAppFriends(AccessToken accessToken){

        // A friends request for the token's user. Both success and failure report to
        // FacebookGetAppFriendsResult.
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {

                FacebookRequestError error = response.getError();
                // A null array is treated as failure. The error key joins code and subcode as
                // text, so code 100 with subcode 33 gives "10033".
                if(array == null){

                    String errKey = String.format("%s%s",error.getErrorCode(),error.getSubErrorCode());
                    String errMsg = error.getErrorMessage();
                    String ermsg = getErrorUserInfo(errKey,errMsg);
                    logD("requestAppFriends reqFacebookFriends array == null." + "ermsg: " + ermsg);
                    CallUnityHelper.getInstance().CallBack("FacebookGetAppFriendsResult",ermsg);
                }

                else {

                    // The success payload is the list string built by toFriendList.
                    String userList = toFriendList(array);

                    logD("requestAppFriends reqFacebookFriends userList = " + userList);
                    CallUnityHelper.getInstance().CallBack("FacebookGetAppFriendsResult",userList);

                }
            }
        });

        Bundle parameters = new Bundle();
        // Asks for up to 1000 friends in one page, each with picture, so that toFriendList can
        // read picture.data.url.
        parameters.putString("limit", "1000");
        parameters.putString("fields", "id,name,email,picture");

        request.setParameters(parameters);
        request.executeAsync();
    }

    //提取好友的 id、名字和头像，遇到错误时停止
    private String toFriendList(JSONArray members) {
        // Builds one JSON object string per friend and returns List.toString, so two friends give
        // "[{"id":"1","name":"A","url":"u"}, {…}]". A null input gives "[]". If an entry lacks id,
        // name or picture.data.url, the loop stops and only the friends before it are returned.
        List<String> ret = new ArrayList<String>();
        if (members != null) {
            try {
                for (int i = 0; i < members.length(); i++) {
                    JSONObject object = members.getJSONObject(i);

                    JSONObject picture = object.getJSONObject("picture");
                    JSONObject data    = picture.getJSONObject("data");

                    //循环信息
                    JSONObject item = new JSONObject();
                    item.put("id",object.getString("id"));
                    item.put("name",object.getString("name"));
                    item.put("url", data.getString("url"));

                    ret.add(item.toString());
                }
            } catch (Exception e) {
                logE(e.toString());
            }
        }
        return ret.toString();
    }

    private String getUserInfo(String userName,String userId, String token){

        // "error" set to "0" marks success. The same five keys as in getErrorUserInfo let Unity
        // parse both results the same way.
        JSONObject obj = new JSONObject();

        try {
            obj.put("error",  "0");
            obj.put("errmsg",  "sucess");
            obj.put("userName",  userName);
            obj.put("userId",  userId);
            obj.put("token",  token);

        }catch (JSONException e){
            logD(String.format("JSONException %s:",e.toString()));
        }finally {
            // Returning in finally hands back the object text even if a put throws partway, so
            // callers always get a string.
            return obj.toString();
        }
    }

    /**
     * Builds failure payloads with empty user fields; getErrorUserInfo("190458","onCancel") gives
     * {"error":"190458","errmsg":"onCancel","userName":"","userId":"","token":""}.
     */
    private String getErrorUserInfo(String error,String errmsg){

        JSONObject obj = new JSONObject();

        try {
            obj.put("error",  error);
            obj.put("errmsg",  errmsg);
            obj.put("userName",  "");
            obj.put("userId",  "");
            obj.put("token",  "");
        }catch (JSONException e){
            logD("JSONException : " + e.toString());
        }finally {
            return obj.toString();
        }
    }

    /*
     * COMMONS
     */

    private void logD(String msg) {
        // All of this class's log lines use the SdkConstants.TAG_FACEBOOK tag, so they can be
        // filtered together.
        Log.d(SdkConstants.TAG_FACEBOOK, msg);
    }

    private void logE(String msg) {
        Log.e(SdkConstants.TAG_FACEBOOK, msg);
    }

}
