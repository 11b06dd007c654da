/*
 * Copies an image file at a given path into the shared media collection. On API 29 and later it
 * inserts a pending MediaStore row under Pictures/dh, streams the file into it, and then clears
 * the pending flag and the expiry. On older releases it copies the file into the app's external
 * Downloads folder, inserts a MediaStore row that points at the copy using values from
 * GetImageContentValues, and broadcasts a media scan for that file.
 */
package com.je.natives.photos;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.je.sdks.social.FileProviderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSaveHelper {
    public static void SaveImage(Activity activity, String path) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SaveImageByAndroid11(activity, path);
        }else {
            SaveImageByAndroid10(activity, path);
        }
    }

    private static void SaveImageByAndroid10(Activity activity, String path) {
        try {
            // 首先保存图片
            File appDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String fileName = FileProviderUtil.getFileNameByUrl(path);
            File file = new File(appDir, fileName);

            // The MediaStore row and the scan only follow a successful copy. Any exception in this
            // method ends the save silently.
            if (FileProviderUtil.FileCopy(path, file.getAbsolutePath())) {
                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues contentValues = GetImageContentValues(activity, file, System.currentTimeMillis());

                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                activity.getApplicationContext().sendBroadcast(intent);
            }

        } catch (Exception e) {}
    }

    /**
     * 配置要保存文件的信息
     */
    private static ContentValues GetImageContentValues(Context context, File targetFile, long createTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, targetFile.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, targetFile.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // 拍摄日期（单位：毫秒）；修改日期与添加时间取秒
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, createTime);
        // DATE_TAKEN stays in milliseconds while these two columns take seconds; for example,
        // 5,500 ms is stored as 5.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, createTime / 1000);
        // 添加时间
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, createTime / 1000);
        // 设置照片角度
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, targetFile.getAbsolutePath());
        // The length is read from the copied file, so this must run after the copy.
        values.put(MediaStore.Images.ImageColumns.SIZE, targetFile.length());
        return values;
    }


    /**
     * Android11 保存图片
     */
    private static void SaveImageByAndroid11(Activity activity, String path) {
        Long milliseconds = System.currentTimeMillis();
        String fileName = FileProviderUtil.getFileNameByUrl(path);

        // DATE_EXPIRES is one day ahead in seconds: at 5,000 ms it is (5,000 + 86,400,000) / 1000
        // = 86,405. IS_PENDING 1 hides the row from other apps while the bytes are being written.
        ContentValues values = new ContentValues();
        //保存目录 + 子目录
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "dh");
        //文件名
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        //文件类型 mime_type
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + "png");
        //添加时间 取秒
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, milliseconds / 1000);
        //修改时间 取秒
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, milliseconds / 1000);
        //过期时间
        values.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (milliseconds + 86400 * 1000) / 1000);
        //设置为“待处理”状态
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        ContentResolver resolver = activity.getBaseContext().getContentResolver();
        Uri uriInsert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        //开启文件输出
        try (OutputStream os = resolver.openOutputStream(uriInsert);
             InputStream inputStream = new FileInputStream(new File(path))) {

            byte[] buff = new byte[1024];
            int len;
            // Only len bytes are written, because the last read can fill less than the 1024-byte
            // buffer.
            while ((len = inputStream.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
        } catch (Exception ex) {
            // The entry stays pending, hidden from other apps, until its expiry time removes it.
            return;
        }

        // Cleared so the update changes only the pending flag and the expiry, not the columns set
        // at insert.
        values.clear();
        //成功写入后，请及时撤消待处理标记。其他应用在消除该标记前无法看到该待处理条目。
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
        //删除过期时间
        values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
        // Setting the expiry to null keeps the finished image from being removed when the one-day
        // time passes.
        resolver.update(uriInsert, values, null, null);
    }
}
