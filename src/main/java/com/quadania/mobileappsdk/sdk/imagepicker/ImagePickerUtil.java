/*
 * Serves image requests for one activity, one pending request at a time, because the callback,
 * options and camera file are single fields. The camera path may first ask for the permission and
 * resumes only when the host forwards onRequestPermissionsResult. The camera and gallery paths
 * both finish in onActivityResult, which the host must also forward. That handler gathers the
 * returned URIs, makes a downscaled JPEG copy of each through scaledCopy, and answers the stored
 * callback once. Starting a new request before the last one is answered replaces its callback, so
 * the earlier callback gets no answer.
 */
package com.quadania.mobileappsdk.sdk.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a photo with the camera app or picks images from the gallery, and hands back the paths of
 * scaled JPEG copies in the app's cache ("giantcameratemp"). Asks for the camera permission first.
 */
public class ImagePickerUtil {
    /**
     * The host must forward results carrying these codes; any other code is left to the host.
     */
    public static final int REQUEST_CAMERA = 0x6801;
    public static final int REQUEST_GALLERY = 0x6802;
    public static final int REQUEST_CAMERA_PERMISSION = 0x6803;

    /**
     * Lets the host know before the camera permission dialog opens and once its result arrives.
     */
    public interface PermissionRequestCallback {
        void onPermissionRequestStart(String permission, int requestCode);

        void onPermissionRequestResult(String permission, int requestCode, boolean granted);
    }

    private final Activity activity;
    private PermissionRequestCallback permissionCallback;
    private ImagePickerOptions options = ImagePickerOptions.createDefault();
    /**
     * Cleared before each answer, whether cancel, error or success, so one request's callback is
     * called at most once.
     */
    private ImagePickerCallback callback;
    /**
     * The file the camera app writes into; onActivityResult reads it back from here.
     */
    private File cameraFile;

    /**
     * Package-private: instances come from ImagePickerManager.
     */
    ImagePickerUtil(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionRequestCallback(PermissionRequestCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public void takePhotoWithCamera(ImagePickerCallback callback) {
        takePhotoWithCamera(ImagePickerOptions.createDefault(), callback);
    }

    public void takePhotoWithCamera(ImagePickerOptions options, ImagePickerCallback callback) {
        this.options = options;
        this.callback = callback;
        // Without the permission the request stops here, keeping the callback; startCamera runs
        // later from onRequestPermissionsResult when the permission is granted.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionRequestStart(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
            }
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        startCamera();
    }

    private void startCamera() {
        try {
            cameraFile = newCacheFile();
            // The authority is the package name plus ".giantfileProvider" and must match a
            // FileProvider in the app's manifest whose paths cover the cache folder; otherwise
            // getUriForFile throws, and the catch reports the error code "camera".
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".giantfileProvider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write to the URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Throwable e) {
            fail("camera", e.getMessage());
        }
    }

    public void pickImageFromGallery(ImagePickerOptions options, ImagePickerCallback callback) {
        pick(options, callback, false);
    }

    public void pickMultipleImagesFromGallery(ImagePickerOptions options, ImagePickerCallback callback) {
        pick(options, callback, true);
    }

    private void pick(ImagePickerOptions options, ImagePickerCallback callback, boolean multiple) {
        this.options = options;
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // False asks the picker for a single image, true allows it to return several.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            // With no app able to handle the intent, the exception becomes the error code
            // "gallery".
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Throwable e) {
            fail("gallery", e.getMessage());
        }
    }

    /**
     * @return true when the result was the picker's own
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for foreign codes so the host can route the result elsewhere.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return false;
        }
        // The callback is taken and cleared first, so a repeated delivery of the same result is
        // ignored and still reported as handled.
        ImagePickerCallback cb = callback;
        callback = null;
        if (cb == null) {
            return true;
        }
        // Any result other than OK, such as the user backing out, is a cancel; nothing gets
        // copied.
        if (resultCode != Activity.RESULT_OK) {
            cb.onCancel();
            return true;
        }
        List<Uri> uris = new ArrayList<Uri>();
        if (requestCode == REQUEST_CAMERA) {
            // The camera writes to the file supplied earlier, so the returned intent is not read.
            uris.add(Uri.fromFile(cameraFile));
        } else if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<String>();
        // Images that can't be read are skipped: if three are picked and one fails, onSuccess gets
        // two paths. The decode error is sent only when nothing was returned or every image
        // failed.
        for (Uri uri : uris) {
            String path = scaledCopy(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            cb.onError("decode", "no image could be read");
        } else {
            cb.onSuccess(paths);
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (permissionCallback != null) {
            permissionCallback.onPermissionRequestResult(Manifest.permission.CAMERA, requestCode, granted);
        }
        if (granted) {
            startCamera();
        } else {
            // A denial is reported with the error code "permission" and a null message.
            fail("permission", null);
        }
    }

    private void fail(String code, String message) {
        ImagePickerCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onError(code, message);
        }
    }

    private File newCacheFile() {
        File dir = new File(activity.getCacheDir(), "giantcameratemp");
        dir.mkdirs();
        // Names have the form <millis>_<0-999>.jpg, such as "<millis>_417.jpg", so two files made
        // in the same millisecond only differ by the random part.
        return new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
    }

    private String scaledCopy(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, with no pixels, and spends its stream, so the
            // real decode below opens a second one.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = 1;
            // Doubles the power-of-two sample size while halving once more would still leave a
            // side at or above its limit. For 4000 by 3000 with the 1920 defaults, 4000/2 = 2000
            // is at least 1920, so the size becomes 2; then 4000/4 = 1000 and 3000/4 = 750 are
            // both below the limits, and the decode at 2 gives about 2000 by 1500. Each side
            // therefore ends below twice its limit. If the size can't be read, the loop never
            // runs.
            while (bounds.outWidth / (decode.inSampleSize * 2) >= options.maxWidth
                    || bounds.outHeight / (decode.inSampleSize * 2) >= options.maxHeight) {
                decode.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }
            // A null bitmap means the data is not a decodable image.
            if (bitmap == null) {
                return null;
            }
            File out = newCacheFile();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, fos);
            }
            return out.getAbsolutePath();
        } catch (Throwable e) {
            return null;
        }
    }
}
