package com.yalantis.ucrop;

/*
 * Stand-in for the uCrop crop screen's launcher (com.yalantis.ucrop.UCrop), which is not served by
 * Maven Central: it gathers the source, the destination and the options into the crop screen's
 * intent and starts it for a result from the fragment.
 */

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class UCrop {
    private static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    private static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    private static final String EXTRA_DATA_SOURCE = "com.yalantis.ucrop.DataSource";
    private static final String CROP_ACTIVITY = "com.yalantis.ucrop.UCropActivity";

    private static UCropImageEngine imageEngine;
    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
        extras.putStringArrayList(EXTRA_DATA_SOURCE, dataSource);
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        imageEngine = engine;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(context, CROP_ACTIVITY);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class Options {
        private final Bundle options = new Bundle();

        public Bundle getOptionBundle() {
            return options;
        }

        public void setHideBottomControls(boolean hide) {
            options.putBoolean("HideBottomControls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            options.putBoolean("FreeStyleCrop", enabled);
        }

        public void setShowCropFrame(boolean show) {
            options.putBoolean("ShowCropFrame", show);
        }

        public void setShowCropGrid(boolean show) {
            options.putBoolean("ShowCropGrid", show);
        }

        public void setCircleDimmedLayer(boolean circle) {
            options.putBoolean("CircleDimmedLayer", circle);
        }

        public void withAspectRatio(float x, float y) {
            options.putFloat("AspectRatioX", x);
            options.putFloat("AspectRatioY", y);
        }

        public void setMaxBitmapSize(int size) {
            options.putInt("MaxBitmapSize", size);
        }

        public void setCompressionQuality(int quality) {
            options.putInt("CompressionQuality", quality);
        }

        public void setCropOutputPathDir(String dir) {
            options.putString("CropOutputPathDir", dir);
        }

        public void isCropDragSmoothToCenter(boolean smooth) {
            options.putBoolean("CropDragSmoothToCenter", smooth);
        }

        public void setSkipCropMimeType(String... mimeTypes) {
            options.putStringArray("SkipCropMimeType", mimeTypes);
        }

        public void isForbidCropGifWebp(boolean forbid) {
            options.putBoolean("ForbidCropGifWebp", forbid);
        }

        public void isForbidSkipMultipleCrop(boolean forbid) {
            options.putBoolean("ForbidSkipMultipleCrop", forbid);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            options.putFloat("MaxScaleMultiplier", multiplier);
        }
    }
}
