package cc.xiaoxi.voicereader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Reads the image at path scaled to width x height. With crop the picture fills the box and
     * the overflow is cut off evenly; without it the picture fits inside. Null when unreadable.
     */
    public static Bitmap extractThumbNail(String path, int width, int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        double sx = options.outWidth / (double) width;
        double sy = options.outHeight / (double) height;
        // crop scales by the smaller ratio so the picture covers the box; fit uses the larger so
        // it lies inside.
        double scale = crop ? Math.min(sx, sy) : Math.max(sx, sy);
        options.inJustDecodeBounds = false;
        // For example, 4000 x 3000 cropped to 200 x 200 gives scale 15. The decode comes out at
        // about 500 x 375, is scaled to 266 x 200, and then 200 x 200 is cut from x 33.
        options.inSampleSize = Math.max(1, (int) scale);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        sx = decoded.getWidth() / (double) width;
        sy = decoded.getHeight() / (double) height;
        scale = crop ? Math.min(sx, sy) : Math.max(sx, sy);
        // At least 1 pixel, so createScaledBitmap never gets a zero size.
        int w = Math.max(1, (int) (decoded.getWidth() / scale));
        int h = Math.max(1, (int) (decoded.getHeight() / scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        // createScaledBitmap can return its input when the size is unchanged, so only a distinct
        // bitmap is recycled.
        if (scaled != decoded) {
            decoded.recycle();
        }
        if (!crop || (w <= width && h <= height)) {
            return scaled;
        }
        int cw = Math.min(w, width);
        int ch = Math.min(h, height);
        Bitmap cropped = Bitmap.createBitmap(scaled, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (cropped != scaled) {
            scaled.recycle();
        }
        return cropped;
    }

    /**
     * The bitmap as JPEG bytes; recycles the bitmap afterwards when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
