// Stand-in for iFlytek autoupdate: the update service. There is no newer version here, so every
// check reports "no update" (errorcode 0, UpdateType.NoNeed).
package com.iflytek.autoupdate;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IFlytekUpdate {
    private static IFlytekUpdate instance;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private boolean debugMode;

    public static synchronized IFlytekUpdate getInstance(Context context) {
        if (instance == null) {
            instance = new IFlytekUpdate();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void autoUpdate(Context context, IFlytekUpdateListener listener) {
        if (debugMode) {
            Log.i("IFlytekUpdate", "check " + parameters + ": no update");
        }
        listener.onResult(0, new UpdateInfo(UpdateType.NoNeed));
    }

    public void showUpdateInfo(Context context, UpdateInfo info) {
        Log.i("IFlytekUpdate", "nothing to show: " + info.getUpdateType());
    }
}
