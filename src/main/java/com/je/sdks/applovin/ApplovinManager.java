/*
 * Lazily created singleton that starts the mediation SDK and owns the one rewarded-ad object,
 * acting as the gate that Unity-facing calls pass through. init_sdk must run first: it reads the
 * SDK key and rewarded unit ID from string resources and starts asynchronous initialization. Only
 * the completion callback hands the activity to the rewarded-ad object, which then begins loading.
 * Until that callback runs, the readiness and show calls stop at the SDK check and report
 * SDK_NOT_INIT as a step. Step reports and results reach Unity through the shared callback helper.
 */
package com.je.sdks.applovin;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.je.sdks.SdkConstants;
import com.unity3d.player.R;

import java.util.Arrays;

public class ApplovinManager {
    /**
     * Created on the first Instance() call; the rewarded-ad object looks the manager up through it
     * to read its unit ID, so both sides share this one instance.
     */
    private static ApplovinManager instance = null;
    private static final String TAG = "Unity [ApplovinManager]";

    public static ApplovinManager Instance() {
        if (instance == null) {
            instance = new ApplovinManager();
        }
        return instance;
    }

    private Activity mActivity;
    private Context mContext;
    private String SDK_KEY;
    private String AD_OPEN_UNIT_ID;
    private String AD_BANNER_UNIT_ID;
    private String AD_NATIVE_UNIT_ID;
    private String AD_INTERSTITIAL_UNIT_ID;
    private String AD_REWARDED_UNIT_ID;
    private AppLovinSdk mApplovinSdk = null;

    /**
     * Built together with the manager but left unconfigured until the SDK init callback calls
     * init(); before then its ad reference is null.
     */
    private ApplovinRewardedAds mRewardedAds = new ApplovinRewardedAds();

    public void init_sdk(Activity activity) {
        logAdsInfo("=========== [ApplovinManager] init_sdk ");
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        // Stored before initialization starts because the rewarded-ad object reads it back through
        // getAdsUnitID during its own init.
        AD_REWARDED_UNIT_ID = activity.getString(R.string.applovin_ads_unit_id);
        SDK_KEY = activity.getString(R.string.applovin_sdk_key);
        ReportAdsStep(String.valueOf(ApplovinAdsStepCode.START_INIT));

        // Gives the Audience Network settings an empty data-processing option list before the
        // mediation SDK starts.
        AdSettings.setDataProcessingOptions(new String[]{});

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(SDK_KEY, mContext)
                .setTestDeviceAdvertisingIds(Arrays.asList("00000000-0000-0000-0000-000000000000"))
                .build();

        mApplovinSdk = AppLovinSdk.getInstance(mContext);
        // Selects MAX mediation, which the MaxRewardedAd used by the rewarded-ad object relies on.
        mApplovinSdk.setMediationProvider("max");
        mApplovinSdk.getSettings().setCreativeDebuggerEnabled(false);
        // Initialization completes asynchronously, and no ad is set up until this listener fires.
        mApplovinSdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                logAdsInfo("=========== [ApplovinManager] initialize onSdkInitialized AD_UNIT_ID :" + AD_REWARDED_UNIT_ID);
                ReportAdsStep(String.valueOf(ApplovinAdsStepCode.INIT_COMPLETE));

                AppLovinSdk.getInstance(mContext).getSettings().setCreativeDebuggerEnabled(false);
                // If the SDK reports completion without being initialized, the method returns here
                // and no rewarded ad is created.
                if (mApplovinSdk == null || !mApplovinSdk.isInitialized() || mRewardedAds == null) {
                    return;
                }
                mRewardedAds.init(mActivity);
            }
        });
    }

    public enum ADS_TYPE {
        APP_OPEN_TYPE,    //开屏
        BANNER_TYPE,      //横幅
        INTERSTITIAL_TYPE,//插屏
        NATIVE_TYPE,      //native
        REWARDED_TYPE     //激励
    }

    /**
     * Returns "" only when type is null, because the five branches cover every enum constant.
     */
    public String getAdsUnitID(ADS_TYPE type) {
        if (type == ADS_TYPE.APP_OPEN_TYPE) {
            return AD_OPEN_UNIT_ID;
        } else if (type == ADS_TYPE.BANNER_TYPE) {
            return AD_BANNER_UNIT_ID;
        } else if (type == ADS_TYPE.INTERSTITIAL_TYPE) {
            return AD_INTERSTITIAL_UNIT_ID;
        } else if (type == ADS_TYPE.NATIVE_TYPE) {
            return AD_NATIVE_UNIT_ID;
        } else if (type == ADS_TYPE.REWARDED_TYPE) {
            return AD_REWARDED_UNIT_ID;
        }
        return "";
    }

    /**
     * Reports SDK_NOT_INIT as a step when the SDK is not up, then short-circuits so the rewarded
     * object is not consulted; otherwise the answer is that object's isReady-based check.
     */
    public boolean isRewardAdsLoadSuccess() {
        boolean isSdkReady = mApplovinSdk != null && mApplovinSdk.isInitialized();
        if (!isSdkReady) {
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.SDK_NOT_INIT));
        }
        boolean isSuccess = isSdkReady && mRewardedAds != null && mRewardedAds.rewardedAdsLoadSuccess();
        logAdsInfo(String.format("=========== [ApplovinManager] isRewardAdsLoadSuccess: %b", isSuccess));
        return isSuccess;
    }

    /**
     * Runs the same SDK gate, then delegates to the rewarded object's retry-limit check, which
     * does not itself start a load.
     */
    private void checkNeedLoadRewardAds() {
        boolean isSdkReady = mApplovinSdk != null && mApplovinSdk.isInitialized();
        if (!isSdkReady) {
            logAdsInfo("=========== [ApplovinManager] SDK not initialize, AD_UNIT_ID :" + AD_REWARDED_UNIT_ID);
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.SDK_NOT_INIT));
            return;
        }

        if (mRewardedAds != null) {
            mRewardedAds.checkNeedLoadRewardAds();
        } else {
            logAdsInfo("=========== [ApplovinManager] mRewardedAds not initialize, AD_UNIT_ID :" + AD_REWARDED_UNIT_ID);
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_NOT_INIT));
        }
    }

    /**
     * Same SDK gate as the readiness check; past it, the rewarded object either shows the ad or
     * reports why it cannot.
     */
    public void showRewardedAds() {
        boolean isSdkReady = mApplovinSdk != null && mApplovinSdk.isInitialized();
        if (!isSdkReady) {
            logAdsInfo("=========== [ApplovinManager] SDK not initialize, AD_UNIT_ID :" + AD_REWARDED_UNIT_ID);
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.SDK_NOT_INIT));
            return;
        }

        if (mRewardedAds == null) {
            logAdsInfo("=========== [ApplovinManager] mRewardedAds not initialize, AD_UNIT_ID :" + AD_REWARDED_UNIT_ID);
            ReportAdsStep(String.valueOf(ApplovinAdsErrorCode.ADS_NOT_INIT));
            return;
        }
        mRewardedAds.showRewardedAds();
    }

    /**
     * Does nothing unless APPLOVIN_TOTAL_DEBUG is set. APPLOVIN_DEBUG then chooses between opening
     * both debuggers and disabling the creative debugger, and verbose logging follows
     * APPLOVIN_DEBUG_LOG.
     */
    private void debugMode(AppLovinSdk sdk) {
        if (!SdkConstants.APPLOVIN_TOTAL_DEBUG) {
            return;
        }
        if (sdk == null) {
            return;
        }
        if (SdkConstants.APPLOVIN_DEBUG) {
            sdk.getSettings().setCreativeDebuggerEnabled(true);
            sdk.showCreativeDebugger();
            sdk.showMediationDebugger();
        } else {
            sdk.getSettings().setCreativeDebuggerEnabled(false);
        }
        sdk.getSettings().setVerboseLogging(SdkConstants.APPLOVIN_DEBUG_LOG);
    }

    /**
     * All four shared flags are set before they are applied. They stay set even while the SDK is
     * still null, so waterfall logging in the rewarded-ad object starts with the next load result.
     */
    public void OpenApplovinDebug() {
        SdkConstants.APPLOVIN_TOTAL_DEBUG = true;
        SdkConstants.APPLOVIN_DEBUG = true;
        SdkConstants.APPLOVIN_DEBUG_LOG = true;
        SdkConstants.APPLOVIN_SHOW_WATERINFO = true;

        debugMode(mApplovinSdk);
    }

    private void logAdsInfo(String message) {
        LogHelper.logD(TAG, message);
    }

    /**
     * Uses the same Unity callback name as the rewarded-ad object, so Unity receives steps from
     * both on one channel.
     */
    private void ReportAdsStep(String step) {
        CallUnityHelper.getInstance().CallBack("Applovin_RewardVideo_StepReport", step);
    }
}
