package cc.xiaoxi.voicereader.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * Writes the bitmap as a JPEG to dir/name, making the folder first.
     */
    public static File saveFile(String dir, String name, Bitmap bitmap) throws IOException {
        File folder = new File(dir);
        // An existing folder is used as it is. A folder that cannot be made is an error.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            // Closed even when compress throws. An exception from close propagates to the caller.
            out.close();
        }
        return file;
    }

    /**
     * Writes the text as UTF-8 to path, making its folder. A failure is logged and the
     * returned file is then missing or empty.
     */
    public static File saveStringFile(String text, String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            // If mkdirs fails, the stream below throws, and that is logged.
            folder.mkdirs();
        }
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                out.write(text);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.e("saveStringFile " + path, e);
        }
        return file;
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, so a file is simply
        // deleted. The walk goes children first because delete removes only empty folders.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
