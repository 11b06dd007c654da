package com.je.natives.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails of picture files.
 */
public class ImageUtil {

    /**
     * The picture at path scaled to width x height: to fit inside it, or with crop to fill it and
     * cut the overflow from the centre. Null when the file is not a picture.
     */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        if (path == null || height <= 0 || width <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        double widthRatio = options.outWidth / (double) width;
        double heightRatio = options.outHeight / (double) height;
        double ratio = crop ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
        int targetWidth = Math.max(1, (int) (options.outWidth / ratio));
        int targetHeight = Math.max(1, (int) (options.outHeight / ratio));
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, (int) ratio);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
        if (!crop) {
            return scaled;
        }
        int x = Math.max(0, (scaled.getWidth() - width) / 2);
        int y = Math.max(0, (scaled.getHeight() - height) / 2);
        return Bitmap.createBitmap(scaled, x, y, Math.min(width, scaled.getWidth()), Math.min(height, scaled.getHeight()));
    }
}
