/*
 * Bridges caller requests, each usually a string map, to SDK features. Each request is forwarded
 * to ZTBaseUtils, GAReportApi or a plugin class reached by name through ReflectUtils, or answered
 * with a ZTMessage. The ZTMessage carries a "type" key and a "msg" JSON object and is delivered
 * through IZTLibBase.getInstance().sendMessage with id 81. Reaching plugins by class name lets the
 * share, screen-record and Athena features be absent without link errors. Most methods catch their
 * own exceptions and only log them, so callers get no failure signal. getSystemInfo alone replies
 * from a background thread; the other methods work on the caller's thread.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.sdk.report.GAReportActivity;
import com.quadania.mobileappsdk.sdk.report.GAReportApi;
import com.quadania.mobileappsdk.sdk.report.ReportBean;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Being abstract, it is used only through a subclass, which can override the instance methods (top
 * activity, sharing, screenshots, push binding) while the static request handlers stay shared.
 */
public abstract class IZTLibBaseExtend {

	/**
	 * Null means no top activity is known; the base has no way to find one.
	 */
	public String getTopActivity() {
		return null;
	}

	/**
	 * 分享，通过反射调用分享插件
	 */
	public void share(Activity activity, int shareDestinationType, GAShareParams shareParams, int shareType) {
		GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base share type = " + shareType);

		// The upload-and-share branch goes to the screen-record plugin, which receives the
		// destination type and params but not the activity.
		if (shareType == GAShareType.GAShareTypeUploadShare) {
			// 上传并分享
			ReflectUtils
					.reflect("com.quadania.mobileappsdk.record.ScreenRecord")
					.method("shareRecordVideo", shareDestinationType, shareParams);
		} else {
			// All other share types go to the share SDK singleton, with the destination int mapped
			// through GAShareType.getShareType; a reflection failure, such as the plugin being
			// absent, is only logged and nothing is shared.
			try {
				ReflectUtils
						.reflect("com.evvenia.gup.sharesdk.MShareSDK")
						.method("getInstance")
						.method("doShare", activity, GAShareType.getShareType(shareDestinationType), shareParams, shareType);
			} catch (Exception e) {
				ZTGiantCommonUtils.ZTLog.d(" no share plugin");
			}
		}
	}

	//打开自定义分享选择面板
	public void shareWithUI(Activity activity, GAShareParams paraObj, int shareType) {
		GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base shareWithUI type = " + shareType);

		try {
			ReflectUtils
					.reflect("com.evvenia.gup.sharesdk.ui.ShareUIDelegate")
					.method("getInstance")
					.method("shareWithUI", activity, paraObj, shareType);
			// Buried point 8001 in category "20" records result 0 here and -1 with the exception
			// message in the catch below, so both outcomes of the panel call are tracked.
			ZTBuriedPoint.clientBuriedPoint8001(1,
					"20", 0, "shareWithUI|param:" + paraObj.toString() + "|type:" + shareType);
		} catch (Exception e) {
			ZTGiantCommonUtils.ZTLog.d(" no share plugin ui ");
			ZTBuriedPoint.clientBuriedPoint8001(1, "20", -1
					, String.format("shareWithUI exception|params:%s,exception:%s", paraObj.toString() + "|type:" + shareType, e.getMessage()));
		}
	}
	/**
	 * 截图分享
	 * @param activity 当前活动的activity上下文
	 * @param x 截图的起始x坐标
	 * @param y 截图的起始y坐标
	 * @param width 截图的宽度
	 * @param height 截图的高度
	 * @return 截图保存路径，失败时为null
	 */
	public String screenshotShare(Activity activity, int x, int y, int width, int height) {
		try {
			int statusBarHeight = 0;
			Resources resources = activity.getResources();
			// The platform status_bar_height dimen gives the rows to strip from the top of the
			// capture, so the shared image shows only app content.
			int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
			statusBarHeight = resources.getDimensionPixelSize(resourceId);
			View decor = activity.getWindow().getDecorView();
			// The decor view's drawing cache renders the whole window, status bar rows included,
			// into one bitmap that is then cropped.
			decor.setDrawingCacheEnabled(true);
			decor.buildDrawingCache();
			Bitmap bitmap = decor.getDrawingCache();
			// A crop running past the right or bottom edge is rejected rather than clipped; with a
			// 1080 px wide bitmap, x=100 and width 1000 give 1100 > 1080, so null is returned.
			if ((x + width) > bitmap.getWidth()) {
				Log.e("base", "x=" + x + ",with=" + width + ",bitmap.with=" + bitmap.getWidth());
				Log.e("base", "x + width must be <= bitmap.width()");
				return null;
			} else if ((y + height) > bitmap.getHeight()) {
				Log.e("base", "y=" + y + ",height=" + height + ",bitmap.height=" + bitmap.getHeight());
				Log.e("base", "y + height must be <= bitmap.height()");
				return null;
			}
			// The test uses <=, so y equal to the status bar height passes but subtracts zero and
			// leaves the crop unchanged.
			if (y <= statusBarHeight) {
				height -= statusBarHeight - y;
				y = statusBarHeight;
			}
			// The crop starts at the clamped y and drops the rows above it from the height. For
			// example, with a 72 px status bar, y=0 and height 1000, the crop starts at row 72 and
			// is 928 px tall, so the status bar never appears in the image.
			bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
			// The file name is fixed in the external cache dir, so each screenshot overwrites the
			// previous one and callers must use the returned path before the next call.
			String imagePath = activity.getExternalCacheDir().getPath() + "/marsShare.png";
			if (!FileUtils.isFileExists(imagePath)) {
				FileUtils.createOrExistsFile(imagePath);
			}
			Log.i("", "imagePath=" + imagePath);
			File file = new File(imagePath);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// The finally block closes the stream even when compress throws; that exception then
			// reaches the outer catch and the method returns null.
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			decor.setDrawingCacheEnabled(false);
			return imagePath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 绑定推送账号
	 */
	public void bindAccount(String tags) {
		ZTBaseUtils.bindAccount(tags);
	}


	/**
	 * 添加本地通知
	 */
	public void bindLocalNotification(Map<String, String> map) {
		ZTBaseUtils.addLocalNotification(map);
	}

	/**
	 * 获取通告信息
	 */
	public static void getNoticeInfo(Map<String, String> map) {
		// Any Throwable is swallowed here, so a failed notice lookup is silent to the caller.
		try {
			ZTBaseUtils.getNoticeInfo(map);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * 获取权限弹窗
	 */
	@Deprecated
	public static void showPermissionView(Map<String, String> map) {
		try {
			// Only the "permissions" entry is passed on; a map without it passes null.
			GAPermissionManager.sendMsg(map.get("permissions"));
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * 返回隐私协议已同意
	 */
	@Deprecated
	public static void getPrivacy(Map<String, String> map) {
		try {
			// The map is ignored and a message of type "agree" with errcode 0 is sent each time,
			// so the caller is always told consent was given.
			ZTMessage message = new ZTMessage();
			message.errcode = 0;
			message.put("type", "agree");
			IZTLibBase.getInstance().sendMessage(81, message);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	/**
	 * 加入飞书群功能
	 */
	public static void joinFeiShuGroup(Map<String, String> map) {
		try {
			ZTBaseUtils.addChatter(map);
		} catch (Throwable ignored) {
		}

	}

	/**
	 * 获取礼包Code信息
	 */
	public static void getGiftCodeInfo(Map<String, String> map) {
		try {
			ZTBaseUtils.getGiftInfo(map);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * 游戏打开隐私政策
	 */
	public static void openPrivacyPolicy(Map<String, String> map) {
		// The policy openers differ only in the resource name for the base URL. Each appends
		// "?channel_id=…&game_id=…", which assumes the resource URL has no query of its own.
		final Context context = IZTLibBase.getInstance().getContext();
		String dlurl = ResourceUtil.getStringForResName(context, "evvenia_base_string_privacy_rule_url");
		String channel = "" + IZTLibBase.getInstance().getPlatform();
		// With platform 3 and game_id 12, the opened URL is the resource URL followed by
		// "?channel_id=3&game_id=12". A null game_id becomes the text "null".
		String game_id = String.valueOf(IZTLibBase.getUserInfo().get("game_id"));
		IZTLibBase.getInstance().openBaseWeb(dlurl +"?channel_id=" + channel + "&game_id=" + game_id);
	}

	/**
	 * 用户协议
	 *
	 */
	public static void openUserPolicy(Map<String, String> map) {
		final Context context = IZTLibBase.getInstance().getContext();
		String dlurl = ResourceUtil.getStringForResName(context, "evvenia_base_string_service_rule_url");
		String channel = "" + IZTLibBase.getInstance().getPlatform();
		String game_id = String.valueOf(IZTLibBase.getUserInfo().get("game_id"));
		IZTLibBase.getInstance().openBaseWeb(dlurl +"?channel_id=" + channel + "&game_id=" + game_id);
	}

	/**
	 * 儿童页面
	 *
	 */
	public static void openChildPolicy(Map<String, String> map) {
		// The child policy page is the same page open3rdPolicy opens.
		open3rdPolicy(map);
	}
	/**
	 * 打开儿童隐私协议页面
	 */
	public static void open3rdPolicy(Map<String, String> map) {
		final Context context = IZTLibBase.getInstance().getContext();
		String dlurl = ResourceUtil.getStringForResName(context, "evvenia_base_string_privacy_child_url");
		String channel = "" + IZTLibBase.getInstance().getPlatform();
		String game_id = String.valueOf(IZTLibBase.getUserInfo().get("game_id"));
		IZTLibBase.getInstance().openBaseWeb(dlurl +"?channel_id=" + channel + "&game_id=" + game_id);
	}

	/**
	 * Nothing is checked; the reply is always {"type":"DRMCheckResult","msg":{"code":0}}, a
	 * success result, and the map is unused.
	 */
	public static void checkLicense(Map<String, String> map){
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject1.put("code",0);
			jsonObject.put("type", "DRMCheckResult");
			jsonObject.put("msg", jsonObject1);
			ZTMessage message = new ZTMessage();
			message.errcode = 0;
			message.setJson_obj(jsonObject);
			IZTLibBase.getInstance().sendMessage(81, message);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public static void getPaidList(Map<String, String> map){
		ZTBaseUtils.getPaidList(map);
	}

	/**
	 * Sends a "restore" success with empty order, transaction and product ids without querying any
	 * store. Its code is the string "0", where checkLicense uses the number 0.
	 */
	public static void getAlreadyPayList(Map<String, String> map){
		try{
			JSONObject jsobj = new JSONObject();
			jsobj.put("info", "恢复成功");
			jsobj.put("code", "0");
			jsobj.put("orderId", "");
			jsobj.put("transaction_id", "");
			jsobj.put("product_id", "");
			JSONObject resp = new JSONObject();
			resp.put("type", "restore");
			resp.put("msg",jsobj);
			ZTMessage message = new ZTMessage();
			message.errcode = 0;
			message.setJson_obj(resp);
			IZTLibBase.getInstance().sendMessage(81, message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取商品列表
	 *
	 */
	public static void querySkuDetailsAsync(Map<String, String> map){
		ZTBaseUtils.querySkuDetailsAsync(map);
	}

	public static void saveShareDataToAthena(String jsonStrPara) {
		try {
			Log.d(IZTLibBase.TAG, "saveShareDataToAthena: json" + jsonStrPara);
			// Calls the Athena plugin's singleton by name; buried point 5003 records 0 on success
			// and -1 with the exception message if the reflective call throws.
			ReflectUtils
					.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter")
					.method("getInstance")
					.method("shareDataToAthena",jsonStrPara);
			ZTBuriedPoint.clientBuriedPoint8001(1,
					"5003", 0, "saveShareDataToAthena");
		} catch (Exception e) {
		    e.printStackTrace();
			ZTBuriedPoint.clientBuriedPoint8001(1, "5003", -1
					,  "saveShareDataToAthena exception|" + e.getMessage());
		}
	}

	/**
	 * 举报信息
	 * @param map 包含
	 *            zone_id
	 *            zone_name
	 *            role_id
	 *            role_name
	 *            feedaccount
	 *            feedtype
	 *            feedcontent
	 *            feedImgaeMax
	 */
	public static void feedBack(Map<String, String> map) {
		// A null map returns before any screen opens.
		if(map == null){
			return;
		}
		try {
			// Each absent key becomes an empty string, except notify_type, which defaults to "0".
			String zone_id = map.containsKey("zone_id")?map.get("zone_id"):"";
			String zone_name = map.containsKey("zone_name")?map.get("zone_name"):"";
			String role_id = map.containsKey("role_id")?map.get("role_id"):"";
			String role_name = map.containsKey("role_name")?map.get("role_name"):"";
			String feedaccount = map.containsKey("feedaccount")?map.get("feedaccount"):"";
			String feedtype = map.containsKey("feedtype")?map.get("feedtype"):"";
			String feedcontent = map.containsKey("feedcontent")?map.get("feedcontent"):"";
			String imgSize = map.containsKey("feedImgaeMax")?map.get("feedImgaeMax"):"";
			String feedNotify = map.containsKey("notify_type")?map.get("notify_type"):"0";
			String target_openid = map.containsKey("target_openid")?map.get("target_openid"):"";
			String target_role_id = map.containsKey("target_role_id")?map.get("target_role_id"):"";
			String target_role_name = map.containsKey("target_role_name")?map.get("target_role_name"):"";
			String feedback_type = map.containsKey("feedback_type")?map.get("feedback_type"):"";
			// The screenshot flag goes into the shared user info rather than the bean, and is set
			// to empty when absent, clearing any earlier value.
			IZTLibBase.getUserInfo().set("feedScreenshot", map.containsKey("feedScreenshot")?map.get("feedScreenshot"):"");

			ReportBean bean = new ReportBean();
			bean.setZone_id(zone_id);
			bean.setZone_name(zone_name);
			bean.setRole_id(role_id);
			bean.setRole_name(role_name);
			bean.setFeedaccount(feedaccount);
			bean.setFeedtype(feedtype);
			bean.setFeedcontent(feedcontent);
			bean.setFeedImgaeMax(imgSize);
			bean.setNotify_type(feedNotify);
			bean.setTarget_openid(target_openid);
			bean.setTarget_role_id(target_role_id);
			bean.setTarget_role_name(target_role_name);
			bean.setFeedback_type(feedback_type);
			// The bean travels as the "ReportData" extra to GAReportActivity, started from the
			// SDK's current activity.
			Intent intent = new Intent(IZTLibBase.getInstance().getActivity(), GAReportActivity.class);

			intent.putExtra("ReportData", bean);
			IZTLibBase.getInstance().getActivity().startActivity(intent);

		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}
	public static void feedBackNoUI(Map<String, String> map) {
		try {
			GAReportApi.feedBackNoUI(map);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	public static void feedBackSMS(Map<String, String> map) {
		try {
			GAReportApi.feedBackSMS(map);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	public static void sendDataToAthena(int what, int errorcode, String jsonStrPara) {
		try {
			Log.d(IZTLibBase.TAG, "sendDataToAthena -- what : " + what + ", errorcode = " + errorcode);
			// Any exception, including an absent Athena plugin, is dropped without logging.
			ReflectUtils
					.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter")
					.method("getInstance")
					.method("sendDataToAthena",what,errorcode,jsonStrPara);
		} catch (Exception ignored) {
		}
	}

	public static void getMobileModel(Map<String, String> map){
		//获取设备型号
		try {
			ZTBaseUtils.getMobileModel(map);
		} catch (Throwable ignored) {
		}
	}

	public static void onGAEvent(Map<String, String> map){
		Log.d(IZTLibBase.TAG, "onGAEvent: map");
		if(map == null){
			return;
		}
		try {
			// The event data key is read as lowercase "eventdata", unlike the camel-case keys
			// around it.
			String gameId = map.containsKey("gameId")? map.get("gameId"):"";
			String eventType = map.containsKey("eventType")? map.get("eventType"):"";
			String eventData = map.containsKey("eventdata")? map.get("eventdata"):"";
			String policyType = map.containsKey("policyType")? map.get("policyType"):"0";
			String isCollectData = map.containsKey("isCollectBasedata")? map.get("isCollectBasedata"):"0";
			// policyType is parsed with Integer.valueOf, so a non-numeric value throws and the
			// event is dropped by the catch. Base-data collection is on only when
			// isCollectBasedata is exactly "1".
			IZTLibBase.getInstance().onGAEvent(gameId,eventType,eventData, Integer.valueOf(policyType),
					TextUtils.equals(isCollectData, "1"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void openFunWebview(Map<String, String> map){
		Log.d(IZTLibBase.TAG, "openFunWebview: map");
		ZTBaseUtils.openFunWebview(map);
	}

	public static void openCaptcha(Map<String, String> map){
		Log.d(IZTLibBase.TAG, "openCaptcha: map");
		// The query starts with "implant=android" and then adds "&key=value" for each entry in map
		// iteration order, with values appended without URL encoding; {a=1} yields
		// "implant=android&a=1".
		StringBuffer sb = new StringBuffer();
		sb.append("implant=android");
		if (map != null) {
			try {
				for (String key : map.keySet()) {
					try {
						sb.append("&").append(key+"=").append(map.get(key));
					}catch (Throwable ignored){
					}
				}
			}catch(Throwable ignored){
			}
		}
		String url = "https://captcha.example/static/verify2023/index.html?"+sb.toString();
		// The "openCaptcha" tag given to the Athena browser is the same type string
		// onAthenaH5Event matches to report load failures.
		IZTLibBase.getInstance().openAthenaBrowser(IZTLibBase.getInstance().getActivity(), url, "0", "openCaptcha");
	}

	/**
	 * Copies every map entry into "msg" and sends it as type "openCaptcha"; a null map still sends
	 * an empty "msg".
	 */
	public static void setCaptchaResult(Map<String, String> map){
		ZTMessage message = new ZTMessage();
		message.put("type", "openCaptcha");
		JSONObject msg = new JSONObject();
		message.errcode = 0;
		if (map != null) {
			try {
				for (String key : map.keySet()) {
					try {
						msg.put(key, map.get(key));
					}catch (Throwable ignored){
					}
				}
			}catch(Throwable ignored){
			}
		}
		message.put("msg", msg);
		IZTLibBase.getInstance().sendMessage(81, message);
	}

	public static void onAthenaH5Event(int webviewcode, String type, JSONObject json){
		//验证码页面加载出错时，回调网络错误结果
		if(1 == webviewcode && TextUtils.equals(type, "openCaptcha")){
			ZTMessage message = new ZTMessage();
			message.errcode = 0;
			message.put("type", type);
			try {
				JSONObject msg = new JSONObject();
				msg.put("error", "net error");
				msg.put("code", "1");
				msg.put("nonce", "");
				msg.put("token", "");
				message.put("msg", msg);
			}catch(Throwable ignored){
				ignored.printStackTrace();
			}
			IZTLibBase.getInstance().sendMessage(81, message);
		}
	}
	/**
	 * 游戏内关闭数据上报
	 */
	public static void closeGadcData(Map<String, String> map){
		try {
			// Stores "dataUpload_Close" as "1" in the shared user info; nothing in this class sets
			// it back.
			IZTLibBase.getUserInfo().set("dataUpload_Close", "1");
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
	/**
	 * 打开外部浏览器页面，而不是WebView
	 * @param map 包含url
	 */
	public static void openSystemWeb(Map<String, String> map){
		try {
			// ACTION_VIEW with the URL hands it to whatever app handles that URI.
			// FLAG_ACTIVITY_NEW_TASK makes that app start in its own task.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(map.get("url")));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			IZTLibBase.getInstance().getActivity().startActivity(intent);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	public static void athenaH5CallBack(Map<String, String> map){
		try {
			// "msg" must be a JSON object string; otherwise the JSONObject constructor throws, the
			// catch logs it, and nothing is sent.
			String type = map.get("type");
			String msg = map.get("msg");
			ZTMessage message = new ZTMessage();
			message.errcode = 0;
			message.put("type", type);
			JSONObject msgJson = new JSONObject(msg);
			message.put("msg", msgJson);
			IZTLibBase.getInstance().sendMessage(81, message);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Relays every map entry unchanged as the "msg" of an "h5ActEvent" message, in the same way
	 * setCaptchaResult does for captcha results.
	 */
	public static void h5ActEvent(Map<String, String> map){
		Log.d(IZTLibBase.TAG, "h5ActEvent: map");
		try {
			ZTMessage message = new ZTMessage();
			message.put("type", "h5ActEvent");
			JSONObject msg = new JSONObject();
			message.errcode = 0;
			if (map != null) {
				try {
					for (String key : map.keySet()) {
						try {
							msg.put(key, map.get(key));
						}catch (Throwable ignored){
						}
					}
				}catch(Throwable ignored){
				}
			}
			message.put("msg", msg);
			IZTLibBase.getInstance().sendMessage(81, message);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取设备基础信息
	 */
	public static void getSystemInfo(Map<String, String> map){
		// Each call starts a new thread, so the reply is sent asynchronously from that thread, not
		// the caller's.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				JSONObject msg = new JSONObject();
				try {
					// Returning here still runs the finally block, so a null map or empty "keys"
					// produces an empty "msg" reply rather than no reply.
					if(map == null || TextUtils.isEmpty(map.get("keys"))){
						return;
					}
					Map<String, Object> dataMap = GADCWrappedData.instance(IZTLibBase.getInstance().mActivity).buildAllData();

					// "keys" is a comma list. For "model,device_udid", model comes from the
					// collected data map and device_udid from ZTDeviceUtil. A key missing from the
					// data map gets a null value, which org.json treats as removal, so it is left
					// out.
					String keys[] = RegexUtils.getSplits(map.get("keys"),",");
					for(String key:keys){
						if(TextUtils.equals("device_udid", key)){
							//设备udid特殊一点
							msg.put("device_udid", ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().mActivity));
						}else {
							msg.put(key, dataMap.get(key));
						}
					}
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}finally {
					// The reply is sent whether or not collection threw, carrying whatever keys
					// were filled before the failure. If sending itself fails, a buried point
					// records the message.
					try {
						ZTMessage message = new ZTMessage();
						message.put("type", "getSystemInfo");
						message.errcode = 0;
						message.put("msg", msg);
						IZTLibBase.getInstance().sendMessage(81, message);
					}catch(Throwable te){
						te.printStackTrace();
						ZTBuriedPoint.clientBuriedPoint8001Now(30, 0,
								"getSystemInfo|" + te.getMessage(), "3");
					}
				}
			}
		};
		new Thread(runnable).start();
	}
	/**
	 * 获取聚合SDK渠道，如：
	 * <meta-data
	 * android:name="gagup.ad.platform"
	 * android:value="xxxx" />
	 */
	public static void getADName(Map<String, String> map){
		JSONObject jsonObj = new JSONObject();
		try {
			// Reads the "gagup.ad.platform" meta-data through the application context of the
			// current activity and returns it as "ad_name" in a "getADName" reply.
			jsonObj.put("ad_name", ManifestMetaData.getMetadata(IZTLibBase.getInstance().getActivity().getApplicationContext(), "gagup.ad.platform"));

			ZTMessage message = new ZTMessage();
			message.put("type", "getADName");
			message.errcode = 0;
			message.put("msg", jsonObj);
			IZTLibBase.getInstance().sendMessage(81, message);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
