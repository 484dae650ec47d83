/*
 * Shows a live camera preview on a SurfaceView, lets the user take one picture and hands that
 * picture back to the calling activity. The surface callbacks run the camera: surfaceCreated opens
 * camera 0 and binds it to the holder, surfaceChanged sets its parameters and starts the preview,
 * and surfaceDestroyed and onDestroy release it. A tap on the shutter view captures a JPEG, which
 * the callback decodes, scales to 256 pixels wide and shows in a result panel. OK puts that bitmap
 * in the "pic_result" extra and finishes; cancel only hides the panel.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

public class CameraActivity extends SimpleActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView mSurfaceView;

    private SurfaceHolder holder;

    private Camera mCamera;

    @Override
    public void initActivity() {
        iv_pic_result = (ImageView) findViewById(R.id.iv_pic_result);
        ll_pic_result = (LinearLayout) findViewById(R.id.ll_pic_result);
        mSurfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);
        holder = mSurfaceView.getHolder();
        // Push-buffer surfaces are what the camera preview needs on older Android versions; newer
        // versions set this type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera is opened and started only through the surface callbacks this registers.
        holder.addCallback(this);

        findViewById(R.id.ib_pic_cancel).setOnClickListener(this);
        findViewById(R.id.ib_pic_ok).setOnClickListener(this);
        findViewById(R.id.iv_take_pic).setOnClickListener(this);

    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_camera;
    }

    @Override
    public void onBack(View v) {
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    /**
     * 摄像头画面发生变化
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // This can run more than once; each call re-applies the parameters and calls startPreview
        // again on the same camera.
        initCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            mCamera = null;
        } catch (Exception e) {
            mCamera.release();
            mCamera = null;
            return;
        }
        // If open or setPreviewDisplay throws, the exception is swallowed and mCamera stays null
        // or unbound, which is why every later use checks mCamera for null.
        try {
            mCamera = Camera.open(0);
            if (mCamera == null) {
                System.exit(0);
            }
            mCamera.setPreviewDisplay(holder);
        } catch (Exception exception) {
        }
    }

    /**
     * 关闭摄像头
     */
    private void stopCamera() {
        // Both surfaceDestroyed and onDestroy call this, and the null check makes the second call
        // do nothing.
        if (mCamera != null) {
            try {
                // The preview callback is cleared before stopping and releasing, and mCamera is
                // nulled last so the click and picture callbacks see that no camera is left.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
        if (mCamera != null) {
            try {
                Camera.Parameters cp = mCamera.getParameters();

                // In portrait the preview is turned 90 degrees on screen, and setRotation asks for
                // the JPEG to be turned the same way so the photo matches what the user saw;
                // landscape keeps the sensor's own orientation.
                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    cp.set("orientation", "portrait");
                    mCamera.setDisplayOrientation(90);
                    cp.setRotation(90);
                }

                // Sizes are fixed and not checked against the supported lists, so on some devices
                // setParameters throws; the preview then starts with the camera's own parameters.
                cp.setPictureSize(640, 480);
                cp.setPreviewSize(800, 480);
                // Continuous-video focus is requested only when the camera lists it as supported.
                if (cp.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                // A failed setParameters is caught on its own, so startPreview still runs.
                try {
                    mCamera.setParameters(cp);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCamera();
    }

    /**
     * Receives the JPEG from takePicture. The preview is stopped while the picture is decoded and
     * scaled, then restarted so the user can shoot again while the result panel is shown.
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        // 对jpeg图像数据的回调,最重要的一个回调
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i("xqq", "myJpegCallback:onPictureTaken...");
            if (null != data) {
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The surface may have gone, and the camera with it, before the picture arrived.
                if (mCamera != null) {
                    mCamera.stopPreview();
                }
            }

            if (null != mBitmap) {
                // small scales both axes by 256 / width, so a 640x480 picture becomes 256x192.
                mBitmap = small(mBitmap, mBitmap.getWidth());
                iv_pic_result.setImageBitmap(mBitmap);
                ll_pic_result.setVisibility(View.VISIBLE);
            }
            if (mCamera != null) {
                mCamera.startPreview();// 拍完照后，重新开始预览
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_take_pic:
                if (mCamera != null) {
                    // Only the JPEG callback is passed; the shutter and raw callbacks are null.
                    // The null check covers a tap before the surface has opened the camera or
                    // after it was released.
                    mCamera.takePicture(null, null, mJpegPictureCallback);
                }
                break;

            case R.id.ib_pic_cancel:
                // mBitmap is kept, so pressing OK after cancel still returns the last picture.
                ll_pic_result.setVisibility(View.GONE);
                iv_pic_result.setImageBitmap(null);
                break;

            case R.id.ib_pic_ok:
                Intent intent = new Intent();
                // The scaled bitmap travels in the intent as a Parcelable; it is null if no
                // picture was taken.
                intent.putExtra("pic_result", mBitmap);
                // The caller reads the extra without checking the code.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
    }

    /**
     * The last scaled picture, written by the JPEG callback and read when OK is pressed.
     */
    private Bitmap mBitmap = null;
    private ImageView iv_pic_result;
    private LinearLayout ll_pic_result;

    /**
     * Returns a copy of bitmap scaled to a width of 256 with its aspect ratio kept. width is the
     * bitmap's own width, and filtering is on for smoother scaling.
     */
    private static Bitmap small(Bitmap bitmap, float width) {
        Matrix m = new Matrix();
        float widthScale = 256 / width;
        m.postScale(widthScale, widthScale);//长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

}
