/*
 * Pings each host in a list from a background thread and reports the results as one analytics
 * event. run() executes the system ping for every host in order and stores each parsed row in the
 * shared pingResult array. It then posts NETWORK_UPLOAD_DATA to a Handler bound to the main
 * looper. handleMessage builds a JSON payload from that same array and hands it by reflection to
 * GADCSDKApi, so the array is read only after the worker has finished writing it.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络频率检查
 *
 */
@Deprecated
public class NetworkRateMeasureThread extends Thread{
    private Context mContext;
    private static final String TAG = "Network";
    private ArrayList<String> pingUrlList;//检测的数据列表
    private static final String DATA_COLLECT_URL = "https://stat.collector.example/sdk/net-detect";//数据上报接口

    private static final int NETWORK_CLASS_UNKNOWN = 5;
    private static final int NETWORK_UPLOAD_DATA = 100;
    private static final int NETWORK_CLASS_4_G = 4;
    private static final int NETWORK_CLASS_3_G = 3;
    private static final int NETWORK_CLASS_2_G = 2;
    private static final int NETWORK_WIFI = 1;

    private static final String GAME_RUN_COUNT_WITH_RATIO = "network_speed_collect_count";
    /**
     * One row per host, in list order; each row is replaced by executePing's return value, so it
     * holds six strings on success or none on failure.
     */
    private String[][] pingResult;

    @Deprecated
    public NetworkRateMeasureThread(Context context, ArrayList<String> urlList) {
        super("InternetMeasureThread");
        mContext = context.getApplicationContext();

        pingUrlList = urlList;
        if(pingUrlList != null) {
            // Rows are sized to the host count so index i in run() lines up with
            // pingUrlList.get(i); a null list leaves this null and the upload leaves out the ping
            // key.
            pingResult = new String[pingUrlList.size()][6];
        }else {
            pingResult = null;
        }
    }

    public void run() {

        if(pingUrlList != null) {
            // Hosts are pinged one after another, each with up to ten echo requests, so the total
            // time grows with the length of the list.
            for (int i = 0; i < pingUrlList.size(); i++) {
                pingResult[i] = executePing(pingUrlList.get(i));
            }
        }
        // Drops any upload still queued so only the result set from this run is posted.
        mHandler.removeMessages(NETWORK_UPLOAD_DATA);
        Message msg = new Message();
        msg.what = NETWORK_UPLOAD_DATA;
        mHandler.sendMessage(msg);
    }

    /**
     * Built with the main looper, so handleMessage runs on the UI thread while run() stays on this
     * worker; any failure while building or sending the event is swallowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case NETWORK_UPLOAD_DATA: {
                        JSONObject json = new JSONObject();
                        json.put("gameid", IZTLibBase.getUserInfo().get("game_id"));
                        String channelid = IZTLibBase.getInstance().getPlatform() + "";
                        json.put("channelid", channelid);
                        if(pingUrlList != null) {
                            json.put("ping", new JSONArray(ConvertToJSON.array2json(pingResult)));
                        }
                        GiantSDKLog.getInstance().d(TAG, "NETWORK_UPLOAD_DATA: " + json.toString());

                        // The data SDK is reached only by reflection, so if its class is absent
                        // the call throws into the catch and nothing is sent.
                        ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                                .method("instance", IZTLibBase.getInstance().getActivity())
                                .method("event", "pt.9001", json.toString(), 0, false);

                        break;
                    }
                }
            }catch (Throwable throwable){}
        }
    };

    private String[] executePing(String host) {
        String result[] = new String[6];
        Runtime run = Runtime.getRuntime();
        Process proc = null;
        try {
            // Runs ten pings; the host string is appended after a space to form the command.
            proc = run.exec("/system/bin/ping -c 10 " + host);
            GiantSDKLog.getInstance().d(TAG, "ping callback: " + proc.waitFor());
            StringBuilder resultLine = new StringBuilder("");
            String line;
            // The earlier waitFor already blocked until the process exited, so this call returns
            // the same exit code at once; only code 0 is parsed, and any other code falls through
            // to the empty array.
            if (proc.waitFor() == 0) {
                BufferedReader in = new BufferedReader(new InputStreamReader(proc
                        .getInputStream()));
                while ((line = in.readLine()) != null) {
                    // Lines are joined without separators, which the DOTALL pattern below
                    // tolerates.
                    resultLine = resultLine.append(line);
                }
                in.close();
                GiantSDKLog.getInstance().d(TAG, "ping callback: " + resultLine.toString());
                // 解析 ping 输出：IP、丢包率以及 min/avg/max/mdev
                Pattern pattern = Pattern.compile("PING.*?(\\d*\\.\\d*\\.\\d*\\.\\d*).*?(\\d+%)\\spacket\\sloss.*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms",
                        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
                Matcher pingMatcher = pattern.matcher(resultLine.toString());
                while (pingMatcher.find()) {
                    // The pattern has six groups (IP, loss, min, avg, max, mdev), and this loop
                    // maps them to [host, loss, min, avg, max, IP], so mdev is not kept; e.g.
                    // output with 0% packet loss and 10.1/12.3/15.0/1.2 ms gives [host, "0%",
                    // "10.1", "12.3", "15.0", IP] before the percent sign is stripped.
                    for (int i=0; i < pingMatcher.groupCount(); i++) {
                        if (i == 0) result[i] = host;
                        else if (i == pingMatcher.groupCount() - 1)
                            result[i] = pingMatcher.group(1);
                        else
                            result[i] = pingMatcher.group(i + 1);
                    }
                }
                // With no match result[1] is still null, so this throws and the method returns an
                // empty array.
                result[1] = result[1].replace("%","");
                proc.destroy();
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        // Returned for a non-zero exit or any read or parse error, so that host's row has zero
        // columns.
        return new String[0];
    }


}
