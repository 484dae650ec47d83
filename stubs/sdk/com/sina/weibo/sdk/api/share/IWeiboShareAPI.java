// Stand-in for the Sina Weibo SDK: the share service.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean registerApp();

    // Hands the message to the Weibo app; false when no such app resolves.
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    // Reads the Weibo app's answer from the intent; false when it carries none.
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
