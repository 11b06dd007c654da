/*
 * Packs a file or a directory tree into a zip archive, checks that the result has at least one
 * entry, and renames it to carry the source name, app id, unid value and byte size. The public
 * single-argument zip chooses the target path and then calls the two-argument zip, which walks the
 * source through the recursive zipFiles helper. zipFiles in turn uses copyStream and closeQuietly.
 * Any failure while writing or validating deletes the archive and returns null. A failed rename
 * still returns the archive under its plain name.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Log;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.data.GADCAppUnid;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class GADCZip {

    /**
     * 对指定的文件或目录进行压缩。
     *
     * @param sourcePath 要执行压缩的源文件或目录。
     */
    public static File zip(File sourcePath) {
        // A file "a.log" gets "a.log.zip" beside it; a directory "logs" gets "logs.zip" inside
        // that directory, which leaves it out of the archive.
        String targetPath = sourcePath.getName() + ".zip";
        File target;
        if (sourcePath.isFile()) {
            target = new File(sourcePath.getParent(), targetPath);
        } else {
            target = new File(sourcePath, targetPath);
        }

        try {
            zip(sourcePath, target);
            // A failure while writing reaches the catch; an archive that came out empty is caught
            // here.
            if (!target.exists() || target.length() <= 0) {
                Log.i("GiantSdkDC", "[ZIP] Zip file is empty or not created" + target.getName());
                return null;
            }

            // validateZipFile opens the archive as a ZipFile. An archive that cannot be parsed or
            // holds no entries is deleted here.
            if (!validateZipFile(target)) {
                target.delete();
                return null;
            }
        } catch (Exception e) {
            Log.i("GiantSdkDC", "[ZIP] Failed to compress: " + sourcePath.getAbsolutePath());
            if (target.exists()) {
                target.delete();
            }
            return null;
        }

        // 重命名压缩包文件
        try {
            // The size is read before the rename. For example, source "logs", app id "A", unid "U"
            // and a 1234-byte archive give "logs_A_U_1234.zip" in the same folder.
            String signRealZip = sourcePath.getName() + "_"
                    + GADCSDKApi.instance().appId + "_"
                    + GADCAppUnid.getAppunid(GADCSDKApi.instance().context) + "_"
                    + target.length() + ".zip";
            File signZipFile = new File(target.getParent(), signRealZip);
            // When the rename fails, any file already at the new name is deleted and the archive
            // is returned under its first name. An exception while building the name also falls
            // through to that return.
            if (target.renameTo(signZipFile)) {
                return signZipFile;
            } else {
                signZipFile.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * @param sourcePath 源文件
     * @param targetPath 压缩包
     */
    public static void zip(File sourcePath, File targetPath) throws Exception {
        // Opening the stream creates or truncates targetPath before any entry is written.
        FileOutputStream out = new FileOutputStream(targetPath);
        ZipOutputStream zipOut = new ZipOutputStream(out);
        try {
            if (sourcePath.isFile()) {
                // A single file is stored as one entry named after the file alone, with no folder
                // part.
                zipFiles(sourcePath.getParent() + "/", sourcePath.getName(), zipOut);
            } else {
                String[] list = sourcePath.list();
                // 遍历目录下所有的文件、目录、子目录
                if (list != null && list.length > 0) {
                    for (int i = 0; i < list.length; i++) {
                        // This skips the archive when it is being written inside the directory it
                        // packs, e.g. logs/logs.zip, so it never tries to pack itself.
                        if (new File(sourcePath, list[i]).getAbsoluteFile().equals(targetPath.getAbsoluteFile())) {
                            continue;
                        }
                        // Children are named relative to the directory, so the directory itself is
                        // not a top-level entry. For example, logs/a/b.txt becomes entry
                        // "a/b.txt".
                        zipFiles(sourcePath.getAbsolutePath() + "/", list[i], zipOut);
                    }
                }
            }

            // finish writes the zip central directory, and sync pushes the bytes to disk, before
            // the caller checks the length and reopens the file to validate it.
            zipOut.finish();
            zipOut.flush();
            out.flush();
            out.getFD().sync();

        } catch (Throwable e) {
            // Errors are printed and rethrown, so the caller drops the incomplete archive.
            e.printStackTrace();
            throw e;
        } finally {
            zipOut.close();
            out.close();
        }

    }

    /**
     * 递归压缩文件夹
     *
     * @param folderString 压缩文件或者文件夹的目录
     * @param fileString   被压缩的文件夹或者文件名
     */
    private static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws Exception {
        if (zipOutputSteam == null) {
            return;
        }
        // The entry name is the relative part alone; folderString only locates the file on disk.
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // The input is opened before putNextEntry, so a file that cannot be opened throws
                // before a half-started entry exists.
                zipOutputSteam.putNextEntry(zipEntry);
                copyStream(inputStream, zipOutputSteam);
                zipOutputSteam.closeEntry();
            } finally {
                closeQuietly(inputStream);
            }
        } else {
            // list returns null for something that is not a directory or cannot be read. That case
            // and an empty directory both become a lone entry ending in "/", so empty folders
            // survive.
            String fileList[] = file.list();
            // 如果没有子文件,则添加进去即可
            if (fileList == null || fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileString + "/");
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
                return;
            }

            for (int i = 0; i < fileList.length; i++) {
                // folderString stays fixed while the relative name grows, e.g. "a" then "a/b" then
                // "a/b/c.txt", which gives nested entry names.
                zipFiles(folderString, fileString + "/" + fileList[i], zipOutputSteam);
            }// end of for
        }

    }

    /**
     * A null argument is ignored, and any Exception from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (Exception ignored) { }
    }

    public static void copyStream(InputStream in, OutputStream out)
            throws IOException
    {
        copyStream(in, out, 8192);
    }

    /**
     * The loop copies until read returns -1 and closes neither stream. bufferSize must be
     * positive.
     */
    public static void copyStream(InputStream in, OutputStream out, int bufferSize)
            throws IOException
    {
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, len);
        }
    }


    public static boolean validateZipFile(File archive) {

        java.util.zip.ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(archive);
            int count = zipFile.size();
            Log.i("GiantSdkDC", archive.getName() +"[ZIP] Entry count: " + count);
            return count > 0;

        } catch (Throwable e) {
            Log.e("GiantSdkDC", "[ZIP] Validation failed: " + archive.getAbsolutePath());
            return false;
        }
        finally {
            // ZipFile is Closeable, so the shared helper closes it whether validation passed or
            // threw.
            GADCZip.closeQuietly(zipFile);
        }
    }

}
