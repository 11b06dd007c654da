/*
 * Turns Twitter tweet-composer result broadcasts into MPlatform share messages. Each message
 * passes 18 as the second argument and a status of 0 for success, -4 for failure and -1 for
 * cancel.
 */
package com.evvenia.gup.sharesdk.tt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvenia.gup.sharesdk.controller.MPlatform;

/**
 * TW当分享成功、分享失败、分享取消时将通过此广播接收器来通知给对应的回调
 */
public class TTSuccessBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("giant", "onReceive: ");
        // Calling equals on the constant avoids a NullPointerException when the intent has no
        // action. Any other action is ignored and sends nothing.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            MPlatform.marsShareSendMessage(0, 18, "Twitter分享成功");
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            MPlatform.marsShareSendMessage(-4, 18, "Twitter分享失败");
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            MPlatform.marsShareSendMessage(-1, 18, "Twitter分享取消");
        }
    }
}
