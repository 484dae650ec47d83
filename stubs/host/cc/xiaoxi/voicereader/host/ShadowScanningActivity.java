// Stand-in for the native code behind ScanningActivity (libEasyAR + libVoiceReader: camera, GL
// renderer, AR tracker). Registering this shadow makes Robolectric instrument the class, so its
// System.loadLibrary calls do nothing. The engine is refused by its licence (placeholder key), so
// nothing is tracked and no page is recognised here; that path starts at WatchDog.runOnSubprocess.
package cc.xiaoxi.voicereader.host;

import android.content.Context;

import cc.xiaoxi.voicereader.ScanningActivity;
import cc.xiaoxi.voicereader.Subprocess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ScanningActivity.class)
public class ShadowScanningActivity extends ShadowActivity {

    @Implementation
    protected void nativeRotationChange(boolean is0) {
    }

    /** No camera is started: the engine is off. */
    @Implementation
    protected boolean nativeStartCamera() {
        return false;
    }

    @Implementation
    protected boolean nativeStopCamera() {
        return true;
    }

    /** No tracker to load targets into: none loaded. */
    @Implementation
    protected int nativeLoad(String path) {
        return 0;
    }

    @Implementation
    protected int nativeunLoad() {
        return 0;
    }

    @Implementation
    protected void nativeDestory() {
    }

    @Implementation
    protected static void nativeInitGL() {
    }

    @Implementation
    protected static void nativeResizeGL(int w, int h) {
    }

    @Implementation
    protected static void nativeRender() {
    }

    @Implementation
    protected static void create(Context context, Class<? extends Subprocess> mainClass) {
    }
}
