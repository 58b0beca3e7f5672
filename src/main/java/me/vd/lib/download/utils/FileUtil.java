/*
 * Reads a whole file as UTF-8 text, writes text to a file after creating its parent folders, and
 * deletes a file tree. The read and write helpers report failure as null or false instead of
 * throwing.
 */
package me.vd.lib.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Small file helpers of the download library. */
public class FileUtil {
    public static String readFromFileUTF8(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0, r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) n += r;
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeToFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        // Overwrites any existing file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        // Children go first because a directory is deleted only once it is empty. listFiles
        // returns null for a plain file, which ends the recursion.
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }
}
