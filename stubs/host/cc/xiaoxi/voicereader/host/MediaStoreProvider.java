// Stand-in for the phone's media store ("media" authority): the images query lists the JPEG and PNG
// files found on external storage. A selection of "mime_type=?" terms joined by "or" keeps the
// files of those types; a sort order on date_modified (ASC/DESC) is honoured. The "scan_file" call
// gives an image file on external storage its content Uri, whose id is its place among those files,
// and that Uri opens the file.
package cc.xiaoxi.voicereader.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().contains("/images/")) {
            return null;
        }
        List<File> files = images();
        if (selectionArgs != null && selection != null && selection.contains(MediaStore.Images.Media.MIME_TYPE)) {
            List<String> types = Arrays.asList(selectionArgs);
            for (int i = files.size() - 1; i >= 0; i--) {
                if (!types.contains(mimeType(files.get(i)))) {
                    files.remove(i);
                }
            }
        }
        if (sortOrder != null && sortOrder.contains(MediaStore.Images.Media.DATE_MODIFIED)) {
            final boolean descending = sortOrder.toUpperCase(Locale.ROOT).contains("DESC");
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int c = Long.compare(a.lastModified() / 1000, b.lastModified() / 1000);
                    return descending ? -c : c;
                }
            });
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], i + 1, f);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The media scan of one file (an app's file:// output becomes a content Uri through it). */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            int i = images().indexOf(new File(arg));
            if (i >= 0) {
                out.putParcelable(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1));
            }
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = images();
        int i = (int) ContentUris.parseId(uri) - 1;
        if (i < 0 || i >= files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.parseMode(mode));
    }

    private static Object value(String column, int id, File f) {
        if (column.equals(MediaStore.Images.Media._ID)) {
            return id;
        } else if (column.equals(MediaStore.Images.Media.DATA)) {
            return f.getAbsolutePath();
        } else if (column.equals(MediaStore.Images.Media.DISPLAY_NAME)) {
            return f.getName();
        } else if (column.equals(MediaStore.Images.Media.MIME_TYPE)) {
            return mimeType(f);
        } else if (column.equals(MediaStore.Images.Media.SIZE)) {
            return f.length();
        } else if (column.equals(MediaStore.Images.Media.DATE_MODIFIED)) {
            return f.lastModified() / 1000;
        }
        return null;
    }

    /** The JPEG and PNG files on external storage, folder by folder in name order. */
    private static List<File> images() {
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), files);
        return files;
    }

    private static void collect(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, into);
            } else if (mimeType(f) != null) {
                into.add(f);
            }
        }
    }

    private static String mimeType(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
