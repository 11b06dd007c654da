/*
 * Reads the content URI once per pass: a four-byte GIF check, a bounds-only decode, a subsampled
 * decode, and an EXIF read for orientation. The output goes to the external cache, or the internal
 * cache when there is no external one, and is named after the current time in milliseconds. Other
 * pictures are subsampled by powers of two while the result still covers the target, then scaled
 * to fit, rotated by EXIF, and written as JPEG.
 */
package com.je.natives.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked picture into the app's cache for the game: a GIF as it is when GIFs are allowed
 * (allowGif), anything else as a JPEG of the given quality, scaled down to fit width x height (0
 * keeps that side) and turned upright. Returns the new file's path.
 */
public class PromptImageResizer {

    public static String resizeImgFromUri(Context context, Uri uri, int width, int height, int quality, boolean allowGif) throws Exception {
        // The signature is checked only when allowGif is set, so a GIF with allowGif false is
        // re-encoded as a JPEG.
        boolean isGif = allowGif && isGif(context, uri);
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = new File(dir, "photo_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg"));
        if (isGif) {
            try (InputStream in = open(context, uri); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
            return out.getAbsolutePath();
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Subsampling needs a width above zero, and the factor doubles while halving again still
        // leaves both sides at or above the target. For 4000x3000 to 1000x1000: 2 gives 2000x1500;
        // 4 would give 1000x750, which fails the height test, so 2 is used.
        while ((width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width)
                && (height <= 0 || bounds.outHeight / (options.inSampleSize * 2) >= height)) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }

        // Scaling works from the width first, then shrinks further if the height still overflows.
        // The 2000x1500 decode with a 1000x1000 target gives 0.5 from the width; 750 then fits the
        // height, so the result is 1000x750.
        float scale = 1f;
        if (width > 0 && bitmap.getWidth() > width) {
            scale = (float) width / bitmap.getWidth();
        }
        if (height > 0 && bitmap.getHeight() * scale > height) {
            scale = (float) height / bitmap.getHeight();
        }
        // Math.max(1, ...) keeps a side from rounding to zero on an extreme aspect ratio.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // Rotation comes after scaling, so the limits apply to the stored orientation; a 90 or 270
        // degree turn swaps the final width and height.
        int rotation = rotation(context, uri);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            // Any quality outside 1-100, including 0, falls back to 90.
            result.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 90, os);
        }
        return out.getAbsolutePath();
    }

    private static boolean isGif(Context context, Uri uri) throws IOException {
        byte[] head = new byte[4];
        try (InputStream in = open(context, uri)) {
            // A short read counts as not a GIF; both GIF87a and GIF89a headers begin with these
            // four bytes.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * Any failure reading EXIF counts as no rotation, and orientations this switch does not list,
     * such as mirrored ones, also give 0.
     */
    private static int rotation(Context context, Uri uri) {
        try (InputStream in = open(context, uri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
