package cc.xiaoxi.voicereader.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PhoneUtil {

    /**
     * The app's versionName, or null when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            // Flags 0 request no extra sections of the package info; versionName comes with the
            // basic record.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getVersion", e);
            return null;
        }
    }
}
