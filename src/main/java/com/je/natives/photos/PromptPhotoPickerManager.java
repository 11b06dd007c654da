/*
 * Launches the system image picker from a host Activity for one image or several, and turns the
 * result into file paths delivered through callbacks. One process-wide instance holds the
 * application context, the current Activity and at most one pending callback per mode.
 * openPhotoPicker or openMultiplePhotoPicker stores the callback and starts the picker, and the
 * host must then forward its onActivityResult here. Result handling takes and clears the pending
 * callback under the instance lock. It then resolves each URI to a file path, or copies it into
 * the cache directory, on a new worker thread and reports success, cancellation or error.
 */
package com.je.natives.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PromptPhotoPickerManager {
    private static final String TAG = "Unity [PromptPhotoPickerManager]";
    /**
     * Holds the single instance; destroyInstance resets it to null, so the next getInstance builds
     * a fresh one.
     */
    private static final AtomicReference<PromptPhotoPickerManager> INSTANCE =
        new AtomicReference<>();
    /**
     * onActivityResult routes results by these codes, so only results carrying one of these two
     * values reach the callbacks.
     */
    private static final int REQUEST_CODE_SINGLE_PHOTO = 1001;
    private static final int REQUEST_CODE_MULTIPLE_PHOTO = 1002;

    private Context context;
    private Activity currentActivity;
    /**
     * Written under the instance lock but also read without it in the error lambdas, so volatile
     * keeps those reads current.
     */
    private volatile PhotoPickerCallback singleCallback;
    private volatile MultiplePhotoPickerCallback multipleCallback;

    public interface PhotoPickerCallback {
        void onPhotoSelected(String photoPath, Uri photoUri);
        void onPhotoSelectionCancelled();
        void onPhotoSelectionError(String errorMessage);
    }

    public interface MultiplePhotoPickerCallback {
        void onMultiplePhotosSelected(List<String> photoPaths, List<Uri> photoUris);
        void onPhotoSelectionCancelled();
        void onPhotoSelectionError(String errorMessage);
    }

    private PromptPhotoPickerManager(Context context) {
        // Keeping the application context rather than the passed one means the instance does not
        // hold on to an Activity through this field.
        this.context = context.getApplicationContext();
    }

    public static PromptPhotoPickerManager getInstance(Context context) {
        PromptPhotoPickerManager instance;
        // If two threads race, both may construct an instance, but only the compareAndSet winner
        // is stored; the loser loops, reads the winner and returns it, discarding its own.
        do {
            instance = INSTANCE.get();
            if (instance != null) {
                return instance;
            }
            instance = new PromptPhotoPickerManager(context);
        } while (!INSTANCE.compareAndSet(null, instance));
        return instance;
    }

    /**
     * Returns null before the first getInstance and after destroyInstance.
     */
    public static PromptPhotoPickerManager getInstanceIfExists() {
        return INSTANCE.get();
    }

    /**
     * The argument must be non-null because the log line calls getClass on it; use
     * clearCurrentActivity to drop the reference.
     */
    public synchronized void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        Log.d(TAG, "设置当前 Activity: " + activity.getClass().getSimpleName());
    }

    public synchronized void clearCurrentActivity() {
        this.currentActivity = null;
        Log.d(TAG, "清除当前 Activity 引用");
    }

    /**
     * A new call replaces any callback still pending from an earlier single-photo request, and the
     * replaced one is never notified.
     */
    public void openPhotoPicker(PhotoPickerCallback callback) {
        synchronized (this) {
            this.singleCallback = callback;
        }

        // With no live Activity this runs on a plain background thread, where getValidActivity
        // normally still returns null and the error branch is taken.
        executeOnUiThread(() -> {
            Activity activity = getValidActivity();
            if (activity == null) {
                safeInvokeSingleCallback(() -> {
                    // The lambda reads the field when it runs, so it reports to whatever callback
                    // is current then. This error path does not clear the field.
                    PhotoPickerCallback current = singleCallback;
                    if (current != null) {
                        current.onPhotoSelectionError("没有有效的 Activity");
                    }
                });
                return;
            }

            try {
                Intent intent = createPhotoPickerIntent(false);
                activity.startActivityForResult(intent, REQUEST_CODE_SINGLE_PHOTO);
            } catch (Exception e) {
                Log.e(TAG, "打开照片选择器失败", e);
                safeInvokeSingleCallback(() -> {
                    if (singleCallback != null) {
                        singleCallback.onPhotoSelectionError("无法打开照片选择器: " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Mirrors openPhotoPicker but uses the multiple-photo callback slot and request code, so one
     * single and one multiple request can be pending at the same time.
     */
    public void openMultiplePhotoPicker(MultiplePhotoPickerCallback callback) {
        synchronized (this) {
            this.multipleCallback = callback;
        }

        executeOnUiThread(() -> {
            Activity activity = getValidActivity();
            if (activity == null) {
                safeInvokeMultipleCallback(() -> {
                    MultiplePhotoPickerCallback current = multipleCallback;
                    if (current != null) {
                        current.onPhotoSelectionError("没有有效的 Activity");
                    }
                });
                return;
            }
	
            try {
                Intent intent = createPhotoPickerIntent(true);
                activity.startActivityForResult(intent, REQUEST_CODE_MULTIPLE_PHOTO);
            } catch (Exception e) {
                Log.e(TAG, "打开多选照片选择器失败", e);
                safeInvokeMultipleCallback(() -> {
                    if (multipleCallback != null) {
                        multipleCallback.onPhotoSelectionError("无法打开照片选择器: " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * The host Activity must call this from its own onActivityResult. Request codes other than the
     * two above fall through both the switch and handleCancellation and are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            handleCancellation(requestCode);
            return;
        }

        // A RESULT_OK with no Intent is reported as a cancellation, not as an error.
        if (data == null) {
            handleCancellation(requestCode);
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SINGLE_PHOTO:
                handleSinglePhotoResult(data);
                break;
            case REQUEST_CODE_MULTIPLE_PHOTO:
                handleMultiplePhotoResult(data);
                break;
        }
    }

    /**
     * Both branches wrap the intent in a chooser; the fallback only changes the action to
     * ACTION_GET_CONTENT with an image MIME type and the openable category.
     */
    private Intent createPhotoPickerIntent(boolean allowMultiple) {
        Intent intent = new Intent();
        
        try {
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            
            if (allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            
            return Intent.createChooser(intent, "选择图片");
            
        } catch (Exception e) {
            Log.d(TAG, "ACTION_PICK 不可用，使用 ACTION_GET_CONTENT");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            
            if (allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            
            return Intent.createChooser(intent, "选择图片");
        }
    }

    private void handleSinglePhotoResult(Intent data) {
        PhotoPickerCallback callback;
        synchronized (this) {
            // Taking and clearing the callback in one locked step means it fires at most once; a
            // repeated result with the same code finds null and returns.
            callback = this.singleCallback;
            this.singleCallback = null;
        }

        if (callback == null) return;

        Uri selectedImageUri = data.getData();
        if (selectedImageUri != null) {
            processSelectedPhoto(selectedImageUri, callback);
        } else {
            // RESULT_OK without a data URI counts as a cancellation.
            callback.onPhotoSelectionCancelled();
        }
    }

    private void handleMultiplePhotoResult(Intent data) {
        MultiplePhotoPickerCallback callback;
        synchronized (this) {
            callback = this.multipleCallback;
            this.multipleCallback = null;
        }

        if (callback == null) return;

        // getSelectedUrisFromIntent returns an empty list rather than null, so the empty check
        // decides the cancellation case.
        List<Uri> selectedUris = getSelectedUrisFromIntent(data);
        if (selectedUris == null || selectedUris.isEmpty()) {
            callback.onPhotoSelectionCancelled();
            return;
        }

        Log.d(TAG, "选择了 " + selectedUris.size() + " 张照片");
        processMultipleSelectedPhotos(selectedUris, callback);
    }

    /**
     * Unlike the success path, cancellation is posted through executeOnUiThread, so it reaches the
     * callback on the UI thread when an Activity is live.
     */
    private void handleCancellation(int requestCode) {
        if (requestCode == REQUEST_CODE_SINGLE_PHOTO) {
            safeInvokeSingleCallback(() -> {
                PhotoPickerCallback callback;
                synchronized (this) {
                    callback = this.singleCallback;
                    this.singleCallback = null;
                }
                if (callback != null) {
                    callback.onPhotoSelectionCancelled();
                }
            });
        } else if (requestCode == REQUEST_CODE_MULTIPLE_PHOTO) {
            safeInvokeMultipleCallback(() -> {
                MultiplePhotoPickerCallback callback;
                synchronized (this) {
                    callback = this.multipleCallback;
                    this.multipleCallback = null;
                }
                if (callback != null) {
                    callback.onPhotoSelectionCancelled();
                }
            });
        }
    }

    private List<Uri> getSelectedUrisFromIntent(Intent data) {
        List<Uri> uris = new ArrayList<>();
        
        // When present, ClipData takes precedence and getData is not consulted. A single pick may
        // arrive only through getData, which the else branch covers. Items with a null URI are
        // skipped.
        if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                Uri uri = data.getClipData().getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        
        return uris;
    }

    private void processSelectedPhoto(Uri imageUri, PhotoPickerCallback callback) {
        // The path lookup and copy run on a new thread, so onPhotoSelected and
        // onPhotoSelectionError are called on that worker thread, not the UI thread. The callback
        // was captured before this point, so cancelCurrentOperation cannot stop it.
        new Thread(() -> {
            try {
                // A direct path is tried first; only when that yields null is the content copied
                // into the cache directory.
                String filePath = getFilePathFromUri(imageUri);
                if (filePath != null) {
                    callback.onPhotoSelected(filePath, imageUri);
                } else {
                    File cachedFile = copyUriToCache(imageUri);
                    if (cachedFile != null) {
                        callback.onPhotoSelected(cachedFile.getAbsolutePath(), imageUri);
                    } else {
                        callback.onPhotoSelectionError("无法获取照片文件路径");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "处理选择的照片时出错", e);
                callback.onPhotoSelectionError("处理照片时出错: " + e.getMessage());
            }
        }).start();
    }

    private void processMultipleSelectedPhotos(List<Uri> imageUris, MultiplePhotoPickerCallback callback) {
        new Thread(() -> {
            try {
                List<String> photoPaths = new ArrayList<>();
                List<Uri> validUris = new ArrayList<>();
                
                // URIs that yield no path are skipped, so the two lists stay index-aligned. For
                // example, with three URIs where the second fails, both lists hold entries for the
                // first and third URIs at indexes 0 and 1.
                for (Uri uri : imageUris) {
                    String filePath = getFilePathFromUri(uri);
                    if (filePath != null) {
                        photoPaths.add(filePath);
                        validUris.add(uri);
                        Log.d(TAG, "照片路径: " + filePath);
                    } else {
                        File cachedFile = copyUriToCache(uri);
                        if (cachedFile != null) {
                            photoPaths.add(cachedFile.getAbsolutePath());
                            validUris.add(uri);
                            Log.d(TAG, "缓存照片路径: " + cachedFile.getAbsolutePath());
                        } else {
                            Log.w(TAG, "无法获取照片路径: " + uri.toString());
                        }
                    }
                }
                
                // An error is reported only when every URI failed; partial success still goes to
                // onMultiplePhotosSelected.
                if (!photoPaths.isEmpty()) {
                    callback.onMultiplePhotosSelected(photoPaths, validUris);
                } else {
                    callback.onPhotoSelectionError("无法获取任何照片的文件路径");
                }
                
            } catch (Exception e) {
                Log.e(TAG, "处理多张选择的照片时出错", e);
                callback.onPhotoSelectionError("处理照片时出错: " + e.getMessage());
            }
        }).start();
    }

    private String getFilePathFromUri(Uri uri) {
        if (uri == null) return null;
        
        String scheme = uri.getScheme();
        if (scheme == null) return null;

        // A file URI's path is returned without checking that it is readable. Schemes other than
        // file and content return null, which sends the caller to copyUriToCache.
        if ("file".equals(scheme)) {
            return uri.getPath();
        } else if ("content".equals(scheme)) {
            return getFilePathFromContentUri(uri);
        }

        return null;
    }

    /**
     * Returns null when the provider has no DATA value for the URI, the app cannot read the file
     * it names (scoped storage), or the query fails; the cursor is always closed.
     */
    private String getFilePathFromContentUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider lacks the DATA column; the catch
                // below turns that into a null result.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String path = cursor.getString(columnIndex);
                return path != null && new File(path).canRead() ? path : null;
            }
        } catch (Exception e) {
            Log.e(TAG, "从 Content URI 获取文件路径失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null when the resolver gives no stream or any step throws. Nothing here deletes the
     * copy, so each picked image adds a file to the cache directory.
     */
    private File copyUriToCache(Uri sourceUri) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(sourceUri);
            if (inputStream == null) return null;

            File cacheDir = context.getCacheDir();
            // Each copy gets a new unique name, and the .jpg suffix is fixed whatever the source
            // type is.
            File tempFile = File.createTempFile("picked_image_", ".jpg", cacheDir);
            outputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at end of stream, and only the bytesRead bytes of each chunk are
            // written, so a short final chunk is copied exactly.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            Log.d(TAG, "文件已复制到缓存: " + tempFile.getAbsolutePath());
            return tempFile;

        } catch (Exception e) {
            Log.e(TAG, "复制文件到缓存失败", e);
            return null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭流失败", e);
            }
        }
    }

    /**
     * Work runs on the UI thread only when a live Activity exists; otherwise it runs on a new
     * background thread.
     */
    private void executeOnUiThread(Runnable runnable) {
        Activity activity = getValidActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            new Thread(runnable).start();
        }
    }

    private void safeInvokeSingleCallback(Runnable runnable) {
        executeOnUiThread(runnable);
    }

    private void safeInvokeMultipleCallback(Runnable runnable) {
        executeOnUiThread(runnable);
    }

    /**
     * An Activity that is finishing is treated as absent, so nothing is launched on or posted to
     * it.
     */
    private synchronized Activity getValidActivity() {
        return (currentActivity != null && !currentActivity.isFinishing()) ? currentActivity : null;
    }

    /**
     * Builds the single-select intent and asks the package manager whether any activity resolves
     * it; no current Activity is needed.
     */
    public boolean isPhotoPickerAvailable() {
        Intent testIntent = createPhotoPickerIntent(false);
        return testIntent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Clears the fields under the same instance lock the synchronized methods use. A result that
     * later reaches the old instance finds no callback and is dropped.
     */
    public static void destroyInstance() {
        PromptPhotoPickerManager instance = INSTANCE.getAndSet(null);
        if (instance != null) {
            synchronized (instance) {
                instance.singleCallback = null;
                instance.multipleCallback = null;
                instance.currentActivity = null;
            }
            Log.d(TAG, "照片选择器单例已销毁");
        }
    }

    /**
     * Only forgets the pending callbacks; a picker already on screen stays open, and its later
     * result is dropped because the callback slots are null.
     */
    public synchronized void cancelCurrentOperation() {
        this.singleCallback = null;
        this.multipleCallback = null;
        Log.d(TAG, "已取消当前照片选择操作");
    }
}
