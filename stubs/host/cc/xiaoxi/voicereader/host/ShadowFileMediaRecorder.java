// Stand-in for the phone's microphone: the MediaRecorder writes the recording (AMR-NB frames, as
// long as the recording ran) to its output file when stopped.
package cc.xiaoxi.voicereader.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowFileMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Implementation
    protected void stop() {
        super.stop();
        String path = getOutputPath();
        if (path == null) {
            return;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(MediaFiles.amr(System.currentTimeMillis() - startedAt));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("recording to " + path, e);
        }
    }
}
