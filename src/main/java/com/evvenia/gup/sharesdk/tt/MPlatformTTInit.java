/*
 * Initializes the Twitter SDK from credentials kept in an assets XML file. InitTwitter first calls
 * parseXml, which pull-parses mars_share_sdk.xml and stores the MAppID and MAppSecret attributes
 * of an MPlatformTT element in two static fields. InitTwitter then builds a TwitterConfig from
 * those fields with a debug logger and calls Twitter.initialize. Both methods catch any Exception
 * and only log it, so a failure never reaches the caller.
 */
package com.evvenia.gup.sharesdk.tt;

import android.util.Log;

import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.CloseUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

public class MPlatformTTInit {
    private final static String TAG = "GiantSDKTT";
    private final static String CLASSTAG = "MPlatformTTInit";

    /**
     * Written by parseXml and read by InitTwitter. They stay null if the asset or element is
     * missing, and if several MPlatformTT elements exist, the last one parsed wins.
     */
    private static String consumer_key;
    private static String consumer_secret;

    /**
     * 初始化Twitter
     */
    public static void InitTwitter(ZTBaseApplication application){
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":InitTwitter()");

        // This must run before the builder below, because the auth config reads the static fields
        // set here. A parse failure is only logged, so the fields may still be null at that point.
        parseXml(application);

        try {
            TwitterConfig config = new TwitterConfig.Builder(application)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumer_key,consumer_secret))
                    .build();

            Twitter.initialize(config);

            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":InitTwitter Success");
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":InitTwitter Failed " + e.getMessage());
        }
    }

    /**
     * 读取配置信息: 从assets下的mars_share_sdk.xml中读取MPlatformTT节点的MAppID和MAppSecret属性
     */
    public static void parseXml(ZTBaseApplication application){
        InputStream inputStream = null;
        try {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":parseXml()");

            //Pull解析XML
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            //xml放在assets目录
            inputStream = application.getResources().getAssets().open("mars_share_sdk.xml");
            // A null encoding lets the parser work out the encoding from the stream itself.
            xmlPullParser.setInput(inputStream, null);

            //得到产生的事件
            int event = xmlPullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Because the factory is namespace aware, getName returns the local name.
                        // A match anywhere in the document overwrites both fields.
                        if (xmlPullParser.getName().equals("MPlatformTT")) {
                            consumer_key = xmlPullParser.getAttributeValue(null, "MAppID");
                            consumer_secret = xmlPullParser.getAttributeValue(null, "MAppSecret");
                        }
                        break;
                    default:
                        break;
                }
                //解析下一次事件
                event = xmlPullParser.next();
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":parseXml failed " + e.getMessage());
        } finally {
            // Runs on both success and failure; inputStream is still null if open() was never
            // reached.
            CloseUtils.closeIO(inputStream);
        }
    }

}
