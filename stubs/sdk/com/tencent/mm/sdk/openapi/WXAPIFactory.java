// Stand-in for the WeChat SDK: makes the share service, which hands each share to the WeChat app
// (package com.tencent.mm) as an Intent carrying the message.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_APP_ID = "_wxapi_appid";
    public static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    public static final String EXTRA_SCENE = "_wxapi_scene";
    public static final String EXTRA_TITLE = "_wxapi_title";
    public static final String EXTRA_DESCRIPTION = "_wxapi_description";
    public static final String EXTRA_WEBPAGE_URL = "_wxapi_webpageUrl";
    public static final String EXTRA_THUMB_DATA = "_wxapi_thumbData";

    /**
     * The checkSignature argument is ignored here, unlike the WeChat SDK, which checks the WeChat
     * app's signature when it is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI(context, appId);
    }

    private static class WXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        WXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * This stub only stores the id and always returns true, while the WeChat SDK registers the
         * app with the installed WeChat app.
         */
        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIXIN_PACKAGE);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.putExtra(EXTRA_SCENE, req.scene);
            WXMediaMessage m = req.message;
            if (m != null) {
                String url = m.mediaObject == null ? null : m.mediaObject.webpageUrl;
                intent.putExtra(EXTRA_TITLE, m.title);
                intent.putExtra(EXTRA_DESCRIPTION, m.description);
                intent.putExtra(EXTRA_WEBPAGE_URL, url);
                intent.putExtra(EXTRA_THUMB_DATA, m.thumbData);
                intent.putExtra(Intent.EXTRA_TEXT, m.title + " " + url);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Log.i("WXAPI", "no WeChat app to share to");
                return false;
            }
            context.startActivity(intent);
            return true;
        }
    }
}
