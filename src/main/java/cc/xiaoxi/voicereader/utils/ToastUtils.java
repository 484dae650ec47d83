/*
 * Shows toasts from text or a string resource, always on the application context so no screen has
 * to be alive. The shared show method compares the current thread's looper with the main one: on
 * the main thread it toasts at once, elsewhere it posts the same toast to a main-thread Handler.
 */
package cc.xiaoxi.voicereader.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cc.xiaoxi.voicereader.MyApplication;

/**
 * Toasts on the application context; from another thread (the share threads call it) the toast is
 * posted to the main thread.
 */
public class ToastUtils {

    public static void showShort(int resId) {
        show(MyApplication.getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(MyApplication.getAppContext().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getAppContext(), text, duration).show();
            return;
        }
        // Toast.makeText needs a thread with a Looper, so posting here keeps callers on plain
        // worker threads from throwing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(), text, duration).show();
            }
        });
    }
}
