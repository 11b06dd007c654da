package com.yalantis.ucrop;

/*
 * Stand-in for uCrop's image-loading hook (com.yalantis.ucrop.UCropImageEngine), which is not
 * served by Maven Central: the crop screen asks it for the pictures it shows.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {

    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
