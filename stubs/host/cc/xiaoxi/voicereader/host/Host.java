// Stand-in for the phone's surroundings, set up for the tests and the start: the stub server (made
// the JVM's HTTP proxy), the media store provider, a media player that plays any existing file and
// display surfaces for the camera previews; it has a back camera, and its external storage is
// mounted and holds the public folders (Pictures), as on a phone.
package cc.xiaoxi.voicereader.host;

import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class Host {
    private static StubServer server;

    /**
     * Call at the start of each Robolectric test (or run), after the application is made:
     * Robolectric clears content providers and media player settings between tests, and each test
     * has a new application. The server is started once per JVM.
     */
    public static void setUp() {
        server().useAsProxy();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new PreviewSurfaces());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                File file = new File(path(source));
                return file.isFile() ? new ShadowMediaPlayer.MediaInfo(MediaFiles.durationMillis(file), 0) : null;
            }
        });
    }

    public static synchronized StubServer server() {
        if (server == null) {
            StubServer s = new StubServer();
            try {
                s.start();
            } catch (IOException e) {
                throw new IllegalStateException("stub server", e);
            }
            server = s;
        }
        return server;
    }

    // DataSource keeps the path or URI it was made from in a private field.
    private static String path(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String s = (String) f.get(source);
            return s.startsWith("file://") ? s.substring(7) : s;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
