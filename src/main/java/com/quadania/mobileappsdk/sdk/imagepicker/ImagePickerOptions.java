/*
 * Chained settings that ImagePickerUtil reads directly. Defaults are 1920 by 1920 with quality 85.
 * Nothing checks ranges, so quality should stay within the 0 to 100 that Bitmap.compress accepts.
 */
package com.quadania.mobileappsdk.sdk.imagepicker;

/**
 * How picked images are scaled (longest sides) and compressed (JPEG quality).
 */
public class ImagePickerOptions {
    int maxWidth = 1920;
    int maxHeight = 1920;
    int quality = 85;

    public static ImagePickerOptions createDefault() {
        return new ImagePickerOptions();
    }

    public ImagePickerOptions setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    public ImagePickerOptions setQuality(int quality) {
        this.quality = quality;
        return this;
    }
}
