/*
 * Forwards the three GLSurfaceView callbacks (surface creation, size change and each frame draw)
 * to static native methods on ScanningActivity, passing only the width and height.
 */
package cc.xiaoxi.voicereader;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer{

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ScanningActivity.nativeInitGL();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        ScanningActivity.nativeResizeGL(w, h);
    }

    public void onDrawFrame(GL10 gl) {
        ScanningActivity.nativeRender();
    }
}
