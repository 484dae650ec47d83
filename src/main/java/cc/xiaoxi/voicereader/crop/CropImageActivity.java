/*
 * Lets the user frame part of a photo and saves that part as a JPEG. onCreate decodes the path
 * from the starting Intent, downsampled by loadBitmap, and hands the bitmap to the nested
 * CropView. CropView fits it centred and keeps a crop frame in view coordinates that touches move
 * or resize inside the image. On Save, onSave asks the view for the frame mapped back to bitmap
 * pixels, cuts that out and writes it under the local media cache. The frame exists only once the
 * view has a drawable and a size, so each view method runs updateBounds first.
 */
package cc.xiaoxi.voicereader.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪页: shows the photo at extra "srcPath" with a crop frame; Save writes the framed part to a
 * file and returns its file:// Uri as "result_uri", Discard returns RESULT_CANCELED.
 */
public class CropImageActivity extends NoSearchActivity {
    public static final String EXTRA_SRC_PATH = "srcPath";
    public static final String RESULT_URI = "result_uri";
    /**
     * Cap on the decoded longer side in pixels; the sample factor is a power of two, so the result
     * can be well under it.
     */
    private static final int MAX_SIDE = 1600;

    private CropView cropView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);
        cropView = (CropView) findViewById(R.id.image);
        // A null, missing or undecodable path yields null, and the activity ends cancelled before
        // any button listener is set.
        bitmap = loadBitmap(getIntent().getStringExtra(EXTRA_SRC_PATH));
        if (bitmap == null) {
            LogUtils.i("CropImageActivity", "no photo at " + getIntent().getStringExtra(EXTRA_SRC_PATH));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // No density scaling, so the view's intrinsic size is the bitmap's pixels.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        cropView.setImageBitmap(bitmap);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** Decodes the photo, scaled down so its longer side is at most MAX_SIDE. */
    private static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass fills only outWidth and outHeight, no pixels, so the sample size can be
        // picked before allocating.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample until the longer side divided by it fits: a 4000x3000 photo gives
        // 4000, 2000, then 1000, so sample 4 and about 1000x750.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options so inJustDecodeBounds is off again and the second decode returns pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private void onSave() {
        Rect r = cropView.getCropRect();
        // With no usable frame (view not yet sized, or nothing left after clipping) the whole
        // bitmap is saved.
        if (r == null || r.width() <= 0 || r.height() <= 0) {
            r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // The rect must lie inside the bitmap; getCropRect clips to the drawable's intrinsic size,
        // which equals the bitmap's pixels because its density was set to none.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        File dir = new File(Constant.LOCAL_MEDIA_CACHE);
        dir.mkdirs();
        // Timestamped name, so each save makes a new file rather than replacing an earlier crop.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        // Only opening the stream can throw here; then the user sees a toast and the activity
        // stays open for another try.
        try {
            out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e("crop save failed", e);
            ToastUtils.showShort(R.string.scanalbum_storage_not_exist);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e("crop close failed", e);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra(RESULT_URI, Uri.fromFile(file).toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /** The photo (fit centre) with a frame that moves when dragged inside and resizes by a corner. */
    public static class CropView extends ImageView {
        /**
         * NONE ignores the gesture, MOVE shifts the whole frame, and each corner mode moves the
         * two edges meeting at that corner.
         */
        private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;
        /**
         * Both rectangles are in view pixels including padding: bounds is where the picture is
         * drawn, and frame is kept inside it.
         */
        private final RectF frame = new RectF();
        private final RectF bounds = new RectF();
        private final Paint linePaint = new Paint();
        private final Paint maskPaint = new Paint();
        /**
         * 24 dp in pixels: how near an edge a press must land to grab it; twice this is the
         * smallest frame side.
         */
        private final float touchSlop;
        private int mode = NONE;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setScaleType(ScaleType.FIT_CENTER);
            touchSlop = 24 * context.getResources().getDisplayMetrics().density;
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            maskPaint.setColor(0x88000000);
        }

        /** The frame in the bitmap's pixels, or null when there is no image yet. */
        public Rect getCropRect() {
            if (getDrawable() == null || !updateBounds()) {
                return null;
            }
            // Inverts the image matrix to go from view to bitmap pixels, after removing padding,
            // which the matrix does not include. E.g. a 1000x750 bitmap fit into 500x375 gives
            // frame (50,37.5)-(450,337.5), mapped to (100,75)-(900,675).
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            RectF r = new RectF(frame);
            r.offset(-getPaddingLeft(), -getPaddingTop());
            inverse.mapRect(r);
            int w = getDrawable().getIntrinsicWidth();
            int h = getDrawable().getIntrinsicHeight();
            // Rounds to whole pixels and clips to the drawable's size so rounding cannot step past
            // an edge.
            Rect out = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
            out.intersect(0, 0, w, h);
            return out;
        }

        /** The frame in view coordinates (for the screen and for tests). */
        public RectF getFrame() {
            // Returns a copy, so callers cannot move the frame.
            updateBounds();
            return new RectF(frame);
        }

        /** Recomputes where the image lies in the view; the first time, the frame covers 80% of it. */
        private boolean updateBounds() {
            if (getDrawable() == null || getWidth() == 0) {
                return false;
            }
            // Maps the drawable's full rectangle through the image matrix, then adds padding, to
            // find where the picture lies on screen.
            RectF b = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            getImageMatrix().mapRect(b);
            b.offset(getPaddingLeft(), getPaddingTop());
            // Only a change of those bounds (first layout, new bitmap, resize) resets the frame,
            // inset by a tenth per side; otherwise the user's frame is kept. E.g. bounds 500x375
            // give a centred 400x300 frame.
            if (!b.equals(bounds)) {
                bounds.set(b);
                frame.set(b);
                frame.inset(b.width() / 10, b.height() / 10);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!updateBounds()) {
                return;
            }
            // Four non-overlapping strips dim everything outside the frame: full width above and
            // below it, then the pieces beside it.
            canvas.drawRect(bounds.left, bounds.top, bounds.right, frame.top, maskPaint);
            canvas.drawRect(bounds.left, frame.bottom, bounds.right, bounds.bottom, maskPaint);
            canvas.drawRect(bounds.left, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, bounds.right, frame.bottom, maskPaint);
            canvas.drawRect(frame, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!updateBounds()) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps the gesture only when the press grabs a corner or lands inside the
                    // frame; returning false makes the rest of that gesture skip this view.
                    mode = hit(x, y);
                    lastX = x;
                    lastY = y;
                    return mode != NONE;
                case MotionEvent.ACTION_MOVE:
                    // Moves by the step since the previous event, then records this event as the
                    // new reference point.
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mode = NONE;
                    return true;
            }
            return false;
        }

        private int hit(float x, float y) {
            // Each flag means the point is within touchSlop of that edge's line. Corners are tried
            // before MOVE, so a press just outside a corner still grabs it.
            boolean left = Math.abs(x - frame.left) < touchSlop;
            boolean right = Math.abs(x - frame.right) < touchSlop;
            boolean top = Math.abs(y - frame.top) < touchSlop;
            boolean bottom = Math.abs(y - frame.bottom) < touchSlop;
            if (left && top) return LEFT_TOP;
            if (right && top) return RIGHT_TOP;
            if (left && bottom) return LEFT_BOTTOM;
            if (right && bottom) return RIGHT_BOTTOM;
            return frame.contains(x, y) ? MOVE : NONE;
        }

        private void drag(float dx, float dy) {
            // With sides at least two slops long, the grab zones of opposite edges can touch but
            // never overlap.
            float min = 2 * touchSlop;
            if (mode == MOVE) {
                // Clamps the step so the frame keeps its size and stays within bounds: with
                // frame.left 60 and bounds.left 50, dx cannot go below -10.
                dx = Math.max(bounds.left - frame.left, Math.min(bounds.right - frame.right, dx));
                dy = Math.max(bounds.top - frame.top, Math.min(bounds.bottom - frame.bottom, dy));
                frame.offset(dx, dy);
                return;
            }
            if (mode == LEFT_TOP || mode == LEFT_BOTTOM) {
                // A left corner moves the left edge, kept between the image's left side and min
                // short of the right edge. Right corners mirror this, and the top and bottom pair
                // below works the same way.
                frame.left = Math.max(bounds.left, Math.min(frame.right - min, frame.left + dx));
            } else if (mode == RIGHT_TOP || mode == RIGHT_BOTTOM) {
                frame.right = Math.min(bounds.right, Math.max(frame.left + min, frame.right + dx));
            }
            if (mode == LEFT_TOP || mode == RIGHT_TOP) {
                frame.top = Math.max(bounds.top, Math.min(frame.bottom - min, frame.top + dy));
            } else if (mode == LEFT_BOTTOM || mode == RIGHT_BOTTOM) {
                frame.bottom = Math.min(bounds.bottom, Math.max(frame.top + min, frame.bottom + dy));
            }
        }
    }
}
