/*
 * Keeps a small queue of preloaded interstitial ads for a Unity game, plays one on request, and
 * sends step reports and success results to Unity. init_sdk stores the activity and ad unit id and
 * starts the SDK. Once the SDK is ready, clearing the cache triggers the first loads, and a
 * one-hour countdown clears and reloads the cache again. Two counters, loaded and loading, are the
 * shared state: CheckNeedLoadInterstitialAds starts a load while their sum is below maxLoadCount,
 * and each load, show and failure callback calls it again. init_sdk must run first, since every
 * load uses the stored activity and ad unit id.
 */
package com.je.sdks.adsmob;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.unity3d.player.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MobileInterstitialAdsManager
{
    private static final String TAG = "Unity [MobileAds]";

    private Activity mActivity;
    /**
     * Created lazily by Instance on its first call; every later call returns the same object.
     */
    private static MobileInterstitialAdsManager instance;
    private String AD_UNIT_ID;
    private final int maxLoadCount =   2; // The maximum number of load
    /**
     * Loaded ads in arrival order, so poll hands out the oldest one first.
     */
    private Queue<InterstitialAd> mInterstitialAd =  new LinkedList<>();

    private int mInterAdLoadingCount   =   0; //The number of loading.
    private int mInterAdLoadedCount   =   0; //The number of load success.
    /**
     * Code of the last failed load, or -1 while no failure is recorded since the latest load
     * started.
     */
    private int mInterAdLoadCode   =   -1;
    /**
     * Set to "message|code" when a load fails, and cleared to empty when each new load starts.
     */
    private String mInterAdLoadMsg =   "";

    /**
     * 60 * 1000 * 60 = 3,600,000 ms, which is one hour. It is used both as the total time and as
     * the tick interval, so only onFinish does any work.
     */
    private final long period = 60 *1000*60;
    private CountDownTimer clearAdsTimer;

    /**
     * 60 * 1000 = 60,000 ms: the wait after a failed load before the next one, so a lasting
     * failure (no fill, no network) does not repeat requests without pause.
     */
    private final long retryDelay = 60 * 1000;

    public static MobileInterstitialAdsManager Instance() {
        if (instance == null) {
            instance = new MobileInterstitialAdsManager();
        }
        return instance;
    }

    public MobileInterstitialAdsManager() {

    }

    public void init_sdk(Activity mainActivity) {
        logAdsInfo("=========== [MobileAdsManager] init_sdk ");

        mActivity = mainActivity;
        // The ad unit id comes from a string resource, so each build can point at its own unit.
        AD_UNIT_ID = mActivity.getString(R.string.google_mobile_ads_unit_id);

        //------- Step report 1: SDK initialization called
        ReportAdsStep("1");
        MobileAds.initialize(mainActivity,
            new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    logAdsInfo("=========== [MobileAdsManager] initialize onInitializationComplete AD_UNIT_ID :" + AD_UNIT_ID);

                    //------- Step report 2: SDK initialization complete
                    ReportAdsStep("2");

                    // clearAdsCache ends in CheckNeedLoadInterstitialAds, so this starts the first
                    // loads only after the SDK reports it is ready.
                    clearAdsCache();
                }
            }
        );

        // The timer starts right after initialize is called, without waiting for the completion
        // callback.
        startClearCountDownTimer();
    }

    private void startClearCountDownTimer() {
        // Cancelling the earlier timer keeps a single timer when init_sdk is called again.
        if (clearAdsTimer != null) {
            clearAdsTimer.cancel();
        }
        clearAdsTimer = new CountDownTimer(period, period) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // After one hour, drops the queued ads and loads fresh ones. The timer is not
                // restarted here.
                clearAdsCache();
            }
        };
        clearAdsTimer.start();
    }

    /**
     * Empties the queue and zeroes both counters, then refills up to maxLoadCount.
     */
    private void clearAdsCache() {
        mInterstitialAd.clear();
        mInterAdLoadingCount   =   0;
        mInterAdLoadedCount   =   0;
        CheckNeedLoadInterstitialAds();
    }

    public boolean isInterstitialAdsLoadSuccess() {
        // Ready means at least one ad is counted as loaded. The queue is not inspected.
        boolean success = mInterAdLoadedCount > 0;
        logAdsInfo(String.format("=========== [MobileAdsManager] isInterstitialAdsLoadSuccess: %b", success));
        return success;
    }

    private void CheckNeedLoadInterstitialAds() {
        logAdsInfo(String.format("=========== [MobileAdsManager] CheckNeedLoadInterstitialAds: %d, mIsLoading: %d", mInterAdLoadedCount, mInterAdLoadingCount));
        // Example: 1 loaded + 1 loading = 2 starts nothing; 1 + 0 = 1 starts one more. Each load
        // callback calls this again (a failed one after retryDelay), so the loads chain until the
        // limit is reached.
        if (mInterAdLoadedCount + mInterAdLoadingCount < maxLoadCount) {
            loadInterstitialAd();
        }
    }

    public void mobAds_InterstitialVideo() {
        try {
            logAdsInfo(String.format("=========== [MobileAdsManager] mobAds_InterstitialVideo mInterAdIsLoading: %b  mInterAdLoadMsg: %s", mInterAdLoadingCount, mInterAdLoadMsg));
            // Example: 0 loaded and 1 loading reports a wait; 1 loaded shows an ad; 0 and 0
            // reports the last load message and starts a new load.
            if (mInterAdLoadedCount == 0 && mInterAdLoadingCount > 0) {
                PlayAdsResult(MobileAdsErrorCode.SDK_AD_WAIT_LOAD, "please wiat for loading finish.");
            } else if (mInterAdLoadedCount > 0) {
                //Play
                showInterstitialVideo();
            } else {
                PlayAdsResult(MobileAdsErrorCode.SDK_AD_FAILED_LOAD, mInterAdLoadMsg);
                CheckNeedLoadInterstitialAds();
            }
        } catch (Exception ex) {
            logAdsInfo(String.format("=========== [MobileAdsManager] mobAds_InterstitialVideo: %s", ex.toString()));
            // Any exception is reported as an init error, which PlayAdsResult only logs.
            PlayAdsResult(MobileAdsErrorCode.SDK_INIT_ERROR, "The Interstitial ad wasn't ready yet.");
        }
    }

    private void loadInterstitialAd() {
        // The request counts as loading before the asynchronous call, so a check made before the
        // callback sees it and does not exceed maxLoadCount.
        mInterAdLoadingCount++;
        // Clearing the previous error means a failure message only ever describes the latest load.
        resetInterAdLoadMsg();
        logAdsInfo(String.format("=========== [MobileAdsManager] loadInterstitialAd, mInterAdLoadingSucess: %d, mInterAdIsLoading: %d", mInterAdLoadedCount, mInterAdLoadingCount));
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // A loaded ad moves one unit from loading to loaded, then another load may
                        // start.
                        mInterstitialAd.offer(interstitialAd);
                        mInterAdLoadingCount--;
                        mInterAdLoadedCount++;
                        logAdsInfo(String.format("=========== [MobileAdsManager] loadInterstitialAd onAdLoaded, mInterAdLoadingSucess: %d, mInterAdIsLoading: %d", mInterAdLoadedCount, mInterAdLoadingCount));
                        CheckNeedLoadInterstitialAds();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterAdLoadingCount--;
                        mInterAdLoadCode = loadAdError.getCode();
                        mInterAdLoadMsg = String.format("%s|%d", loadAdError.getMessage(), mInterAdLoadCode);

                        logAdsInfo(String.format("=========== [MobileAdsManager] loadInterstitialAd onAdFailedToLoad : %s code :%d", mInterAdLoadMsg, mInterAdLoadCode));
                        logAdsInfo(String.format("=========== [MobileAdsManager] loadInterstitialAd onAdFailedToLoad, mInterAdLoadingSucess: %d, mInterAdIsLoading: %d", mInterAdLoadedCount, mInterAdLoadingCount));
                        // The retry is posted to the main looper after retryDelay. The failure
                        // message stays set until the next load begins.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> CheckNeedLoadInterstitialAds(), retryDelay);
                    }
                }
        );
    }

    private void showInterstitialVideo() {
        // Takes the oldest queued ad, or null if the queue is empty.
        InterstitialAd interstitialAd = mInterstitialAd.poll();
        // The loaded count is lowered inside this log call's arguments, so dropping the log line
        // would also drop the decrement.
        logAdsInfo(String.format("=========== [MobileAdsManager] showInterstitialVideo, mInterAdLoadingSucess: %d, mInterAdIsLoading: %d", --mInterAdLoadedCount, mInterAdLoadingCount));
        if (interstitialAd == null) {
            logAdsInfo("=========== [MobileAdsManager]  mInterstitialAd == null ,The mInterstitialAd ad wasn't ready yet.");
            PlayAdsResult(MobileAdsErrorCode.SDK_INIT_ERROR, "The mInterstitialAd ad wasn't ready yet.");
            CheckNeedLoadInterstitialAds();
            return;
        }
        // The callbacks are attached before show so that no full-screen event is missed.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent()
            {
                logAdsInfo("=========== [MobileAdsManager] onAdShowedFullScreenContent");
                // The shown ad has already left the queue, so a replacement load can begin while
                // it is on screen.
                CheckNeedLoadInterstitialAds();
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                logAdsInfo(String.format("=========== [MobileAdsManager] onAdFailedToShowFullScreenContent : %s", adError.toString()));
                PlayAdsResult(MobileAdsErrorCode.SDK_AD_FAILED_SHOW, adError.toString());
                CheckNeedLoadInterstitialAds();
            }
            @Override
            public void onAdDismissedFullScreenContent()
            {
                logAdsInfo("=========== [MobileAdsManager] onAdDismissedFullScreenContent");
                // Dismissal is the only path that sends a play result to Unity.
                PlayAdsResult(MobileAdsErrorCode.SUCESS,"sucess");
                CheckNeedLoadInterstitialAds();
            }
        });
        interstitialAd.show(mActivity);
    }

    private void resetInterAdLoadMsg() {
        mInterAdLoadCode   =   -1;
        mInterAdLoadMsg    =   "";
    }

    /************************************************************************
     * Registers the test device and logs whether this device is a test device.
     ***********************************************************************/
    private void checkTestDevice() {
        // The listed id is registered as a test device for all later ad requests.
        final List<String> testDeviceIds = Arrays.asList("74C361B70AC2E8A91CED0C1F18AF995A");
        RequestConfiguration configuration =
            new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        logAdsInfo(String.format("=========== [MobileAdsManager] isTestDevice : %b", new AdRequest.Builder().build().isTestDevice(mActivity.getApplicationContext())));
    }

    private void logAdsInfo(String log) {
        LogHelper.logD(TAG, log);
    }

    /************************************************************************
     * Sends a successful play result to Unity; other codes are only logged.
     ***********************************************************************/
    private void PlayAdsResult(int code, String message) {
        if(code == MobileAdsErrorCode.SUCESS){
            StringBuffer sb = new StringBuffer();
            sb.append(code);
            sb.append("&");
            sb.append(message);
            logAdsInfo(String.format("=========== [MobileAdsManager] Func_MobAds_RewardVideoResult : %s", sb.toString()));

            // Unity receives the code and the message joined by "&", for example the success code
            // followed by "&sucess".
            CallUnityHelper.getInstance().CallBack("MobAds_RewardVideo_Result", sb.toString());
        }else{
            LogHelper.logD(String.format("=========== PlayAdsResult !mAdsLoading code: %d message:%s", code, message));
        }
    }


    /************************************************************************
     * Reports an SDK step to Unity.
     ***********************************************************************/
    private void ReportAdsStep(String step) {
        // Steps "1" (SDK initialize called) and "2" (initialize complete) are sent from init_sdk.
        CallUnityHelper.getInstance().CallBack("MobAds_RewardVideo_StepReport", step);
    }
}
