/*
 * Scans an EAN-13 barcode from the back camera's preview and hands it back to the caller. onResume
 * opens the camera and onPause closes it. The preview starts only once both the camera is open and
 * the surface exists, whichever of the two comes last. Every preview frame goes through
 * onPreviewFrame to decodeFrame, which tries the frame first as it is and then turned a quarter.
 * The first hit sets decoded, beeps, sets the result and finishes. The camera, hasSurface and
 * decoded fields are shared between these callbacks.
 */
package cc.xiaoxi.voicereader.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.utils.LogUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描ISBN: decodes the camera preview (EAN-13) and returns RESULT_OK with "isbn" and an empty
 * "title"; bt_next returns RESULT_OK without an isbn (typed by hand on the name screen);
 * button_back returns RESULT_OK with "isToResult" = true.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Extra keys in the result Intent; callers read the scan, or the choice of screen, under these
     * names.
     */
    public static final String EXTRA_ISBN = "isbn";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_TO_RESULT = "isToResult";

    /**
     * Created once and given its EAN-13-only hints in onCreate, then reused for every decode
     * attempt; decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    /**
     * Tracks whether the holder's surface currently exists, so openCamera knows whether it can
     * start the preview at once or must leave that to surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Null while paused or when opening failed; every use checks it first.
     */
    private Camera camera;
    /**
     * Latches after the first successful scan, so frames that arrive before onPause removes the
     * callback cannot set the result or finish a second time.
     */
    private boolean decoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
        reader.setHints(hints);

        SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
        holder = preview.getHolder();
        holder.addCallback(this);
        // A tap refocuses on cameras without continuous focus.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    try {
                        // A null callback starts a focus pass without waiting for its outcome; the
                        // call can throw while the camera is busy, which is only logged.
                        camera.autoFocus(null);
                    } catch (RuntimeException e) {
                        LogUtils.e("autoFocus failed", e);
                    }
                }
            }
        });
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_IS_TO_RESULT, true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // onResume can run while a camera is still held; returning here avoids a second open.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is in use or unavailable, and returns null on
            // devices without a back camera. Both cases end in the null check below, which leaves
            // the screen without a preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.e("camera open failed", e);
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous focus is set only when the device lists it; otherwise the default mode stays
        // and a tap on the preview triggers autoFocus.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
        // Turns the landscape sensor image upright for a portrait screen; the frames passed to
        // onPreviewFrame stay landscape, which is why decodeFrame also tries a rotated copy.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // When the surface is not ready yet, surfaceCreated starts the preview instead.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.e("preview failed", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping and releasing, so no frame is delivered for
            // a released camera; nulling the field lets the next onResume open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that openCamera after the next resume waits for surfaceCreated instead of
        // binding a destroyed surface.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The size is read from the camera for each frame rather than stored, so it always matches
        // the buffer that was delivered.
        Camera.Size size = cam.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one NV21 preview frame (only its Y plane is read); tries the frame as it is and
     * turned a quarter, since a portrait screen shows the landscape frame rotated.
     * Returns true and finishes with the ISBN when an EAN-13 code is found.
     */
    public boolean decodeFrame(byte[] data, int width, int height) {
        // The Y plane fills the first width*height bytes of an NV21 buffer; for 640x480 that is
        // 307200 bytes, so a shorter buffer is skipped.
        if (decoded || data == null || data.length < width * height) {
            return false;
        }
        String text = decode(data, width, height);
        if (text == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height-1-y of a frame that is height
                    // pixels wide, which turns it a quarter clockwise. With width 4 and height 3,
                    // pixel (0, 0) lands at index 0*3+3-1-0 = 2, the top-right corner.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height are swapped because the rotated frame is height wide and width
            // tall.
            text = decode(rotated, height, width);
        }
        if (text == null) {
            return false;
        }
        decoded = true;
        LogUtils.i("MipcaActivityCapture", "isbn=" + text);
        playBeep();
        Intent result = new Intent();
        result.putExtra(EXTRA_ISBN, text);
        result.putExtra(EXTRA_TITLE, "");
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    private String decode(byte[] yuv, int width, int height) {
        // The crop covers the whole frame, and false keeps it unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the hints set in onCreate, which limit the search to EAN-13.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Clears the reader's state in both the success and the not-found case, so each
            // attempt starts clean.
            reader.reset();
        }
    }

    private void playBeep() {
        MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
        // MediaPlayer.create returns null when the sound cannot be prepared; the scan result is
        // still delivered without a beep.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each beep builds its own player, which is released when playback ends.
                mp.release();
            }
        });
        player.start();
    }
}
