/*
 * Tracks the app's activity lifecycle to report foreground and background switches and timed
 * sessions, and runs a few background reporting tasks for login, payment and the installed app
 * list. hookApplicationLifecycleCallbacks registers one set of callbacks on the Application. Its
 * start and stop callbacks keep activityCount up to date, and onActivityStart and onActivityStop
 * read that count to spot the first start after a background period and the last stop. Session
 * bookkeeping on currentSession runs as tasks on a single-thread executor, while activityCount and
 * topActivityName change on the callback thread. The login, pay and app-list helpers each post
 * their work to a named GADCThreadHandler sub-thread, build parameters from the caller's map and
 * stored preferences, and pass them to the uploader or the SDK event API.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCMd5;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.GADCThreadHandler;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import com.quadania.mobileappsdk.datasdk.internal.ReflectUtils;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CompatibleApplicationHandles {

	private final static String TAG = "GiantSdkDCLife";

	/**
	 * Every session task is queued here and runs one at a time in submission order, which lets
	 * each task read currentSession and then replace it without locking.
	 */
	private static final ScheduledExecutorService singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();

	// Session间隔时间
	private static final long SESSIONTIME_SECONDS = 45;// 45秒

	/**
	 * Null means no session is open. It is created lazily, restored from disk in
	 * onActivityCreated, and set back to null when the last activity stops.
	 */
	private static volatile GADCSessionInfo currentSession;

	/**
	 * Flipped once by compareAndSet, so the lifecycle callbacks are registered at most once per
	 * process.
	 */
	private static AtomicBoolean tracking = new AtomicBoolean(false);

	/**
	 * Number of started activities not yet stopped. Executor tasks read it when they run, not when
	 * they were queued, so they can see a value already changed by later callbacks.
	 */
	private static int activityCount = 0;

    /**
     * Set at the last stop and reused as the page name of the next foreground-entry report.
     */
    public static volatile String topActivityName = "";

    //触发搜索独立上报
    private static void dologinSearch(Context context, String jsonObjectStr, Map<String, Object> map) {
        // Any throwable in the outer block is swallowed, so a failure drops the whole report
        // silently.
        try {
            // Starts from the SDK instance's openid. An "openid" key in jsonObjectStr overrides
            // it, e.g. {"openid":"a1"} yields a1 whatever the instance holds.
            String openid = GADCSDKApi.instance(context).openid;
            String appid = "";

            Map<String, String> params = new HashMap<>();
            if (map.containsKey("appid")) {
                // A non-String value here throws ClassCastException, which the outer catch
                // swallows, so no report is sent.
                appid = (String) map.get("appid");
            }

            if (!TextUtils.isEmpty(jsonObjectStr)) {
                JSONObject jsObj = new JSONObject(jsonObjectStr);
                if (jsObj.has("openid")) {
                    openid = jsObj.getString("openid");
                }
            }

            // An empty or absent appid falls back to the app id stored in preferences.
            params.put("gameid", TextUtils.isEmpty(appid) ? GADCPreferences.getAppId(context) : appid);
            params.put("openid", TextUtils.isEmpty(openid) ? "" : openid);
            params.put("os", "2");//安卓为2

            try {
                // Each optional field has its own try, so a failure only leaves that key out. An
                // absent key becomes "", and a key mapped to null throws on toString and is
                // skipped.
                String sim_operate_id = map.containsKey("sim_operate_id") ? map.get("sim_operate_id").toString() : "";
                params.put("sim_operate_id", sim_operate_id);
            } catch (Throwable e) {
            }

            try {
                String gaid = map.containsKey("gaid") ? map.get("gaid").toString() : "";
                params.put("gaid", gaid);
            } catch (Throwable e) {
                GADCLog.d(e, "cannot get gaid");
            }

            try {
                String imei = map.containsKey("imei") ? map.get("imei").toString() : "";
                // The imei is upper-cased before hashing, so lower- and upper-case inputs produce
                // the same imeimd5.
                params.put("imeimd5", GADCMd5.md5(imei.toUpperCase()));
                params.put("imei", imei);
            } catch (Throwable e) {
            }

            try {
                String appunid = map.containsKey("appunid") ? map.get("appunid").toString() : "";
                params.put("appunid", appunid);

                String mac = map.containsKey("mac") ? map.get("mac").toString() : "";
                params.put("mac", mac);
            } catch (Throwable e) {
            }

            try {
                String oaid = map.containsKey("oaid") ? map.get("oaid").toString() : "";
                params.put("oaid", oaid);
            } catch (Throwable e) {
            }

            try {
                String android_id = map.containsKey("android_id") ? map.get("android_id").toString() : "";
                params.put("android_id", android_id);
            } catch (Throwable e) {
            }

            //追加字段 

            String nowTimeStr = System.currentTimeMillis() / 1000L + "";
            // Whole seconds, truncated; for example 12345678 ms gives "12345".
            params.put("logtime", nowTimeStr);

            // The signature is computed before the map holds a "sign" key, so every field must be
            // put above this line to be covered by it.
            String sign = GADCMd5.sign(params);
            params.put("sign", sign);

            GADCUploader.dologinSearch(context, params, jsonObjectStr);
        } catch (Throwable e) {
        }
    }

	/**
	 * Continues only when the stored config.payment.method is exactly "0". Any other value,
	 * including null, returns early; if reading it throws, the check is skipped and the report
	 * proceeds.
	 */
	private static void mpayRecomm(Context context, String jsonObjectStr, Map<String, Object> map) {
        try {
            String payment_method = GADCPreferences.getUserInfo("config.payment.method");
            if (!"0".equals(payment_method)) {
                GADCLog.i("mpayRecomm payment!=0");
                return;
            }
        } catch (Throwable e) {
        }

        // Same assembly as dologinSearch, but without os, sim_operate_id, imeimd5 or logtime, and
        // with a fixed sdk_version.
        try {
            String openid = GADCSDKApi.instance(context).openid;
            String appid = "";
            Map<String, String> params = new HashMap<>();
            if (map.containsKey("appid")) {
                appid = (String) map.get("appid");
            }

            if (!TextUtils.isEmpty(jsonObjectStr)) {
                JSONObject jsObj = new JSONObject(jsonObjectStr);
                if (jsObj.has("openid")) {
                    openid = jsObj.getString("openid");
                }
            }
            params.put("gameid", TextUtils.isEmpty(appid) ? GADCPreferences.getAppId(context) : appid);
            params.put("openid", TextUtils.isEmpty(openid) ? "" : openid);

            try {
                String gaid = map.containsKey("gaid") ? map.get("gaid").toString() : "";
                params.put("gaid", gaid);
            } catch (Throwable e) {
                GADCLog.d(e, "cannot get gaid");
            }

            try {
                String imei = map.containsKey("imei") ? map.get("imei").toString() : "";
                params.put("imei", imei);
            } catch (Throwable e) {
            }

            try {
                String appunid = map.containsKey("appunid") ? map.get("appunid").toString() : "";
                params.put("appunid", appunid);

                String mac = map.containsKey("mac") ? map.get("mac").toString() : "";
                params.put("mac", mac);
            } catch (Throwable e) {
            }

            try {
                String oaid = map.containsKey("oaid") ? map.get("oaid").toString() : "";
                params.put("oaid", oaid);
            } catch (Throwable e) {
            }

            try {
                String android_id = map.containsKey("android_id") ? map.get("android_id").toString() : "";
                params.put("android_id", android_id);
            } catch (Throwable e) {
            }

			// Put before signing so the version is part of the signed fields.
			params.put("sdk_version", "3.5.2");
			String sign = GADCMd5.sign(params);
			params.put("sign", sign);

            GADCUploader.doMpayRecomm(context, params);
        } catch (Throwable e) {
        }
    }

    public static void beforePayEvent(Context context, String jsonObjectStr, Map<String, Object> map) {
        // Passes null instead of jsonObjectStr, so openid here comes only from the SDK instance.
        GADCThreadHandler.getSub("_sub_in_applicaton_thread_").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GADCLog.d("beforPayEvent mpayRecomm ");
                    mpayRecomm(context, null, map);
                } catch (Throwable e) {
                }
            }
        });
    }

    public static void beforeLoginEvent(Context context, String jsonObjectStr, Map<String, Object> map) {
        // One task runs three steps in a fixed order: the search report, the page-type record,
        // then a wait and the pay recommendation. Each step has its own try, so a failure in one
        // does not stop the next.
        GADCThreadHandler.getSub("_sub_in_applicaton_thread_").execute(new Runnable() {
            @Override
            public void run() {
                //触发搜索独立上报
                try {
                    dologinSearch(context, jsonObjectStr, map);
                    GADCLog.d("beforLoginEvent dologinSearch ");
                } catch (Throwable e) {

                }

                //pay_page_type为2时，记录当前openid的页面类型
                try {
                    // Only when the stored pay_page_type is "2" and the instance has an openid is
                    // {"page_type":2} stored under that openid. Example: stored
                    // {"u1":{"page_type":2}} with openid u2 gains a u2 entry, and the same openid
                    // is overwritten.
                    String pay_page_type = GADCPreferences.getZTSharedPrefs(context, "pay_page_type");
                    if (!TextUtils.isEmpty(pay_page_type) && TextUtils.equals(pay_page_type, "2")) {
                        String openid = GADCSDKApi.instance(context).openid;
                        if (!TextUtils.isEmpty(openid)) {
                            String jsonmpayRecommPageResultStr = GADCPreferences.getZTSharedPrefs(context, "mpayrecomm_page_result");
                            JSONObject jsonObjectMpayRecommPageResult;
                            try {
                                jsonObjectMpayRecommPageResult = new JSONObject(jsonmpayRecommPageResultStr);
                            } catch (Throwable e) {
                                // Absent or unparsable stored JSON starts again from an empty
                                // object, so any earlier entries are replaced.
                                jsonObjectMpayRecommPageResult = new JSONObject();
                            }

                            jsonObjectMpayRecommPageResult.put(openid, new JSONObject("{\"page_type\":2}"));
                            String jsonRepeat = jsonObjectMpayRecommPageResult.toString();
                            GADCPreferences.setZTSharedPrefs(context, "mpayrecomm_page_result", jsonRepeat);
                        }
                    }
                } catch (Throwable e) {

                }

                //等待6秒后请求付费推荐
                try {
                    // The wait runs on the worker thread, so mpayRecomm starts six seconds after
                    // the two steps above. An interrupt lands in the catch and skips mpayRecomm.
                    Thread.sleep(6000);
                    GADCLog.d("beforLoginEvent mpayRecomm ");
                    mpayRecomm(context, jsonObjectStr, map);
                } catch (Throwable e) {
                }
            }
        });
    }

	/**
	 * 收集应用列表
	 * @param context
	 * @param customeData
	 */
	public static void installedAppListEvent(Context context, final String customeData) {
		GADCThreadHandler.getSub("_sub_in_applicaton_thread_").execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs when no time is stored (0) or at least seven whole days have passed.
					// The time is saved only after the event call returns, so an exception leaves
					// the old time and the next call retries.
					long lastTime = GADCPreferences.getAppListTimeInternal(context);
					if (lastTime == 0 || isLatestWeek(lastTime)) {
						GADCLog.i("log 8001 event task, it is installed app list task....");
						GADCSDKApi.instance(context).installedAppListEvent(
								"8001", customeData, GADCWritePolicy.GADC_WriteDataPolicyFile, true);
						GADCPreferences.saveAppListTimeInternal(context, new Date().getTime());
					}
				} catch (Exception e) {
					Log.e(TAG, "CompatibleApplicationHandles:installedAppListEvent: " + e.getMessage());
				}
			}
		});

	}

	public static void hookApplicationLifecycleCallbacks(final Context context) {
		// A non-Application context returns before the flag is set, so a later call with an
		// Application can still register.
		if (!(context instanceof Application)) {
			Log.e(TAG, "CompatibleApplicationHandles-hookApplicationLifecycleCallbacks"
					+ "必须传Application的context");
			return;
		}

		if (!tracking.compareAndSet(false, true)) {
			Log.e(TAG, "CompatibleApplicationHandles-hookApplicationLifecycleCallbacks"
					+ "多次调用");
			return;
		}

		GiantSDKLog.getInstance().e(TAG, "hookApplicationLifecycleCallbacks");

		((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {
				GiantSDKLog.getInstance().e(TAG, "CompatibleApplicationHandles:onActivityCreated-"
								+ getActivityName(activity) + "---" + activityCount);
				// Only logs when called off the main thread and then carries on.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					Log.e(TAG, "CompatibleApplicationHandles:onActivityCreated-没有在主线程调用");
				}
				// Restore currentSession if it's on disk and we don't already have one
				singleThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						if (currentSession == null) {
							currentSession = GADCSessionInfo.getStoredSessionInfo(activity);
						}
					}
				});

				try {
					IGADCBase.getInstance().onCreate(activity);
				} catch (Throwable e) {
                }
			}

			@Override
			public void onActivityStarted(Activity activity) {

                try {
                    // Called before activityCount is incremented, so the first start after a
                    // background period sees a count of 0.
                    onActivityStart(activity);
                } catch (Throwable e) {

                }

				// Uploads on entering the foreground when no config is loaded, or when the config
				// contains the foreground upload policy.
				if (activityCount == 0 &&
						(GADCSDKApi.instance(context).config == null || (GADCSDKApi.instance(context).config != null &&
								GADCSDKApi.instance(context).config.isContainPolicy(GADCUploadPolicy.GADC_UploadDataPolicyEnterForground)))) {
					GiantSDKLog.getInstance().i(TAG, "background to frontground, uploading data..." + getActivityName(activity));
					GADCFile.traverseToZipAndUpload(context);
				}

				activityCount++;
				GiantSDKLog.getInstance().d(TAG, "CompatibleApplicationHandles:onActivityStarted-"
						+ getActivityName(activity) + "---" + activityCount);

				try {
					IGADCBase.getInstance().onStart(activity);
				} catch (Throwable e) {
					Log.d(TAG, "CompatibleApplicationHandles:onActivityStarted-" + e.getMessage());
                }
			}

			@Override
			public void onActivityResumed(Activity activity) {
				try {
					IGADCBase.getInstance().onResume(activity);
				} catch (Throwable e) {
					Log.d(TAG, "CompatibleApplicationHandles:onActivityResumed-" + e.getMessage());
                }
			}

			@Override
			public void onActivityPaused(Activity activity) {
				try {
					IGADCBase.getInstance().onPause(activity);
				} catch (Throwable e) {
					Log.d(TAG, "CompatibleApplicationHandles:onActivityPaused-" + e.getMessage());
                }
			}

			@Override
            public void onActivityStopped(Activity activity) {
                // Floored at 0, so an unmatched stop cannot make the count negative. Decrementing
                // before onActivityStop lets the last stop see 0.
                activityCount = Math.max(0, activityCount - 1);
                GiantSDKLog.getInstance().d(TAG, "CompatibleApplicationHandles:onActivityStopped-"
                        + getActivityName(activity) + "---" + activityCount);
                try {
                    onActivityStop(activity, false);
                } catch (Throwable e) {

                }

                // Mirrors the start case and uploads on entering the background under the
                // background policy, or when no config is loaded.
                if (activityCount == 0 &&
                        (GADCSDKApi.instance(context).config == null || (GADCSDKApi.instance(context).config != null &&
                                GADCSDKApi.instance(context).config.isContainPolicy(GADCUploadPolicy.GADC_UploadDataPolicyEnterBackground)))) {
                    GiantSDKLog.getInstance().i(TAG, "frontground to background, uploading data..." + getActivityName(activity));
                    GADCFile.traverseToZipAndUpload(context);
                }
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
                GADCLog.d("CompatibleApplicationHandles:onActivityDestroyed-"
                        + getActivityName(activity) + "---" + activityCount);
                try {
                    IGADCBase.getInstance().onDestroy(activity);
                } catch (Throwable e) {
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityDestroyed-" + e.getMessage());
                }
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 初始化事件
	 *
	 * @param context
	 */
	public static void initEvent(final Context context) {
		// Sends event 1001 with init_type "0" through the network write policy; a failure building
		// the JSON only prints a stack trace.
		Log.i("GiantSdkDC", "log 1001 event task, it is not first start task...." + Thread.currentThread().getName());
		JSONObject customData = new JSONObject();
		try {
			customData.put("init_type", "0");
		} catch (Throwable e) {
			e.printStackTrace();
		}
        GADCSDKApi.instance(context).event("1001", customData.toString(), GADCWritePolicy.GADC_WriteDataPolicyNetwork, true);
	}

	/**
	 * Pid to ProcessName
	 *
	 * @param pid
	 * @return process name
	 */
	private static String getProcessName(Context context, int pid) {
		// A non-positive pid gives "". Otherwise it scans the running processes for a match and
		// returns "" when there is none or the service is unavailable.
		if (pid <= 0) {
			return "";
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null && manager.getRunningAppProcesses() != null && !manager.getRunningAppProcesses().isEmpty()) {
			for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
				if (processInfo.pid == pid) {
					return processInfo.processName;
				}
			}
		}
		return "";
	}


	/**
	 * 判断是否大于一周
	 *
	 * @param lastTime
	 * @return
	 */
	private static boolean isLatestWeek(long lastTime) {
		Date date = new Date();
		// Whole days, truncated. Six days and 23 hours gives 6, so false; exactly seven days gives
		// true. A lastTime in the future gives a negative count, so false.
		int days = (int) ((date.getTime() - lastTime) / (1000 * 60 * 60 * 24));//相隔天数
		if (days >= 7) {
			return true;
		}
		return false;
	}

	/**
	 * Null gives "null" and the application context itself gives "unknown". Anything else gives
	 * its simple class name, e.g. an instance of AccountSwitchActivity gives
	 * "AccountSwitchActivity".
	 */
	public static String getActivityName(Context paramContext) {
        if (paramContext == null) {
            return "null";
        }

		if (paramContext == paramContext.getApplicationContext()) {
			return "unknown";
		}

		return paramContext.getClass().getSimpleName();
	}

    public static void onActivityStart(final Activity activity) {
        // The time is captured on the callback thread, so the queued task uses the moment of the
        // callback, not the moment it runs.
        final long currentTime = System.currentTimeMillis();
        final String activityName = getActivityName(activity);
        String dimension8 = activityName;

        // On foreground entry, logs 12002 with the last stopped activity's name when one is known,
        // else the current activity's name.
        if (activityCount == 0) {
            GiantSDKLog.getInstance().d("GiantSdkDCLife", "onActivityStart 12002");

            if (!TextUtils.isEmpty(topActivityName)) {
                dimension8 = topActivityName;
            }

            logAppSwitch(activity, "12002", dimension8);
        }

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (currentSession == null) {
                    currentSession = new GADCSessionInfo(currentTime, null);
                } else {
                    Long sessionLastEventTime = currentSession.getSessionLastEventTime();
                    // A gap longer than 45 000 ms closes and reports the old session and opens a
                    // new one. Example: last event at 10 000 and start at 60 000 give a gap of 50
                    // 000, so a new session; a gap of exactly 45 000 keeps the old one.
                    if (sessionLastEventTime != null && (currentTime - sessionLastEventTime) > SESSIONTIME_SECONDS * 1000) {
                        GiantSDKLog.getInstance().d(TAG, "CompatibleApplicationHandles:onActivityStart-" +
                                "  More than 60 seconds to upload");
                        logDeactivateApp(activity, activityName, currentSession);
                        currentSession = new GADCSessionInfo(currentTime, null);
                    }
                }
                currentSession.setSessionLastEventTime(currentTime);
                // Persisted so the restore step in onActivityCreated can pick the session up
                // again.
                currentSession.writeSessionToDisk(activity);
            }
        });
    }

    /**
     * isUploadAtOnce closes the session even while activities remain started; the lifecycle
     * callback always passes false.
     */
    public static void onActivityStop(final Activity activity, boolean isUploadAtOnce) {
        final long currentTime = System.currentTimeMillis();
        final String activityName = getActivityName(activity);
        // At the last stop it remembers the page for the next foreground report, logs 12001 and
        // calls measureNetworkRate by reflection. A missing class or method is only logged.
        if (activityCount == 0) {
            topActivityName = activityName;
            GiantSDKLog.getInstance().d("GiantSdkDCLife", "onActivityStop 12001");
            logAppSwitch(activity, "12001", activityName);

            try {
                ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTBaseUtils").method("measureNetworkRate");
            } catch (Throwable e) {
                GADCLog.d("CompatibleApplicationHandles:onActivityStop-measureNetworkRate-" + e.getMessage());
            }

        }

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GADCLog.d("CompatibleApplicationHandles:onActivityStop-" + currentTime +
                        "-----" + activityName + "----" + isUploadAtOnce);
                if (currentSession == null) {
                    currentSession = new GADCSessionInfo(currentTime, null);
                }
                currentSession.setSessionLastEventTime(currentTime);

                // Closing reports the session, removes the disk copy and clears it; otherwise the
                // updated timestamp is written back to disk.
                if (activityCount == 0 || isUploadAtOnce) {
                    logDeactivateApp(activity, activityName, currentSession);
                    GADCSessionInfo.clearSavedSessionFromDisk(activity);
                    currentSession = null;
                } else {
                    if (currentSession != null) {
                        currentSession.writeSessionToDisk(activity);
                    }
                }
            }
        });
    }

    /**
     * No event is sent when openid is empty, when the character at index 23 of buriedPointSwitch
     * is '0', or when the session is shorter than 45 000 ms.
     */
    private static void logDeactivateApp(Context context, String activityName, GADCSessionInfo sessionInfo) {
        Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp-" + activityCount);
        try {
            if (TextUtils.isEmpty(GADCSDKApi.instance(context).openid)) {
                return;
            }
            String buriedPointSwitch = GADCSDKApi.instance(context).buriedPointSwitch;
            if (!TextUtils.isEmpty(buriedPointSwitch) && (23 < buriedPointSwitch.length())) {
                if ("0".equals(String.valueOf(buriedPointSwitch.charAt(23)))) {
                    Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp- 2008 Log switch off");
                    return;
                }
            }

            Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp-" +
                    "interruptionDurationMillis " + sessionInfo.getDiskRestoreTime());

            Long sessionLength = sessionInfo.getSessionLength();
            // Example: a length of 30 000 ms is logged and dropped; 50 000 ms is reported as event
            // 2008 with start and end times in seconds.
            if (sessionLength < SESSIONTIME_SECONDS * 1000) {
                Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp-" +
                        "sessionLength Clock skew detected--" + sessionLength);
                return;
            }

            JSONObject jsObj = new JSONObject();
            jsObj.put("starttime", sessionInfo.getSessionStartTime() / 1000);
            jsObj.put("endtime", sessionInfo.getSessionLastEventTime() / 1000);
            jsObj.put("ga_name", activityName + "");

            GADCSDKApi.instance(context).event("2008",
                    jsObj.toString(), GADCWritePolicy.GADC_WriteDataPolicyNetwork, true);
        } catch (Throwable e) {
            Log.e(TAG, "CompatibleApplicationHandles:logDeactivateApp-error");
        }
    }

    private static void logAppSwitch(Context context, String eventId, String pageTitle) {
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("ga_name", getPageEventId(pageTitle) + "");
            // Passes false as the last event argument, where the other events in this class pass
            // true.
            GADCSDKApi.instance(context).event(eventId,
                    jsObj.toString(), GADCWritePolicy.GADC_WriteDataPolicyNetwork, false);
        } catch (Throwable e) {
            Log.e(TAG, "CompatibleApplicationHandles:logAppSwitch-error");
        }
    }

    /**
     * Maps seven known simple class names to fixed codes and returns anything else unchanged, e.g.
     * "GupMobileSmsActivity" gives "10007" and "SettingsActivity" stays as it is.
     */
    private static String getPageEventId(String pageTitle) {
        //已知页面映射为页面编号，其余原样返回
        String pageEventId = pageTitle;
        if (TextUtils.equals(pageTitle, "OneKeyLoginActivity")) {
            pageEventId = "10011";
        } else if (TextUtils.equals(pageTitle, "MainGiantActivity")) {
            pageEventId = "10002";
        } else if (TextUtils.equals(pageTitle, "AccountSwitchActivity")) {
            pageEventId = "10006";
        } else if (TextUtils.equals(pageTitle, "GupMobilePasswordActivity")) {
            pageEventId = "10008";
        } else if (TextUtils.equals(pageTitle, "GupMobileSmsActivity")) {
            pageEventId = "10007";
        } else if (TextUtils.equals(pageTitle, "LoginPassportActivity")) {
            pageEventId = "10005";
        } else if (TextUtils.equals(pageTitle, "GupAccountListActivity")) {
            pageEventId = "10004";
        }
        return pageEventId;
    }

    private static boolean isM() {
        return true;
    }
}
