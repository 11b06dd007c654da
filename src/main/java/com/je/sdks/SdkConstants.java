/*
 * Shared constants for the SDK bridges: AppLovin debug switches, log tags for each platform, and
 * the request codes used to match activity results from the Facebook and Google sign-in flows.
 */
package com.je.sdks;

public class SdkConstants {

	//AppLovin Ads
	public static boolean APPLOVIN_TOTAL_DEBUG = false;
	/**
	 * Each derived flag copies its source once, when the class is initialized, so changing
	 * APPLOVIN_TOTAL_DEBUG at runtime does not update them.
	 */
	public static boolean APPLOVIN_SHOW_WATERINFO = APPLOVIN_TOTAL_DEBUG;
	public static boolean APPLOVIN_DEBUG = APPLOVIN_TOTAL_DEBUG;
	public static boolean APPLOVIN_DEBUG_LOG = APPLOVIN_DEBUG;
	
	// Facebook SDK (start 8000)
	public final static  String TAG_FACEBOOK = "Unity [facebook]";
	public final static int FACEBOOK_RESULT_PROFILE_ACTIVITY = 8001;
	public final static int FACEBOOK_RESULT_POSTS_ACTIVITY = 8002;
	public final static int FACEBOOK_RESULT_PERMISSIONS_ACTIVITY = 8003;
	public final static int FACEBOOK_RESULT_LOGIN_HANDLE = 64206;

	// Google SDK
	public final static  String TAG_GOOGLE = "Unity [google]";
	public final static int GOOGLE_RC_UNUSED = 5001;
	public final static int GOOGLE_RC_SIGN_IN = 9001;
	public final static int GOOGLE_RC_GET_TOKEN = 9002;
	public final static int GOOGLE_RC_GET_AUTH_CODE = 9003;

	public final static  String TAG_TWITTER = "Unity [twitter]";

	public final static  String TAG_TAPTAP = "Unity [taptap]";
}
