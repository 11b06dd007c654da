/*
 * Wraps one MAX rewarded ad and forwards its lifecycle to Unity as step codes, plus a result
 * message when a reward is earned. init() binds the ad to the manager's rewarded unit ID,
 * registers this object as listener and starts the first load. Later loads come only from listener
 * callbacks: after a load failure with exponential backoff, and after the ad is hidden or fails to
 * display. retryAttempt counts consecutive load failures and is reset by a successful load or by
 * the 60-second timer, while stopLoadAds marks that the limit was reached.
 */
package com.je.sdks.applovin;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.je.sdks.SdkConstants;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApplovinRewardedAds implements MaxRewardedAdListener {
    private static final String TAG = "Unity [ApplovinRewardedAds]";
    private Activity mActivity;
    private MaxRewardedAd rewardedAd = null;
    private String AD_UNIT_ID;
    /**
     * Set only by init(); checkNeedLoadRewardAds treats false as an init error.
     */
    private boolean isInit = false;
    /**
     * Raised in checkNeedLoadRewardAds once retryAttempt reaches failedRetryLimit, and cleared
     * together with the count; only that method reads it.
     */
    private boolean stopLoadAds = false;
    /**
     * Consecutive load failures: incremented in onAdLoadFailed, reset to 0 by a successful load or
     * clearFailedCount, and used as the backoff exponent.
     */
    private int retryAttempt;
    private final int failedRetryLimit = 6; //最多重试次数
    private final long failedClearPeriod = 60000; //清除失败次数的间隔
    /**
     * At most one timer is pending, because starting a new one cancels the previous one first.
     */
    private CountDownTimer clearFailedTimer;

    /**
     * Cleared before each show and after a result is sent, and set when the reward callback
     * arrives.
     */
    private boolean mSendAdsReward = false;

    /**
     * Order matters: the listener is attached before loadAds so the first load's callbacks arrive
     * here, and the count is cleared first so the backoff starts from 2 seconds.
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        AD_UNIT_ID = ApplovinManager.Instance().getAdsUnitID(ApplovinManager.ADS_TYPE.REWARDED_TYPE);
        rewardedAd = MaxRewardedAd.getInstance(AD_UNIT_ID, activity);
        rewardedAd.setListener(this);

        isInit = true;
        clearFailedCount();
        loadAds();
    }

    /**
     * Reports ADS_NOT_READY only while retryAttempt is 0 or 1, so repeated polling during a run of
     * failures does not flood Unity; the return value is simply whether an ad is loaded.
     */
    public boolean rewardedAdsLoadSuccess() {
        if(rewardedAd == null) {
            logAdsInfo("=========== [ApplovinRewardedAds] mRewardedAds not initialize");
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_NOT_INIT));
            return false;
        }

        if(!rewardedAd.isReady()) {
            logAdsInfo("=========== [ApplovinRewardedAds] RewardedAds not ready ");
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] failedCount:%d",retryAttempt));
            if (retryAttempt <= 1){
                ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_NOT_READY));
            }
        }
        boolean isSuccess = true;
        if(rewardedAd == null || !rewardedAd.isReady()){
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Counts down 60000 ms with 1-second ticks that do nothing; only onFinish matters, resetting
     * the count and lifting stopLoadAds.
     */
    private void startClearFailedTimer(){
        if (clearFailedTimer != null)
            clearFailedTimer.cancel();

        clearFailedTimer = new CountDownTimer(failedClearPeriod, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                clearFailedCount();
            }
        };
        clearFailedTimer.start();
    }

    private void clearFailedCount(){
        retryAttempt = 0;
        stopLoadAds = false;
    }

    /**
     * Starts no load itself. It reports an init error if init() has not run, and once retryAttempt
     * reaches 6 it raises stopLoadAds and starts the 60-second clear timer; later calls return
     * early until that timer fires.
     */
    public void checkNeedLoadRewardAds() {
        if (stopLoadAds) {
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] Stop LoadAds"));
           return;
        }

        if (!isInit) {
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAd not init"));
            // This is a non-success code, so PlayAdsResult only logs it, and Unity learns of the
            // problem through the ADS_NOT_INIT step.
            PlayAdsResult(ApplovinAdsErrorCode.SDK_INIT_ERROR,"The rewarded ad wasn't ready yet.");
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_NOT_INIT));
            return;
        }

        if (retryAttempt >= failedRetryLimit){
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] retryAttempt > failedRetryLimit"));
            stopLoadAds = true;
            startClearFailedTimer();
            return;
        }

        logAdsInfo(String.format("=========== [ApplovinRewardedAds] failedCount:%d",retryAttempt));
    }

    public void showRewardedAds() {
        try {
            // BEFORE_DISPLAY_CHECK and START_DISPLAY_ADS bracket the null check, so Unity can tell
            // at which stage a show attempt stopped.
            ReportAdsStep(String.valueOf(ApplovinAdsStepCode.BEFORE_DISPLAY_CHECK));
            if (rewardedAd == null) {
                logAdsInfo("=========== [ApplovinRewardedAds] RewardedAds not initialize ");
                PlayAdsResult(ApplovinAdsErrorCode.SDK_INIT_ERROR, "The rewarded ad wasn't ready yet.");
                return;
            }

            ReportAdsStep(String.valueOf(ApplovinAdsStepCode.START_DISPLAY_ADS));
            if (rewardedAd.isReady()) {
                mSendAdsReward = false;
                logAdsInfo("=========== [ApplovinRewardedAds] RewardedAds show ");
                rewardedAd.showAd(mActivity);
            }else {
                logAdsInfo("=========== [ApplovinRewardedAds] RewardedAds not ready ");
                PlayAdsResult(ApplovinAdsErrorCode.SDK_AD_FAILED_LOAD, "RewardedAds not ready");
                ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_NOT_READY));
                // Runs the retry-limit check when a show is requested while no ad is loaded.
                checkNeedLoadRewardAds();
            }
        } catch (Exception e) {
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds: %s", e.toString()));
            PlayAdsResult(ApplovinAdsErrorCode.SDK_INIT_ERROR,"The rewarded ad wasn't ready yet.");
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_DISPLAY_EXCEPTION));
        }
    }

    /**
     * Each call reports START_LOAD_ADS before asking the SDK for an ad.
     */
    private void loadAds() {
        if (rewardedAd !=null) {
            ReportAdsStep(String.valueOf(ApplovinAdsStepCode.START_LOAD_ADS));
            rewardedAd.loadAd();
        }else {
            logAdsInfo("=========== [ApplovinRewardedAds] RewardedAds not initialize ");
            PlayAdsResult(ApplovinAdsErrorCode.SDK_INIT_ERROR,"The rewarded ad wasn't ready yet.");
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_NOT_INIT));
        }
    }

    /**
     * Clearing the count also lifts stopLoadAds, so a load that succeeds during the 60-second
     * pause ends the pause early.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds is ready, network name: %s, AdsUnitId: %s", ad.getNetworkName(), ad.getAdUnitId()));

        showLoadedWaterfall(ad,ad.getWaterfall());

        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.ADS_LOAD_SUCCESS));
        retryAttempt = 0;
        clearFailedCount();
    }

    /**
     * Sends two steps: a plain ADS_LOAD_FAIL, then the same code joined with the error code and
     * message by underscores.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds load failed, AdsUnitId: %s, error code: %s, error message: %s",adUnitId,error.getCode(),error.getMessage(),error.getAdLoadFailureInfo()));
        PlayAdsResult(ApplovinAdsErrorCode.SDK_AD_FAILED_LOAD,error.getMessage());

        showLoadedFailWaterfall(error,error.getWaterfall());

        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.ADS_LOAD_FAIL));
        ReportAdsStep(String.format("%s_%s_%s",ApplovinAdsStepCode.ADS_LOAD_FAIL, error.getCode(),error.getMessage()));

        retryAttempt++;
        // Exponential backoff before retrying the load
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(failedRetryLimit, retryAttempt)));
        // Backoff trace: failure 1 waits 2^1 = 2 s, failure 3 waits 8 s, failure 6 waits 64 s, and
        // from the seventh on the exponent stays capped at 6, so every wait is 64 s. The
        // no-argument Handler binds to the calling thread's Looper, so this callback must run on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        }, delayMillis);
    }

    /**
     * The display-failure result is non-success, so Unity only sees the DISPLAY_ADS_FAIL step; a
     * new load then replaces the failed ad.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds display failed, network name: %s, AdsUnitId: %s, error code: %s, error message: %s",ad.getNetworkName(),ad.getAdUnitId(),error.getCode(),error.getMessage()));
        PlayAdsResult(ApplovinAdsErrorCode.SDK_AD_FAILED_SHOW,error.getMessage());

        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.DISPLAY_ADS_FAIL));
        loadAds();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds displayed, network name: %s, AdsUnitId: %s",ad.getNetworkName(),ad.getAdUnitId()));
        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.DISPLAY_ADS_SUCCESS));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds clicked, network name: %s, AdsUnitId: %s",ad.getNetworkName(),ad.getAdUnitId()));
        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.CLICK_ADS));
    }

    /**
     * DISPLAY_ADS_END is sent for every closed ad, whether or not a reward came first.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds hidden, network name: %s, AdsUnitId: %s",ad.getNetworkName(),ad.getAdUnitId()));
        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.DISPLAY_ADS_END));
        // Rewarded ad is hidden. Pre-load the next ad
        loadAds();
    }

    /**
     * The flag is set just before it is tested, so this path sends SUCCESS, and PlayAdsResult then
     * sets the flag back to false. The result goes out before the GOT_REWARD step.
     */
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        mSendAdsReward = true;
        logAdsInfo(String.format("=========== [ApplovinRewardedAds] RewardedAds user rewarded :  %d, label: %s",reward.getAmount(),reward.getLabel()));
        if(mSendAdsReward) {
            PlayAdsResult(ApplovinAdsErrorCode.SUCCESS, "sucess");
        }else{
            PlayAdsResult(ApplovinAdsErrorCode.SDK_VIEW_TIME_SHORT, "view time is too short.");
        }
        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.GOT_REWARD));
    }

    //============================ProcessWaterfall==============================//

    private void  showLoadedWaterfall(MaxAd ad, MaxAdWaterfallInfo adWaterfallInfo){
        // Logs per-network details only while APPLOVIN_SHOW_WATERINFO is on; when no waterfall
        // info is given, it logs the ad's request latency instead.
        if (!SdkConstants.APPLOVIN_SHOW_WATERINFO){
            return;
        }
        if (adWaterfallInfo != null ){
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] Waterfall Name: %s, and Test Name: %s, Waterfall latency was: %s milliseconds",
                    adWaterfallInfo.getName(),adWaterfallInfo.getTestName(),adWaterfallInfo.getLatencyMillis()));

            List<MaxNetworkResponseInfo> adNetworkResponses = adWaterfallInfo.getNetworkResponses();
            for (final MaxNetworkResponseInfo adNetworkResponse : adNetworkResponses)
            {
                String waterfallInfo = "Network -> " + adNetworkResponse.getMediatedNetwork() + "\n"
                        + "...adLoadState: " + adNetworkResponse.getAdLoadState() + "\n"
                        + "...latency: " + adNetworkResponse.getLatencyMillis() + " milliseconds\n"
                        + "...credentials: " + adNetworkResponse.getCredentials() + "\n"
                        + "...error: " + adNetworkResponse.getError();

                if (adNetworkResponse.getError() != null){
                    waterfallInfo += "\n...error: " + adNetworkResponse.getError();
                }
                logAdsInfo(String.format("=========== [ApplovinRewardedAds] onAdLoaded WaterfallInfoStr: %s",waterfallInfo));
            }
        }else if (ad != null){
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] Successful ad load latency was: %s milliseconds",ad.getRequestLatencyMillis()));
        }
    }

    private void  showLoadedFailWaterfall(MaxError error,MaxAdWaterfallInfo adFailWaterfallInfo){
        // Counterpart for failed loads, with the same flag gate and a fallback to the error's
        // request latency.
        if (!SdkConstants.APPLOVIN_SHOW_WATERINFO){
            return;
        }
        if (adFailWaterfallInfo != null){
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] Waterfall Name: %s, and Test Name: %s, Waterfall latency was: %s milliseconds",
                    adFailWaterfallInfo.getName(),adFailWaterfallInfo.getTestName(),adFailWaterfallInfo.getLatencyMillis()));

            List<MaxNetworkResponseInfo> adNetworkResponses = adFailWaterfallInfo.getNetworkResponses();
            for (final MaxNetworkResponseInfo adNetworkResponse : adNetworkResponses)
            {
                String waterfallInfo = "Network -> " + adNetworkResponse.getMediatedNetwork() + "\n"
                        + "...latency: " + adNetworkResponse.getLatencyMillis() + "\n"
                        + "...credentials: " + adNetworkResponse.getCredentials()
                        + " milliseconds\n"
                        + "...error: " + adNetworkResponse.getError() ;
                logAdsInfo(String.format("=========== [ApplovinRewardedAds] onAdLoadFailed WaterfallInfoStr: %s",waterfallInfo));
            }
        }else if (error != null) {
            logAdsInfo(String.format("=========== [ApplovinRewardedAds] Failed ad load latency: %s milliseconds",error.getRequestLatencyMillis()));
        }
    }

    //============================Unity Func==============================//

    private void logAdsInfo(String message) {
        LogHelper.logD(TAG, message);
    }

    /**
     * Only SUCCESS reaches Unity, as the code and message joined by '&', e.g. 0&sucess. Any other
     * code is only logged, so the failure paths inform Unity through their step reports.
     */
    private void PlayAdsResult(int resultCode,String resultMsg)
    {
        if(resultCode != ApplovinAdsErrorCode.SUCCESS){
            LogHelper.logD(String.format("=========== PlayAdsResult !mAdsLoading code: %d message:%s",resultCode,resultMsg));
            return;
        }

        // This name appears only in the log line; the Unity callback uses its own name.
        String keyword ="Func_Applovin_RewardVideoResult";
        StringBuffer value = new StringBuffer();
        value.append(resultCode);
        value.append("&");
        value.append(resultMsg);

        logAdsInfo(String.format("=========== [ApplovinRewardedAds] %s : %s",keyword,value.toString()));
        CallUnityHelper.getInstance().CallBack("Applovin_RewardVideo_Result", value.toString());

        // Cleared after sending, so the next show starts with the flag unset.
        mSendAdsReward = false;
    }

    private void ReportAdsStep(String step)
    {
        CallUnityHelper.getInstance().CallBack("Applovin_RewardVideo_StepReport", step);
    }
}
