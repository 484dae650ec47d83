/*
 * Extracts a zip archive entry by entry into a target folder, streaming each file's bytes through
 * one shared 8 KB buffer. Any IOException, from opening, reading or writing, is logged and turned
 * into a false result, and files written before it stay on disk.
 */
package cc.xiaoxi.voicereader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip {

    /**
     * Unpacks the zip at zipPath into the folder toDir (made when missing).
     * Returns true when every entry was written.
     */
    public static boolean unzip(String zipPath, String toDir) {
        File root = new File(toDir);
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
            try {
                byte[] buf = new byte[8192];
                ZipEntry entry;
                // getNextEntry moves the stream to the start of the next entry's data, so the
                // inner read loop ends at the end of that entry, not at the end of the archive.
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(root, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // A file entry can arrive without any directory entry before it, so its parent
                    // folders are made here too.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.e("unzip " + zipPath, e);
            return false;
        }
    }
}
