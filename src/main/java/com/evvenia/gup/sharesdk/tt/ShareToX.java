/*
 * Static helpers that share text, one image or several images through the system chooser. Each
 * builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent and passes it, with its text, to
 * startChooser. When no activity can be started, startChooser falls back to the web tweet page
 * carrying only that text.
 */
package com.evvenia.gup.sharesdk.tt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareToX {

    private static final String X_PACKAGE_NAME = "com.twitter.android";

    /**
     * 分享文本到 X
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent, text);
    }

    /**
     * 分享图片到 X
     */
    public static void shareImage(Context context, Uri imageUri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the chosen app read the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (text != null && !text.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        startChooser(context, intent, text);
    }

    /**
     * 分享多张图片到 X
     */
    public static void shareImages(Context context, List<Uri> imageUris, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // The list is copied into an ArrayList because this extra takes that type; the caller's
        // list is not changed.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(imageUris));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (text != null && !text.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        startChooser(context, intent, text);
    }

    /**
     * The chooser wraps the prepared intent; only ActivityNotFoundException leads to the browser
     * fallback.
     */
    private static void startChooser(Context context, Intent intent, String fallbackText) {
        try {
            Intent chooser = Intent.createChooser(intent, "Share to X");
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // 未安装 X 客户端，尝试用浏览器分享
            try {
                // URLEncoder uses form encoding, so spaces become plus signs, e.g. hi there
                // becomes hi+there, and a null text gives an empty text parameter. No images are
                // carried, any failure here is swallowed, and the toast shows only after the
                // browser intent starts.
                String url = "https://twitter.com/intent/tweet?text=" +
                        (fallbackText != null ? URLEncoder.encode(fallbackText, "UTF-8") : "");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(webIntent);
                Toast.makeText(context, "未安装 X，将使用浏览器分享", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                // 静默处理
            }
        }
    }
}
