// Stand-in for the phone's microphone: the MediaRecorder writes the recording (AMR-NB frames, as
// long as the recording ran on the phone's clock) to its output file when stopped. As on a phone,
// prepare opens the output file, start needs a prepared recorder, stop a recording one, and a stop
// before any audio came in fails.
package cc.xiaoxi.voicereader.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

@Implements(MediaRecorder.class)
public class ShadowFileMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;

    /** Throws the IOException of a file that can't be opened, as MediaRecorder.prepare declares. */
    @Implementation
    protected void prepare() {
        if (getOutputPath() != null) {
            try {
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                ShadowFileMediaRecorder.<RuntimeException>rethrow(e);
            }
        }
        super.prepare();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable e) throws T {
        throw (T) e;
    }

    @Implementation
    protected void start() {
        if (getState() != STATE_PREPARED) {
            throw new IllegalStateException("start called in state " + getState());
        }
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in state " + getState());
        }
        super.stop();
        String path = getOutputPath();
        if (path == null) {
            return;
        }
        long millis = SystemClock.uptimeMillis() - startedAt;
        if (millis < 20) {
            throw new RuntimeException("stop failed: no audio received");
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(path));
            try {
                // A phone writes this file while recording; this stub writes it only at stop, so
                // until then it stays empty.
                out.write(MediaFiles.amr(millis));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("recording to " + path, e);
        }
    }
}
