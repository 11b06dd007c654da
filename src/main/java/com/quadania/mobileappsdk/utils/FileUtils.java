/*
 * Offers three file helpers: test that a path is a regular file, create a file along with its
 * missing parent folders, and delete a file or a whole tree.
 */
package com.quadania.mobileappsdk.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean createOrExistsFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // A directory already at this path counts as failure.
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        // Deletes depth-first and ignores failures on children. The result only tells whether the
        // root itself is gone. For a plain file, listFiles gives null and it is simply deleted.
        return !dir.exists() || dir.delete();
    }
}
