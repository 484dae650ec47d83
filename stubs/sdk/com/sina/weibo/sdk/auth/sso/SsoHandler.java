// Stand-in for the Sina Weibo SDK: web sign-in. There is no Weibo sign-in service here, so it
// reports an exception to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private final Activity activity; // a sign-in shows its page over this Activity, so the handler holds it
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorizeWeb(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("no Weibo sign-in service for app " + authInfo.getAppKey()));
    }
}
