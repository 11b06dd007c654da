/*
 * Coordinates the newer photo flow through a lazily created singleton. `startTakePhoto` saves
 * size, quality and output folder into static fields, resizes the chosen URI with
 * `PromptImageResizer`, and reports the resulting path to Unity as "SelectPhotoOK".
 * `ImageFileCropEngine` adapts the PictureSelector crop hook to UCrop. It builds its options from
 * those same static fields and loads previews with Glide. Because of this, the values from the
 * most recent `startTakePhoto` call are the ones a crop uses.
 */
package com.je.natives.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.util.ArrayList;

public class TakePhotoManager {

    /**
     * Created on the first `getInstance` call; the method has no locking.
     */
    private static TakePhotoManager instance = null;

    /**
     * Static settings written by `startTakePhoto` and read by `buildOptions` and the Glide loader
     * below.
     */
    private static String imagePath = "";
    private static int imageWidth;
    private static int imageHeight;
    private static int imageQuality;

    public static TakePhotoManager getInstance() {

        if (instance == null)
            instance = new TakePhotoManager();
        return instance;
    }
    public void startTakePhoto(Context context
            , Uri uri,String filePath, String reqtype, int width
            , int height ,String path , int qualitySize, int photoType, boolean allowGif) {

        imagePath = path;
        imageWidth = width;
        imageHeight = height;
        imageQuality = qualitySize;

        // With no URI, the user only sees a toast and Unity receives no "SelectPhotoOK" callback.
        if (uri == null)
        {
            String emptyTip =context.getString(com.unity3d.player.R.string.tip_select_picture_empty);
            Toast.makeText(context, emptyTip, Toast.LENGTH_LONG).show();
        }
        else
        {
            String picPath = "";
            try{
                // `allowGif` is forwarded to the resizer together with the target size and
                // quality.
                picPath = PromptImageResizer.resizeImgFromUri(context,uri,width,height,qualitySize,allowGif);
            }
            catch (Exception e)
            {
                LogHelper.logE(String.format("[TakePhotoManager] resizeImg 失败: %s filePath: %s",e.getMessage(),filePath));
            }
            // Runs even after a resize failure, in which case `picPath` is still the empty string
            // passed to Unity.
            CallUnityHelper.getInstance().CallBack("SelectPhotoOK", picPath);
            LogHelper.logD("[TakePhotoManager] onResult picPath: "+ picPath);
        }
    }

    /**
     * Starts UCrop from the PictureSelector fragment, and the result returns to that fragment
     * under the given request code. The custom image engine makes UCrop load its images through
     * Glide.
     */
    private class ImageFileCropEngine implements CropFileEngine {

        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            UCrop.Options options = buildOptions();
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // Skips loading when `ImageLoaderUtils` rejects the context.
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }

                    // Uses the stored target size as the Glide override.
                    Glide.with(context).load(url).override(imageWidth,imageHeight).into(imageView);
                }
                @Override
                public void loadImage(final Context context, Uri url, final int maxWidth, final int maxHeight, final OnCallbackListener<Bitmap> call) {
                    Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .override(maxWidth, maxHeight)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    if (call != null) {
                                        call.onCall(resource);
                                    }
                                }
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    // When the load is cleared, the listener receives null instead
                                    // of a bitmap.
                                    if (call != null) {
                                        call.onCall(null);
                                    }
                                }
                            });
                }
            });
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }
    /**
     * 配制UCrop，根据需求定制
     */
    private UCrop.Options buildOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setShowCropFrame(false);// 是否显示裁剪边框
        options.setShowCropGrid(false);
        options.setCircleDimmedLayer(false);
        options.withAspectRatio(1,1);
        options.setMaxBitmapSize(imageWidth);
        options.setCompressionQuality(imageQuality);
        options.setCropOutputPathDir(imagePath);
        options.isCropDragSmoothToCenter(false);
        options.setSkipCropMimeType(getNotSupportCrop());
        options.isForbidCropGifWebp(false);
        options.isForbidSkipMultipleCrop(true);
        // Lets the user zoom up to 100 times while cropping.
        options.setMaxScaleMultiplier(100);
        return options;
    }

    /**
     * Returns null, so no MIME types are listed as ones to skip cropping.
     */
    private String[] getNotSupportCrop() {
        return null;
    }
}
