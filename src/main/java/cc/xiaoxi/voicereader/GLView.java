package cc.xiaoxi.voicereader;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the native AR renderer draws into: OpenGL ES 2.0, RGBA8888 with a depth buffer,
 * translucent so it can lie over the camera preview.
 */
public class GLView extends GLSurfaceView {

    public GLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        // Eight bits for each colour channel and for alpha, a 16-bit depth buffer and no stencil
        // buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
}
