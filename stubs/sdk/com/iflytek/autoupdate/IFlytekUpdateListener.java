// Stand-in for iFlytek autoupdate: result of an update check (errorcode 0 = checked).
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {

    void onResult(int errorcode, UpdateInfo result);
}
