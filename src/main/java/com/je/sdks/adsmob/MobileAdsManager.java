/*
 * Bridges rewarded video ads from Google Mobile Ads to Unity through one shared instance. init_sdk
 * must run first: it reads the ad unit id, starts SDK initialization and the cache-purge timer,
 * and no ad loads until the initialization callback completes. CheckNeedLoadRewardAds is the only
 * path to loadRewardedAd. It runs again after each load result, each show event and each status
 * query. A show request takes the oldest cached ad, and its outcome reaches Unity once as
 * "code&message" through PlayAdsResult, while ReportAdsStep sends numbered progress steps.
 */
package com.je.sdks.adsmob;

import android.app.Activity;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.unity3d.player.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Keeps up to maxLoadCount rewarded ads preloaded. Ads in the queue (mLoadedCount) plus
 * requests in flight (mLoadingCount) are kept below that cap. No field is synchronized.
 */
public class MobileAdsManager {

    private static MobileAdsManager instance = null;
    private String AD_UNIT_ID;
    private static final String TAG = "Unity [MobileAds]";
    private Activity mActivity;
    private Queue<RewardedAd> mRewardedAd = new LinkedList<>();
    private final int maxLoadCount = 2;            // 广告缓存数量
    /**
     * Requests started but not yet answered; raised in loadRewardedAd and lowered in either load
     * callback.
     */
    private int mLoadingCount = 0;
    /**
     * Mirrors the queue size: raised when an ad is queued, lowered when one is polled for showing.
     */
    private int mLoadedCount = 0;
    /**
     * True from a show request until PlayAdsResult has delivered its single result to Unity.
     */
    private boolean mAdsShowing = false;
    /**
     * Set by the reward listener while the ad is on screen and read when it is dismissed.
     */
    private boolean mSendAdsReward = false;
    /**
     * Error code and "message|code" text from the newest failed load; both are reset when each new
     * request starts.
     */
    private int mAdsLoadCode = -1;
    private String mAdsLoadMsg = "";

    private CountDownTimer clearAdsTimer;        // 广告缓存清理计时
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private final long period = 60 * 60 * 1000;

    private int failedCount = 0;         // 有可能一直加载失败
    /**
     * Failures in a row, since any success resets the count; reaching this limit pauses loading.
     */
    private final int failedRetryLimit = 5;
    private boolean stopLoadAds = false;
    private CountDownTimer clearFailedTimer;
    /**
     * 60 * 1000 = 60,000 ms, the length of the loading pause.
     */
    private final long failedClearPeriod = 60 * 1000;
    private boolean isInit = false;

    public MobileAdsManager() {

    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static MobileAdsManager Instance() {
        if (instance == null) {
            instance = new MobileAdsManager();
        }
        return instance;
    }


    /**
     * Loading cannot start here: isInit becomes true only in the SDK's completion listener.
     */
    public void init_sdk(Activity activity) {
        logAdsInfo("=========== [MobileAdsManager] init_sdk ");
        mActivity = activity;
        AD_UNIT_ID = activity.getString(R.string.google_mobile_ads_unit_id);
        ReportAdsStep("1");
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                logAdsInfo("=========== [MobileAdsManager] initialize onInitializationComplete AD_UNIT_ID :" + AD_UNIT_ID);
                ReportAdsStep("2");
                // clearAdsCache runs before isInit is set, so its refill check returns early. The
                // first load is then triggered by the next isRewardAdsLoadSuccess or
                // mobAds_RewardVideo call.
                clearAdsCache();  // 初始化完成后 强制清空一次广告缓存
                ClearFailedCount();
                isInit = true;   // 初始化完成后才允许开始加载
            }
        });

        // Started right away, without waiting for SDK initialization to complete.
        startClearCountDownTimer();

    }

    /**
     * Cancels any earlier timer so repeated calls keep only one. The timer fires once: onFinish
     * purges the cache but does not restart it.
     */
    private void startClearCountDownTimer() {
        if (clearAdsTimer != null) {
            clearAdsTimer.cancel();
        }
        clearAdsTimer = new CountDownTimer(period, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                clearAdsCache();
            }
        };
        clearAdsTimer.start();
    }

    /**
     * Zeroes both counters along with the queue, then asks for a refill so the cache can fill
     * again with new ads.
     */
    private void clearAdsCache() {
        // 间隔60minutes后 清空当前的广告缓存
        mRewardedAd.clear();
        mLoadingCount = 0;
        mLoadedCount = 0;
        CheckNeedLoadRewardAds();
    }

    /**
     * One-shot, one-minute timer. When it finishes it lifts the pause, but loading resumes only at
     * the next CheckNeedLoadRewardAds call.
     */
    private void startClearFailedTimer() {
        if (clearFailedTimer != null) {
            clearFailedTimer.cancel();
        }
        clearFailedTimer = new CountDownTimer(failedClearPeriod, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ClearFailedCount();
            }
        };
        clearFailedTimer.start();
    }

    /**
     * Also called after every successful load, so only failures in a row count toward the limit.
     */
    private void ClearFailedCount() {
        failedCount = 0;
        stopLoadAds = false;
    }

    public boolean isRewardAdsLoadSuccess() {
        // Computed before the refill check, so the answer reflects the queue as it is when the
        // call is made.
        boolean result = mLoadedCount > 0;
        logAdsInfo(String.format("=========== [MobileAdsManager] isRewardAdsLoadSuccess: %b", result));
        // The query also tops up the cache, which makes it a regular trigger for loading.
        CheckNeedLoadRewardAds();
        return result;
    }

    /**
     * Guards run in order: paused, not initialized, failure limit. Once five failures are reached,
     * loading is paused and the clear timer starts, and every later call returns at the first
     * guard until ClearFailedCount runs.
     */
    private void CheckNeedLoadRewardAds() {
        if (stopLoadAds) {
            logAdsInfo(String.format("=========== [MobileAdsManager] Stop LoadAds"));
            return;
        }
        if (!isInit) {
            logAdsInfo(String.format("=========== [MobileAdsManager] not init"));
            return;
        }
        if (failedCount >= failedRetryLimit) {
            logAdsInfo(String.format("=========== [MobileAdsManager] failedCount > failedRetryLimit"));
            stopLoadAds = true;
            startClearFailedTimer();
            return;
        }
        logAdsInfo(String.format("=========== [MobileAdsManager] CheckNeedLoadRewardAds: %d, mIsLoading: %d failedCount:%d", mLoadedCount, mLoadingCount, failedCount));
        // Starts at most one request per call. Example with maxLoadCount 2: one cached and none
        // loading gives 1 < 2, so a load starts. One cached and one loading gives 2, so nothing
        // starts. Because each load callback calls this again, the cache fills one request at a
        // time.
        if (mLoadedCount + mLoadingCount < maxLoadCount) {
            // The load is posted to the UI thread, and mLoadingCount is only raised when that
            // runnable runs.
            PictureThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadRewardedAd();
                }
            });
        }
    }

    public void mobAds_RewardVideo() {
        // Arms PlayAdsResult so that exactly one result for this request is forwarded to Unity.
        mAdsShowing = true;
        try {
            logAdsInfo(String.format("=========== [MobileAdsManager] mobAds_RewardVideo mIsLoading: %b  mAdsLoadMsg: %s", mLoadingCount, mAdsLoadMsg));
            mSendAdsReward = false;
            // Example: 0 cached and 1 loading sends SDK_AD_WAIT_LOAD. With 0 cached and 0 loading,
            // the request falls through to the failed-load branch.
            if (mLoadedCount == 0 && mLoadingCount > 0) {
                String msg = "please wiat for loading finish.";
                PlayAdsResult(MobileAdsErrorCode.SDK_AD_WAIT_LOAD, msg);
            } else if (mLoadedCount > 0) {
                showRewardedVideo();
            } else {
                // 广告加载后会在后台重新加载
                PlayAdsResult(MobileAdsErrorCode.SDK_AD_FAILED_LOAD, mAdsLoadMsg);
                CheckNeedLoadRewardAds();
            }
        } catch (Exception e) {
            logAdsInfo(String.format("=========== [MobileAdsManager] mobAds_RewardVideo: %s", e.toString()));
            // Any exception during the request is reported to Unity as SDK_INIT_ERROR.
            PlayAdsResult(MobileAdsErrorCode.SDK_INIT_ERROR, "The rewarded ad wasn't ready yet.");
        }
    }

    private void loadRewardedAd() {
        // Counted before the request is sent, so the in-flight request counts toward the cap.
        ++mLoadingCount;
        // Clears the previous error so a later failure report shows only this request's error.
        resetAdsLoadMsg();
        logAdsInfo(String.format("=========== [MobileAdsManager] loadRewardedAd, mAdsLoadingSucess: %d, mIsLoading: %d", mLoadedCount, mLoadingCount));
        AdRequest adRequest = new AdRequest.Builder().build();
        ReportAdsStep("3");
        RewardedAd.load(mActivity, AD_UNIT_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Counts toward the limit checked by the CheckNeedLoadRewardAds call at the end of
                // this callback.
                ++failedCount;
                --mLoadingCount;
                mAdsLoadCode = loadAdError.getCode();
                // Example: code 3 with message M is stored as "M|3".
                mAdsLoadMsg = String.format("%s|%d", loadAdError.getMessage(), mAdsLoadCode);
                logAdsInfo(String.format("=========== [MobileAdsManager] loadRewardedAd onAdFailedToLoad : %s code :%d", mAdsLoadMsg, mAdsLoadCode));
                logAdsInfo(String.format("=========== [MobileAdsManager] loadRewardedAd onAdFailedToLoad, mAdsLoadingSucess: %d, mIsLoading: %d", mLoadedCount, mLoadingCount));
                ReportAdsStep("5");
                CheckNeedLoadRewardAds();
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Added at the tail, so ads are shown oldest first.
                mRewardedAd.offer(rewardedAd);
                --mLoadingCount;
                ++mLoadedCount;
                logAdsInfo(String.format("=========== [MobileAdsManager] loadRewardedAd onAdLoaded, mAdsLoadingSucess: %d, mIsLoading: %d", mLoadedCount, mLoadingCount));
                ReportAdsStep("4");
                // A success resets the failure streak and lifts any pause before the next refill
                // check.
                ClearFailedCount();
                CheckNeedLoadRewardAds();
            }
        });
    }

    private void showRewardedVideo() {
        ReportAdsStep("6");
        // The counter is lowered before the null check, so it drops even when the queue turns out
        // to be empty.
        RewardedAd rewardedAd = mRewardedAd.poll();
        --mLoadedCount;
        logAdsInfo(String.format("=========== [MobileAdsManager] showRewardedVideo, mAdsLoadingSucess: %d, mIsLoading: %d", mLoadedCount, mLoadingCount));
        if (rewardedAd == null) {
            logAdsInfo("=========== [MobileAdsManager]  mRewardedAd == null ,The rewarded ad wasn't ready yet.");
            PlayAdsResult(MobileAdsErrorCode.SDK_INIT_ERROR, "The rewarded ad wasn't ready yet.");
            CheckNeedLoadRewardAds();
            return;
        }
        ReportAdsStep("7");
        // Attached before show() so this ad's full-screen events reach these handlers.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdShowedFullScreenContent() {
                logAdsInfo("=========== [MobileAdsManager] onAdShowedFullScreenContent");
                ReportAdsStep("8");
                // Taking the ad freed a cache slot, so a replacement load can start while the ad
                // is playing.
                CheckNeedLoadRewardAds();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                logAdsInfo(String.format("=========== [MobileAdsManager] onAdFailedToShowFullScreenContent : %s", adError.toString()));
                PlayAdsResult(MobileAdsErrorCode.SDK_AD_FAILED_SHOW, adError.toString());
                ReportAdsStep("9");
                CheckNeedLoadRewardAds();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                logAdsInfo("=========== [MobileAdsManager] onAdDismissedFullScreenContent");
                // The reward listener fires before dismissal if the user earned the reward;
                // otherwise the result is SDK_VIEW_TIME_SHORT.
                if (mSendAdsReward) {
                    PlayAdsResult(MobileAdsErrorCode.SUCESS, "sucess");
                } else {
                    PlayAdsResult(MobileAdsErrorCode.SDK_VIEW_TIME_SHORT, "view time is too short.");
                }
                ReportAdsStep("10");
                CheckNeedLoadRewardAds();
            }
        });
        rewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.

                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                // Only records the reward; the result is sent to Unity when the ad is dismissed.
                mSendAdsReward = true;
                logAdsInfo(String.format("=========== [MobileAdsManager] The user earned the reward. rewardAmount :%d rewardType :%s", rewardAmount, rewardType));
                ReportAdsStep("11");
            }
        });
    }

    private void resetAdsLoadMsg() {
        mAdsLoadCode = -1;
        mAdsLoadMsg = "";
    }


    /**
     * Registers one fixed device id as a test device for all later requests, then logs whether the
     * current device matches it.
     */
    private void checkTestDevice() {
        List<String> testDeviceIds = Arrays.asList("74C361B70AC2E8A91CED0C1F18AF995A");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        AdRequest adRequest = new AdRequest.Builder().build();
        boolean isTestDevice = adRequest.isTestDevice(mActivity.getApplicationContext());
        logAdsInfo(String.format("=========== [MobileAdsManager] isTestDevice : %b", isTestDevice));

    }

    private void logAdsInfo(String logInfo) {
        LogHelper.logD(TAG, logInfo);
    }

    /**
     * Forwards the result only while a show request is pending. Example: status 1002 becomes
     * "1002&view time is too short.", sent as MobAds_RewardVideo_Result. Both flags are then
     * cleared, so any later callback for the same show only logs locally.
     */
    private void PlayAdsResult(int status, String msg) {
        if (!mAdsShowing) {
            LogHelper.logD(String.format("=========== PlayAdsResult !mAdsLoading code: %d message:%s", status, msg));
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(status);
        buffer.append("&");
        buffer.append(msg);
        String s = buffer.toString();

        logAdsInfo(String.format("=========== [MobileAdsManager] Func_MobAds_RewardVideoResult : %s", s));
        CallUnityHelper.getInstance().CallBack("MobAds_RewardVideo_Result", s);
        mAdsShowing = false;
        mSendAdsReward = false;
    }

    /**
     * Step labels follow the lifecycle: 1–2 initialization, 3–5 load request and its outcome, 6–7
     * show start, 8–10 show events, 11 reward earned.
     */
    private void ReportAdsStep(String index) {
        CallUnityHelper.getInstance().CallBack("MobAds_RewardVideo_StepReport", index);
    }
}
