// Stand-in for the EasyAR engine's licence check and lifecycle. The licence key is the vendor's;
// this project holds only a placeholder, so every key is refused and the engine stays off.
package cn.easyar.engine;

import android.app.Activity;
import android.util.Log;

public class EasyAR {
    private static final String TAG = "EasyAR";

    // Returns false: no key is accepted here.
    public static boolean initialize(Activity activity, String key) {
        Log.e(TAG, "licence key refused, engine stays off");
        return false;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
