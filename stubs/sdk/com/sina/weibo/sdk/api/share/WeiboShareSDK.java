// Stand-in for the Sina Weibo SDK: makes the share service, which hands each share to the Weibo app
// (package com.sina.weibo) as an Intent and reads its answer back from the returned Intent's extras.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_APP_KEY = "_weibo_appKey";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";
    public static final String EXTRA_IDENTIFY = "_weibo_identify";
    public static final String EXTRA_TITLE = "_weibo_title";
    public static final String EXTRA_DESCRIPTION = "_weibo_description";
    public static final String EXTRA_ACTION_URL = "_weibo_actionUrl";
    public static final String EXTRA_THUMB_DATA = "_weibo_thumbData";
    // Set by the Weibo app on the Intent it sends back.
    public static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_RESP_ERRMSG = "_weibo_resp_errstr";

    /**
     * The context is ignored here, unlike the Weibo SDK, whose share service keeps it to reach the
     * installed Weibo app.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(appKey);
    }

    private static class ShareAPI implements IWeiboShareAPI {
        private final String appKey;

        ShareAPI(String appKey) {
            this.appKey = appKey;
        }

        /**
         * This stub registers nothing and always returns true, while the Weibo SDK registers the
         * app key with the installed Weibo app.
         */
        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(EXTRA_APP_KEY, appKey);
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            WebpageObject page = request.multiMessage == null ? null : request.multiMessage.mediaObject;
            if (page != null) {
                intent.putExtra(EXTRA_IDENTIFY, page.identify);
                intent.putExtra(EXTRA_TITLE, page.title);
                intent.putExtra(EXTRA_DESCRIPTION, page.description);
                intent.putExtra(EXTRA_ACTION_URL, page.actionUrl);
                intent.putExtra(EXTRA_THUMB_DATA, page.thumbData);
                intent.putExtra(Intent.EXTRA_TEXT, page.title + " " + page.actionUrl);
            }
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                Log.i("WeiboShareSDK", "no Weibo app to share to");
                return false;
            }
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 2);
            response.errMsg = intent.getStringExtra(EXTRA_RESP_ERRMSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
