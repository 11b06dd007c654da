/*
 * Loads bitmaps from files and shrinks an image file in place by re-encoding it as JPEG.
 */
package com.quadania.mobileappsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {
    private static final long MAX_BYTES = 1024 * 1024;

    public static Bitmap getBitmap(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Rewrites the image at path as a JPEG, lowering the quality until it fits in 1 MiB.
     */
    public static void compressBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        // Tries quality 90, 80 and so on down to 20. After the try at 20, quality becomes 10 and
        // the loop ends, so the result can still exceed 1 MiB. The file is always rewritten as
        // JPEG.
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > MAX_BYTES && quality > 10);
        try (FileOutputStream fos = new FileOutputStream(path)) {
            out.writeTo(fos);
        } catch (Throwable e) {
            // A failed write is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
