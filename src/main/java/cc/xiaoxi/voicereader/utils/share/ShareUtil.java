/*
 * Shares a picture-book page to Weibo or Weixin as a web link, and keeps the Weibo login state in
 * SharedPreferences. A process-wide context set by initialize and one lazily created instance hold
 * the SDK handles, so initialize must run before any share call, or registration does nothing.
 * Each share call first registers its SDK, then builds a thumbnail from the cover path and a
 * landing link from builderUrl, and sends the request. Runtime failures become a toast posted on
 * the UI thread. Weibo authorization results go through AuthListener into the write, clear and
 * check methods at the end.
 */
package cc.xiaoxi.voicereader.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.utils.BitmapUtil;
import cc.xiaoxi.voicereader.utils.CheckUtil;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.ToastUtils;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareUtil {
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static ShareUtil shareUtil;
	/**
	 * Static, so once registered it is shared by every caller for the life of the process. It
	 * stays null while Weixin is not installed.
	 */
	private static IWXAPI weixinApi = null;
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_PACKNAME = "com.tencent.mm";
	public final String WEIBO_PACKNAME = "com.sina.weibo";

	private static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
	private static final String WEIBO_REDIRECT_URL = "http://www.reader-app.example/";
	private static final String WEIBO_SCOPE = "";
	/**
	 * The share API and AuthInfo are built once, but the SsoHandler is replaced on every
	 * registration. weiboToken holds the last parsed authorization result.
	 */
	public IWeiboShareAPI weiboShareAPI = null;
	public AuthInfo weiboAPI = null;
	public SsoHandler weiboHandler = null;
	public Oauth2AccessToken weiboToken = null;

	private static String APP_DOWN_URL = "http://www.reader-app.example/";

	/**
	 * Set only by initialize. Both register methods return without doing anything while it is
	 * null, and the share methods read resources from it.
	 */
	private static Context mContext;

	/**
	 * Preference file and keys for the stored Weibo token. writeWeiboAccessToken,
	 * clearWeiboAccessToken and isWeiboAuth must all use these same names.
	 */
	private final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private final String KEY_UID = "uid";
	private final String KEY_ACCESS_TOKEN = "access_token";
	private final String KEY_EXPIRES_IN = "expires_in";
	private final String KEY_REFRESH_TOKEN = "refresh_token";
	private final String KEY_SESSION_VALID = "session_valid";

	public static void initialize(Context context) {
		mContext = context;
	}

	public static ShareUtil getInstance() {
		if (shareUtil == null) {
			shareUtil = new ShareUtil();
		}
		return shareUtil;
	}

	/**
	 * Returns quietly when no context is set. The install check and toast run only while weixinApi
	 * is still null, so they repeat on every call while Weixin is missing and stop once the API
	 * exists.
	 */
	public void registerWeiXinApi() {
		if (mContext == null) {
			return;
		}
		if (weixinApi == null) {
			if (!CheckUtil.isAvilible(mContext, WEIXIN_PACKNAME)) {
				ToastUtils.showShort(R.string.uninstalled_weixin);
				LogUtils.i(mContext.getResources().getString(R.string.uninstalled_weixin));
			} else {
				weixinApi = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID, true);
				weixinApi.registerApp(WEIXIN_APP_ID);
			}
		}
	}

	/**
	 * Also starts web authorization whenever the stored Weibo session has lapsed. The handler is
	 * rebuilt for the Activity passed in each time.
	 */
	private void registerWeiBoAPI(Activity activity) {
		if (mContext != null) {
			if (!CheckUtil.isAvilible(mContext, WEIBO_PACKNAME)) {
				ToastUtils.showShort(R.string.uninstalled_weibo);
				LogUtils.i(mContext.getResources().getString(R.string.uninstalled_weibo));
			} else {
				if (weiboAPI == null) {
					weiboAPI = new AuthInfo(mContext, WEIBO_APP_ID, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
				}

				// Built before the auth check so that authorizeWeb below runs against the current
				// activity.
				weiboHandler = new SsoHandler(activity, weiboAPI);

				if (weiboShareAPI == null) {
					weiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, WEIBO_APP_ID);
					weiboShareAPI.registerApp();
				}

				// With no stored token isWeiboAuth returns false, so the first share starts web
				// authorization. Registration does not wait for it: shareToWeiBo sends its request
				// right after this call returns.
				if (!isWeiboAuth(activity)) {
					weiboHandler.authorizeWeb(new AuthListener(activity));
				}
			}
		}
	}

	public void shareToWeiBo(final Activity activity, String shareCover, String coverOssUrl, String audioOssUrl) {
		try {
			// If Weibo is not installed, weiboShareAPI stays null and sendRequest below throws a
			// NullPointerException. The catch block handles that and shows the toast.
			registerWeiBoAPI(activity);
			Bitmap bitmap = BitmapUtil.extractThumbNail(shareCover, 100, 100, true);

			WebpageObject mediaObject = new WebpageObject();
			// A fresh GUID identifies each shared object.
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = mContext.getResources().getString(R.string.xiaoxi_book);
			mediaObject.description = "\u8ba9\u5b69\u5b50\u542c\u89c1\u4f60\u7684\u58f0\u97f3";
			mediaObject.setThumbImage(bitmap);
			// The link carries the download link, cover, title and audio as query values of the
			// share page.
			mediaObject.actionUrl = builderUrl(APP_DOWN_URL, mediaObject.title, coverOssUrl, audioOssUrl);

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.mediaObject = mediaObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as a per-request transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			weiboShareAPI.sendRequest(activity, request);
		} catch (RuntimeException e) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showShort(R.string.unable_start_weibo);
				}
			});
			LogUtils.e("shareToWeiBo:", e);
		}
	}

	public void shareToWXTypeWeb(final Activity activity, String shareCover, String coverOssUrl, String audioOssUrl, int scene) {
		registerWeiXinApi();
		// Still null after registration means no context was set or Weixin is missing.
		if (weixinApi == null) {
			ToastUtils.showShort(R.string.auth_failure);
		} else {
			try {
				// init content object
				WXWebpageObject webPage = new WXWebpageObject();
				// content combine media object
				WXMediaMessage message = new WXMediaMessage(webPage);
				// init title
				message.title = mContext.getResources().getString(R.string.xiaoxi_book);
				message.description = "\u8ba9\u5b69\u5b50\u542c\u89c1\u4f60\u7684\u58f0\u97f3";
				// init image
				message.thumbData = BitmapUtil.bmpToByteArray(BitmapUtil.extractThumbNail(shareCover, 100, 100, true), true);
				// init url
				webPage.webpageUrl = builderUrl(APP_DOWN_URL, message.title, coverOssUrl, audioOssUrl);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A fixed tag, unlike the Weibo timestamp, so every Weixin request carries the
				// same transaction value.
				req.transaction = "webpage";
				req.message = message;
				// -1 selects the timeline. Any other value is passed on as the scene, for example
				// WXSceneSession for a chat.
				if (scene == -1) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = scene;
				}
				weixinApi.sendReq(req);
			} catch (RuntimeException e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showShort(R.string.unable_start_weixin);
					}
				});
				LogUtils.e("shareToWXTypeWeb:", e);
			}
		}
	}

	/**
	 * Values are URL-encoded. Only a null audio yields an empty mp3Url. A null for any other
	 * argument is written as the text "null".
	 */
	public String builderUrl(String fileUrl, String title, String conUrl, String audio) {
		// Parameters always appear in the order fileUrl, conUrl, title, mp3Url. For example, title
		// "A B" with a null audio ends in "title=A%20B&mp3Url=", because Uri.encode escapes the
		// space as %20.
		StringBuffer builder = new StringBuffer();
		builder.append("http://book.reader-app.example/picturebook/common/share/a/?");
		builder.append("fileUrl=" + Uri.encode(fileUrl) + "&");
		builder.append("conUrl=" + Uri.encode(conUrl) + "&");
		builder.append("title=" + Uri.encode(title) + "&");
		if (audio == null) {
			builder.append("mp3Url=");
		} else {
			builder.append("mp3Url=" + Uri.encode(audio));
		}

		LogUtils.i("share", "builderUrl=" + builder.toString());

		return builder.toString();
	}

	class AuthListener implements WeiboAuthListener {
		Activity activity;

		public AuthListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onComplete(Bundle values) {
			// Only a valid session is stored. Otherwise any earlier stored token is wiped, so
			// isWeiboAuth returns false next time and authorization starts again.
			weiboToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboToken.isSessionValid()) {
				writeWeiboAccessToken(activity, weiboToken, true);
				LogUtils.i("KEY_UID=" + weiboToken.getUid() + ",KEY_EXPIRES_IN="
						+ weiboToken.getExpiresTime());
			} else {
				clearWeiboAccessToken(activity);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Errors also wipe the stored token, while onCancel leaves it untouched.
			clearWeiboAccessToken(activity);
		}

		@Override
		public void onCancel() {
			LogUtils.i("share", "onCancel");
		}
	}

	/**
	 * Does nothing for a null context or token. All five keys are overwritten in one synchronous
	 * commit. The flag is stored as given, and isWeiboAuth needs it to be true and the expiry to
	 * lie ahead.
	 */
	public void writeWeiboAccessToken(Context context, Oauth2AccessToken token, boolean valid) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.putBoolean(KEY_SESSION_VALID, valid);
		editor.commit();
	}

	public void clearWeiboAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// clear removes every key in this preference file, not only the token keys.
		SharedPreferences.Editor editor = pref.edit().clear();
		editor.commit();
	}

	/**
	 * The stored expiry is compared with currentTimeMillis as an absolute time in milliseconds.
	 * With nothing stored, the expiry defaults to 0 and the flag to false, so the result is false.
	 * An expiry 1000 ms ahead with the flag true gives true; one second later it gives false.
	 */
	public boolean isWeiboAuth(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		boolean isValid = pref.getBoolean(KEY_SESSION_VALID, false);
		long expires = pref.getLong(KEY_EXPIRES_IN, 0);
		LogUtils.i("isValid=" + isValid + ",expires=" + expires + ",currentTimeMillis=" + System.currentTimeMillis());
		return (System.currentTimeMillis() < expires) && isValid;
	}
}
