// Stand-in for the phone's camera: takePicture delivers a real JPEG, read from the file the system
// property vr.camera.picture names, or else drawn at the picture size the app asked for. As on a
// phone, only a camera the phone has opens, getParameters hands out a copy, and setParameters refuses
// a preview or picture size the camera does not list.
package cc.xiaoxi.voicereader.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    public static final String PICTURE_PROPERTY = "vr.camera.picture";

    private static int shots = 0;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId >= Camera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, camera));
        copy.unflatten(super.getParameters().flatten());
        return copy;
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        if (!listed(params, "preview-size") || !listed(params, "picture-size")) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(params);
    }

    private static boolean listed(Camera.Parameters params, String key) {
        return Arrays.asList(params.get(key + "-values").split(",")).contains(params.get(key));
    }

    /** The callbacks run on the main looper, as a phone runs them on the opening thread's looper. */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        // Unlike a phone, this neither requires a running preview nor stops the preview after the
        // shot, so a picture comes even without startPreview.
        final byte[] data = picture();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }

    private byte[] picture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path != null && path.length() > 0) {
            try {
                return MediaFiles.read(new FileInputStream(new File(path)));
            } catch (IOException e) {
                throw new IllegalStateException("camera picture " + path, e);
            }
        }
        int width = 640;
        int height = 480;
        String size = getParameters().get("picture-size");
        if (size != null && size.matches("\\d+x\\d+")) {
            width = Integer.parseInt(size.substring(0, size.indexOf('x')));
            height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
        }
        shots++;
        return MediaFiles.jpeg(width, height, new Color(0x4a90d9), shots);
    }
}
