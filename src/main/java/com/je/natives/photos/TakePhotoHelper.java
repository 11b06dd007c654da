/*
 * Implements the older native photo flow for a Unity host: pick from the gallery or camera, crop
 * or thumbnail the image into `SavePath/image.jpg`, and report it to Unity. `setParameter` fills
 * static settings that every later step reads, so it has to run before `pickImage`. The host
 * activity forwards its results to `onActivityResult`, which routes by request code. A gallery
 * pick goes either to the system crop activity (`startPhotoZoom`) or straight to `saveToSd`. Both
 * paths end in `selectPhotoOK`, which sends "SelectPhotoOK" and restarts `UnityGameActivity`.
 * `resizeImg` is a separate utility that rescales a file in place.
 */
package com.je.natives.photos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.unity3d.player.UnityGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TakePhotoHelper {

    public static final String FILE_NAME = "image.jpg";
    // 用来标识请求gallery的activity
    public static final int PHOTOZOOM = 2;
    /**
     * Request code used for a gallery pick when `Selecttype` is nonzero; its result is turned into
     * a thumbnail by `saveToSd` instead of being cropped.
     */
    public static final int PHOTOZOOM_BY_CODE = 3;
    public static final int PHOTOHRAPH = 1;
    /**
     * Request code of the crop activity; when it returns OK, the cropped file is already at
     * `SavePath`, so only `selectPhotoOK` runs.
     */
    public static final int PHOTORESOULT = 4;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * `Width` and `Height` are the crop output size passed to the crop intent and the bounds given
     * to `ImageUtil.extractThumbNail`; `setParameter` overwrites them.
     */
    public static int Width = 100;
    public static int Height = 100;
    public static String PackageName = "";
    /**
     * Directory that receives image.jpg; on Android R and later, `startPhotoZoom` replaces it with
     * the public Pictures/`PackageName` folder.
     */
    public static String SavePath = "";
    public static int Quality = 100;

    /**
     * Zero sends a gallery pick to the crop activity; any other value makes `pickImage` use
     * `PHOTOZOOM_BY_CODE`.
     */
    public static int Selecttype = 0;
    /**
     * Stores settings in statics that later calls share, so a second call between a pick and its
     * result changes where that result is saved.
     */
    public static void setParameter(String packageName, int width, int height, String savepath, int quality, int selecttype)
    {
        PackageName = packageName;
        Width = width;
        Height = height;
        SavePath = savepath;
        Quality = quality;
        Selecttype = selecttype;
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        // Sets result code 100 on the calling activity before it launches the picker.
        activity.setResult(100);
        try {
            if (Selecttype == 0)
                activity.startActivityForResult(intent, PHOTOZOOM);
            else
                activity.startActivityForResult(intent, PHOTOZOOM_BY_CODE);
        }
        catch (Exception e)
        {
            // A failed launch is only logged, so Unity gets no callback for this pick.
            LogHelper.logE(e.toString());
        }

    }
    // 结果处理
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {

        // A cancelled or failed result returns early: no Unity callback is sent and the app does
        // not switch back to the Unity activity.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PHOTOHRAPH)
        {// 设置文件保存路径这里放在跟目录下
            // The camera result is read from image.jpg at the external storage root and cropped
            // from there.
            File picture = new File(Environment.getExternalStorageDirectory() + "/" + FILE_NAME);
            startPhotoZoom(activity, Uri.fromFile(picture));
        }
        if (requestCode == PHOTOZOOM && data != null) {
            startPhotoZoom(activity, data.getData());
            return;
        }
        if (requestCode == PHOTOZOOM_BY_CODE && data != null) {
            Uri uri = data.getData();
            try {
                saveToSd(activity, uri);
                selectPhotoOK(activity);
            } catch (Exception e) {
                // If reading the path or writing the thumbnail throws, the same picked URI goes to
                // the crop activity instead.
                startPhotoZoom(activity, data.getData());
            }
            return;
        }
        if (requestCode == PHOTORESOULT) {
            selectPhotoOK(activity);
        }
    }

    /**
     * Resolves the picked URI to a file path through the `MediaStore` DATA column. It writes a
     * thumbnail of that file to `SavePath/image.jpg` and creates the parent folders when needed.
     */
    private static void saveToSd(Activity activity, Uri data) throws Exception
    {
        String[] proj =  new String[]{MediaStore.Images.Media.DATA };
        // 好像是android多媒体数据库的封装接口，具体的看Android文档
        Cursor cursor = activity.getContentResolver().query(data, proj, null,null, null);
        // 按我个人理解 这个是获得用户选择的图片的索引值
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(proj[0]);
        String strPath = cursor.getString(columnIndex);
        cursor.close();
        // The arguments are passed as `Height` then `Width`, in the order
        // `ImageUtil.extractThumbNail` receives them here.
        Bitmap bitmap = ImageUtil.extractThumbNail(strPath, Height, Width, false);
        // 将bmp保存在sd卡中
        // 判断是否存在sd卡
        boolean sdCardExist = hasSdcard();

        // When no storage is mounted or no bitmap was produced, nothing is written and no
        // exception is thrown, so `selectPhotoOK` reports only an image.jpg that already exists.
        if (sdCardExist && bitmap != null) {
            File fileTest = new File(SavePath + "/" + FILE_NAME);
            if (!fileTest.getParentFile().exists())
                fileTest.getParentFile().mkdirs();

            FileOutputStream outputStream = new FileOutputStream(fileTest);
            // Compresses at fixed quality 100; the `Quality` field does not affect this path.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                outputStream.flush();
                outputStream.close();
            }
        }
    }
    /**
     * Reports the saved file to Unity only if `SavePath/image.jpg` exists. On R and later the full
     * path is sent (for example Pictures/`<PackageName>`/image.jpg); on older versions only
     * "image.jpg" is sent.
     */
    private static void selectPhotoOK(Activity activity)
    {
        try {
            File fileTest = new File(SavePath, FILE_NAME);
            if (fileTest.exists()) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    CallUnityHelper.getInstance().CallBack("SelectPhotoOK", fileTest.toString());
                }
                else {
                    CallUnityHelper.getInstance().CallBack("SelectPhotoOK", FILE_NAME);
                }
            }

        } catch (Exception e) {
            LogHelper.logD("aliselectPhotoOk:fail" + e.getMessage());
        }
        // Runs whether or not the callback was sent, so the app always returns to the Unity
        // activity.
        toUnityPlayerNativeActivity(activity);
    }


    /**
     * 判断sdcard是否存在
     */
    private static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /**
     * Launches the system crop intent with a 1:1 aspect ratio and `Width` x `Height` output. The
     * result is written to a file rather than returned as data, and its result comes back as
     * `PHOTORESOULT`.
     */
    private static void startPhotoZoom(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", Width);
            intent.putExtra("outputY", Height);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            // Both branches below put "output" again, and that later value replaces this one.
            intent.putExtra("output", Uri.fromFile(new File(SavePath, FILE_NAME)));
            intent.putExtra("return-data", false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                File mDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File imageFile = new File(mDir, PackageName);
                imageFile.mkdirs();
                File mFile = new File(imageFile.getPath(), FILE_NAME);
                // Updates `SavePath` so that `selectPhotoOK` later looks for the file in the same
                // folder the crop writes to.
                SavePath = mFile.getParentFile().getAbsolutePath();
                intent.putExtra("output", Uri.parse("file://" + mFile.getAbsolutePath()));
            }
            else
                intent.putExtra("output", Uri.fromFile(new File(SavePath, FILE_NAME)));
            activity.setResult(100);
            activity.startActivityForResult(intent, PHOTORESOULT);
        }
        catch (Exception e)
        {
            LogHelper.logE("startPhotoZoom e:"+e.getMessage());
        }
    }

    protected static void toUnityPlayerNativeActivity( final Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UnityGameActivity.class);
        // Starts `UnityGameActivity` with a plain intent; no flags or extras are set.
        activity.startActivity(intent);
    }


    /**
     * Scales the image file at `picPath` to exactly `width` x `height` and overwrites the same
     * file as JPEG at the given quality; the aspect ratio is not kept.
     */
    public static void resizeImg(String picPath, int width, int height, int quality)
    {
        BitmapFactory.Options options=new BitmapFactory.Options();
        // The first decode reads only the dimensions, so an image that already matches the size is
        // never loaded into memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        if (srcWidth==width&&srcHeight==height)
            return;

        options.inDither=false;
        options.inPreferredConfig= Bitmap.Config.ARGB_8888;
        options.inSampleSize=1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        Bitmap originBitmap = drawable.getBitmap();
        if (originBitmap == null)
            return;

        Matrix matrix = new Matrix();
        // Scale factors are computed per axis; for example, a 400x200 source to 100x100 gives 0.25
        // and 0.5.
        float scaleWidth = ((float) width / srcWidth);
        float scaleHeight = ((float) height / srcHeight);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
        try
        {
            // Writes over the source file; an error here is only logged.
            OutputStream outStream = new FileOutputStream(picPath);
            newbmp.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
            outStream.close();
            LogHelper.logD("---> picture output success!");
        }
        catch (Exception e)
        {
            LogHelper.logE("picture output fail "+e);
        }
    }
}
