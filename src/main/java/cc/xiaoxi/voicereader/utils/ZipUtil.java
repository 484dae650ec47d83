/*
 * Writes a folder's contents into a zip file by walking the tree depth-first. zipFiles starts each
 * direct child with an empty prefix, and addEntry recurses into folders, extending the prefix with
 * the folder name and a slash. The stream is closed in a finally block, so an IOException reaches
 * the caller after closing and leaves a partial zip.
 */
package cc.xiaoxi.voicereader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips everything inside dir into zip. Entry names are relative to dir (target.json,
     * cover.jpg, marker/0.jpg ...), so unzipping into the book folder gives the book back.
     */
    public static void zipFiles(File dir, File zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, "");
                }
            }
        } finally {
            out.close();
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String parent) throws IOException {
        // Example: dir/marker/0.jpg is reached with parent "marker/", giving the entry name
        // "marker/0.jpg".
        String name = parent + file.getName();
        if (file.isDirectory()) {
            // The trailing slash marks a folder entry, which carries no data, so it is closed at
            // once; this keeps empty folders in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/");
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
