package com.je.sdks.umeng;

import android.app.Activity;
import android.content.Context;

import com.je.config.AppInfoConstants;
import com.je.natives.LogHelper;
import com.umeng.commonsdk.UMConfigure;

public class UMengManager {
	private static UMengManager instance;
	
	public static UMengManager Instance() {
		if(instance==null){
			instance =new UMengManager();
		}
		return instance;

	}
	private Activity mActivity;	
	
	private String appkey ="";
	private String channel = "";
	
    /**
     * Stores the key and channel so that init() reuses them. The channel is always "google".
     */
    public void preInit(final Context context) {
		LogHelper.logD("============== UMEMNG preInit ==============");

		appkey = AppInfoConstants.UMEMNG_APPKEY;
    	channel = "google";
		UMConfigure.preInit(context, appkey, channel);
	}

    
    public void init(final Context context) {
		LogHelper.logD("============== UMEMNG init ==============");
    	// If preInit() never ran, this falls back to the same key and channel that it would have
    	// set.
    	if(appkey == ""){
			appkey = AppInfoConstants.UMEMNG_APPKEY;
    	}
    	if(channel == ""){
    		channel = "google";
    	}
    	
		// SDK logging is switched on every time, before init.
		UMConfigure.setLogEnabled(true);
		//appkey 在友盟申请,channel 为应用市场
		UMConfigure.init(context, appkey, channel,UMConfigure.DEVICE_TYPE_PHONE, null);
	}

}
