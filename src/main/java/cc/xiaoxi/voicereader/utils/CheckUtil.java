package cc.xiaoxi.voicereader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cc.xiaoxi.voicereader.MyApplication;

public class CheckUtil {
    /**
     * Wi-Fi MAC prefix of the vendor's own reading devices.
     */
    private static final String OUR_MAC_PREFIX = "YOUR_DEVICE_MAC_PREFIX";

    /**
     * Whether this device is one of the vendor's own: its Wi-Fi MAC starts with the vendor prefix.
     */
    public static boolean isOurMac() {
        WifiManager wifi = (WifiManager) MyApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return false;
        }
        WifiInfo info = wifi.getConnectionInfo();
        // A missing connection info or MAC yields false.
        String mac = info == null ? null : info.getMacAddress();
        return mac != null && mac.startsWith(OUR_MAC_PREFIX);
    }

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Flags 0 ask only whether the package exists. An unknown package throws, and that is
            // read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
