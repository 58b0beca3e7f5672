/*
 * Reads a whole text file into a string line by line, and creates directories on demand. The file
 * is read through a buffered stream from openInputStream. openInputStream returns null for an
 * empty name, a missing path, a directory, or a file that cannot be opened.
 */
package video.downloaderbrowser.app.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.vd.lib.log.glog.GLog;

public class FileUtils {

        /**
         * Callers must handle a null result; the stream is returned open, and closing it is up to
         * the caller.
         */
        private static InputStream openInputStream(final String filename) {
                if (TextUtils.isEmpty(filename)) {
                    return null;
                }
                File file = new File(filename);
                if (!file.exists()) {
                    return null;
                }
                if (file.isDirectory()) {
                    return null;
                }
                InputStream instream = null;
                try {
                    instream = new FileInputStream(file);
                } catch (Exception e) {
                    /*
                     * Do nothing.
                     */
                }
                if (instream == null) {
                    return null;
                }
                return new BufferedInputStream(instream);
            }


    /**
     * read file
     *
     * @return content of file, empty if the file cannot be read
     * @throws Exception if an error occurs while closing the reader
     */
    public static String readFileAsString(final File file) throws Exception {
        StringBuffer fileData = new StringBuffer("");
        InputStreamReader isr = null;
        try {

            // When openInputStream returns null, the InputStreamReader constructor throws
            // NullPointerException; the catch logs it, and the method returns an empty string.
            isr = new InputStreamReader(openInputStream(file.getAbsolutePath()));
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets "\n" appended, so the content "a\r\nb" comes back as "a\nb\n":
                // line endings become "\n", and a non-empty file always ends with one.
                fileData.append(line).append("\n");
            }
        } catch (Exception e) {
            GLog.e(e.getMessage());
        } finally {
            // Closing the reader also closes the buffered file stream beneath it.
            if (isr != null) {
                isr.close();
            }
        }
        return fileData.toString();
    }

    /**
     * mkdirs also creates any missing parent directories.
     */
    public static void ensureDirectory(String path) {
        if (!new File(path).exists())
            new File(path).mkdirs();
    }
}
