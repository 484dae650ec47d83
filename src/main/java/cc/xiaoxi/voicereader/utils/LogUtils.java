/*
 * Thin wrappers over android.util.Log; the one-argument info call and the error call use the fixed
 * tag VoiceReader.
 */
package cc.xiaoxi.voicereader.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "VoiceReader";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
