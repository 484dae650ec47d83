package cc.xiaoxi.voicereader.utils;

import android.widget.Toast;

import cc.xiaoxi.voicereader.MyApplication;

/**
 * Toasts on the application context; call from the main thread.
 */
public class ToastUtils {

    public static void showShort(int resId) {
        Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String text) {
        Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_LONG).show();
    }
}
