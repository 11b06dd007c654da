/*
 * Connects the Unity game to Google Sign-In and Play Games; init_sdk builds the sign-in client,
 * asking for an ID token, the games-lite scope and email, and has to run before any other method.
 * Silent sign-in hands its account straight to onConnected, while picker results come back through
 * onActivityResult and handleSignInResult. onConnected builds the achievements, leaderboards,
 * events and games clients for that account. Results go back to Unity through CallUnityHelper as
 * JSON under "ToGoogleSignInResult", and sign-out as an empty "ToGoogleSignOutResult".
 * onDisconnected clears the clients, and the achievement, leaderboard and event calls return early
 * while theirs is null.
 */
package com.je.sdks.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.je.natives.CallUnityHelper;
import com.je.sdks.SdkConstants;
import com.unity3d.player.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleManager {

    private Activity mActivity;

    /**
     * Set only by init_sdk and dereferenced without a null check by every sign-in and sign-out
     * path.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private EventsClient mEventsClient;
    /**
     * Package-private; when set, show_achievement_popups anchors Play Games popups through it.
     */
    GamesClient mGamesClient;

    /**
     * Display name from the most recent onConnected; onDisconnected leaves it unchanged, so it can
     * outlive the clients.
     */
    private String mUserDisplayName ="";
    private String mGameDisplayName ="";
    private static GoogleManager instance;

    public static GoogleManager Instance() {
        if(instance == null) {
            instance = new GoogleManager();
        }
        return instance;
    }

    public void init_sdk(Activity activity){
        mActivity = activity;
        //init google sdk
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mActivity.getString(R.string.google_store_server_client_id))
                .requestScopes(Games.SCOPE_GAMES_LITE)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    public void to_google_signInSilently(){
            signInSilently();
    }

    /**
     * getLastSignedInAccount reads the locally cached account. With one cached, sign-out is
     * requested but not awaited and the picker opens under RC_GET_TOKEN, and the sign-out callback
     * later also sends ToGoogleSignOutResult. Without one, signIn opens the picker under
     * RC_SIGN_IN. Both codes lead to handleSignInResult in onActivityResult.
     */
    public void to_google_SignIn(){

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if(account != null){
            //已经登陆了----
            signOut();
            logD("==== login_btn account != null  getIdToken");
            getIdToken();
        }else {
            logD("==== login_btn account = null  signIn");
            signIn();
        }
    }

    public void to_google_SignOut(){
        signOut();
    }

    public String getUserDisplayName(){
        return mUserDisplayName;
    }

    public String getGameDisplayName(){
        return mGameDisplayName;
    }

    //unlock achievement
   public void  unlock_achievement(String id){
       // Requires both a cached account and a client from onConnected; the unlock is
       // fire-and-forget, and popups are then re-anchored to the content view.
       if (!isSignedIn()) {
           return;
       }
       if(mAchievementsClient == null){
           logD("unlock_achievement is null. unlock id : "+id);
           return;
       }
       logD("~~~~~~~~~~ pushAccomplishments unlock : "+id);
       mAchievementsClient.unlock(id);
       show_achievement_popups();
   }

    //increment achievement
    public void increment_achievement(String id,int steps){
        // Same guards as unlock_achievement; steps are passed unchanged to the SDK's increment.
        if (!isSignedIn()) {
            return;
        }
        if(mAchievementsClient == null){
            logD("increment_achievement is null. unlock id : "+id+" steps: "+steps);
            return;
        }
        logD("~~~~~~~~~~ increment_achievement unlock : "+id);
        mAchievementsClient.increment(id, steps);
        show_achievement_popups();
    }

    //submit_score to leaderboards
    public void submit_score_leaderboards(String id,long score){
        // Guarded like the achievement calls, and also re-anchors popups after queueing the score.
        if (!isSignedIn()) {
            return;
        }
        if(mLeaderboardsClient == null){
            logD("submit_score_leaderboards is null.  id : "+id+" score: "+score);
            return;
        }
        logD("~~~~~~~~~~ submit_score_leaderboards unlock : "+id);
        mLeaderboardsClient.submitScore(id, score);
        show_achievement_popups();
    }

    //events increment
    public void events_increment(String eventsID,int num){
        // Checks only the events client, not the cached account, so it proceeds whenever
        // onConnected built a client that onDisconnected has not cleared.
        if (mEventsClient == null) {
            logD("events_increment is null.  id : "+eventsID+" amount: "+num);
            return;
        }
        mEventsClient.increment(eventsID, num);
    }

    public void onShowAchievementsRequested() {
        if (!isSignedIn()) {
            logD("onShowAchievementsRequested called, but was not signed in!");
            return;
        }
        if(mAchievementsClient == null){
            logD("onShowAchievementsRequested mAchievementsClient is null.");
            return;
        }
        logD("~~~~~~~~~~ onShowAchievementsRequested : ");
        // The SDK returns the screen's intent asynchronously; success starts it for result with
        // RC_UNUSED, and failure is only logged through handleException.
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, mActivity.getString(R.string.achievements_exception));
                    }
                });
    }

    //onShowLeaderboardsRequested
    public void onShowLeaderboardsRequested() {
        if (!isSignedIn()) {
            logD("onShowLeaderboardsRequested called, but was not signed in!");
            return;
        }
        if(mLeaderboardsClient == null){
            logD("onShowLeaderboardsRequested mLeaderboardsClient is null.");
            return;
        }
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, mActivity.getString(R.string.leaderboards_exception));
                    }
                });
    }

    public void onShowFriendsButtonClicked() {
        if (!isSignedIn()) {
            logD("onShowFriendsButtonClicked called, but was not signed in!");
            return;
        }
    }

    /**
     * The host activity must forward its results here. RC_SIGN_IN and RC_GET_TOKEN share
     * handleSignInResult; RC_GET_AUTH_CODE calls updateUI directly, so it reports the user without
     * building the games clients. Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            logD(String.format("============= onActivityResult  RC_SIGN_IN resultCode: %d =============", resultCode));
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else if (requestCode == RC_GET_TOKEN) {
            logD("============= onActivityResult  RC_GET_TOKEN =============");
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else if (requestCode == RC_GET_AUTH_CODE) {
            logD("============= onActivityResult  RC_GET_AUTH_CODE =============");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                account.getServerAuthCode();
                updateUI(account);
            } catch (ApiException e) {
                logD("Sign-in failed " + e);
                updateUI(null);
            }
        }
    }

    //private signin
    private void signIn() {
        // Sign-out is not awaited, so the picker may open before it completes, and its callback
        // sends ToGoogleSignOutResult as well.
        logD("============= signIn =============");
        signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void getAuthCode() {
        logD("============= getAuthCode =============");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * The completion listener runs on success or failure; updateUI(null) sends nothing, so Unity
     * only sees the sign-out callback. Passing mActivity scopes the listener to that activity, so
     * it is dropped if the activity stops before completion.
     */
    private void signOut() {
        logD("============= signOut =============");
        mGoogleSignInClient.signOut().addOnCompleteListener(mActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        logD("============= signOut updateUI =============");
                        updateUI(null);
                        CallUnityHelper.getInstance().CallBack("ToGoogleSignOutResult","");
                    }
                });
    }

    private void revokeAccess() {
        logD("============= revokeAccess  =============");
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(mActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    private void getAccount() {
        logD("============= getAccount  =============");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        updateUI(account);
    }

    private void getIdToken() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_GET_TOKEN);
    }

    private void refreshIdToken() {
        // Attempt to silently refresh the GoogleSignInAccount.
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(mActivity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        handleSignInResult(task);
                    }
                });
    }


    /**
     * Only logs when the configured ID, ignoring surrounding whitespace, does not end with the
     * suffix; nothing is thrown.
     */
    private void validateServerClientID() {
        String serverClientId = mActivity.getString(R.string.google_store_server_client_id);
        String suffix = ".apps.googleusercontent.com";
        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;

            logD(message);
        }
    }

    /**
     * Try to sign in the current user without showing any UI
     */
    private void signInSilently() {
        logD( "signInSilently()");
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(mActivity,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                // Success hands the account to onConnected; failure clears the
                                // clients and sends nothing to Unity.
                                if (task.isSuccessful()) {
                                    logD("signInSilently(): success");
                                    onConnected(task.getResult());
                                } else {
                                    logD("signInSilently(): failure"+task.getException());
                                    onDisconnected();
                                }
                            }
                        });
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {

        // A null account leaves the existing clients and the display name as they were.
        if(googleSignInAccount==null){
            return;
        }

        // Only logged: the clients are built below whether or not the games-lite scope was
        // granted.
        if (GoogleSignIn.hasPermissions(
                googleSignInAccount,
                Games.SCOPE_GAMES_LITE)) {
            logD("==== onConnected  hasPermissions");
        } else {
            logD("==== onConnected not ======== hasPermissions");
        }

        String idToken = googleSignInAccount.getIdToken();

        // All four clients are bound to this account and mActivity, replacing any from an earlier
        // connection.
        mAchievementsClient = Games.getAchievementsClient(mActivity, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(mActivity, googleSignInAccount);

        mEventsClient = Games.getEventsClient(mActivity, googleSignInAccount);
        mGamesClient  = Games.getGamesClient(mActivity, googleSignInAccount);

        mUserDisplayName = googleSignInAccount.getDisplayName();

        logD("===== onConnected : AchievementsClient");

         // updateUI sends the success JSON to Unity before the popups are anchored.
         updateUI(googleSignInAccount);
         show_achievement_popups();
    }

    private void onDisconnected() {
        logD( "onDisconnected()");

        // After this, the guarded achievement, leaderboard and event calls return early until the
        // next onConnected.
        mGamesClient = null;
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mEventsClient = null;
        mPlayersClient = null;
    }

    /**
     * Status stays 0 for anything other than an ApiException; the formatted resource string
     * receives details, status and the exception, and is only logged.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = mActivity.getString(R.string.status_exception_error, details, status, e);

        logD(message);
    }

    private void loadAndPrintEvents() {
        mEventsClient.load(true)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<EventBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<EventBuffer> eventBufferAnnotatedData) {
                        EventBuffer eventBuffer = eventBufferAnnotatedData.get();
                        int count = 0;

                        if (eventBuffer != null) {
                            count = eventBuffer.getCount();
                        }

                        logD( "number of events: " + count);

                        for (int i = 0; i < count; i++) {
                            Event event = eventBuffer.get(i);
                            logD( "event: " + event.getName() + " -> " + event.getValue());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, mActivity.getString(R.string.achievements_exception));
                    }
                });
    }

    /**
     * Checks only the cached last account, not the clients, so it can still return true after a
     * failed silent sign-in; callers therefore also test their client for null.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }


    private void checkForUpdates() {
    }

    /**
     * Needs mGamesClient from onConnected; popups are drawn over the activity's content view at
     * top centre.
     */
    private void show_achievement_popups(){
        if(mGamesClient != null)
        {
            logD("show_achievement_popups is popus ");
            mGamesClient.setViewForPopups(mActivity.findViewById(android.R.id.content));
            mGamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }else {
            logD("show_achievement_popups is null");
        }
    }

    /**
     * getResult(ApiException.class) rethrows a failed task as ApiException. A non-zero status goes
     * to Unity as error JSON; for example, status 7 gives error "7", errmsg "sigin in failed" and
     * empty user fields. Status 0 goes to updateUI(null), which sends nothing. Either way the
     * clients are cleared.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            onConnected(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            int errorStatusCode = e.getStatusCode();
            logD("======== handleSignInResult signInResult:failed code=" + errorStatusCode);
            if(errorStatusCode!=0){
                String errorUserInfo = getErrorUserInfo(Integer.toString(errorStatusCode),"sigin in failed");
                logD("errmsg:" + errorUserInfo);
                CallUnityHelper.getInstance().CallBack("ToGoogleSignInResult", errorUserInfo);
            }else {
                updateUI(null);
            }
            String errmsg  = e.getMessage();

            if(errmsg != null && !errmsg.isEmpty()){

            }else {
                errmsg  = mActivity.getString(R.string.signin_other_error);
            }
            onDisconnected();
        }
    }

    /**
     * Only a non-null account produces a callback. userName is "given family" through %s, so a
     * missing part prints as null; for example, given name "Ana" with no family name gives "Ana
     * null". Only userName, the account id and the ID token are sent.
     */
    private void updateUI(GoogleSignInAccount user) {

        if (user != null) {

            String name = user.getDisplayName();

            String userName = String.format("%s %s",user.getGivenName(),user.getFamilyName());

            String email = user.getEmail();
            String personId = user.getId();
            Uri personPhoto = user.getPhotoUrl();
            String personIdToken = user.getIdToken();

            if (user!=null) {
                String callBackDatas = getUserInfo(userName, personId,personIdToken);
                CallUnityHelper.getInstance().CallBack("ToGoogleSignInResult", callBackDatas);
            }
        }
    }

    /**
     * Because the return sits in finally, the JSON built so far is returned even if a put throws,
     * and callBackData's earlier values are overwritten. Success gives error "0" and errmsg
     * "sucess".
     */
    private String getUserInfo(String userName, String personId,String personIdToken){
        JSONObject objectData = new JSONObject();
        String callBackData = "";
        try {
            objectData.put("error", "0");
            objectData.put("errmsg", "sucess");
            objectData.put("userName",userName);
            objectData.put("personId",personId);
            objectData.put("idToken",personIdToken);

            callBackData = objectData.toString();
        } catch (JSONException e) {
            logD("JSONException : " + e.toString());
        } finally {
            callBackData = objectData.toString();
            return callBackData;
        }
    }

    /**
     * Same five keys as getUserInfo, with the user fields empty and error carrying the status code
     * as text.
     */
    private String getErrorUserInfo(String errorCode, String errmsg){
        JSONObject objectData = new JSONObject();
        String callBackData = "";
        try {
            objectData.put("error", errorCode);
            objectData.put("errmsg", errmsg);
            objectData.put("userName","");
            objectData.put("personId","");
            objectData.put("idToken","");

            callBackData = objectData.toString();
        } catch (JSONException e) {
            logD("JSONException : " + e.toString());
        } finally {
            callBackData = objectData.toString();
            return callBackData;
        }
    }

    private void ToastTips(String message){
        if(message == null || message == ""){return;}
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        logD(message);
    }

    /**
     * Every log line of this class goes under SdkConstants.TAG_GOOGLE.
     */
    private void logD(String message){
        Log.d(SdkConstants.TAG_GOOGLE,message);
    }

    /**
     * Values come from SdkConstants; onActivityResult tells the flows apart only by these codes,
     * so they have to differ from each other and from other request codes the host activity
     * forwards here.
     */
    private static final int RC_SIGN_IN = SdkConstants.GOOGLE_RC_SIGN_IN;

    private static final int RC_GET_TOKEN = SdkConstants.GOOGLE_RC_GET_TOKEN;

    private static final int RC_GET_AUTH_CODE = SdkConstants.GOOGLE_RC_GET_AUTH_CODE;

    private static final int RC_UNUSED = SdkConstants.GOOGLE_RC_UNUSED;


}
