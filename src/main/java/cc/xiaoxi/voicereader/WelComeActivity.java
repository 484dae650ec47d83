/*
 * Splash screen that records display size and device type, then moves on after two seconds. On a
 * device where CheckUtil.isOurMac() holds, it always goes to MainActivity. Otherwise the stored
 * "isLogin" flag picks MainActivity or LoginActivity. A logged-in user's profile is also refreshed
 * in the background by a POST whose reply parseUserInfo turns into a UserInfo on MyApplication.
 * The delayed navigation and the request run independently.
 */
package cc.xiaoxi.voicereader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import cc.xiaoxi.voicereader.bean.UserInfo;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.CheckUtil;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.view.LoginActivity;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @description: 欢迎页
 */
public class WelComeActivity extends Activity {

	//进入下一个界面的时间
	private static final int MSG_GOTO_DETECT_TIME = 2000;

	/**
	 * init() runs before any navigation is scheduled, so Constant.DISPLAY_WIDTH and DISPLAY_HEIGHT
	 * are set before the next screen can read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
		// The result is saved under "isOurMac" in the "config" preferences so other code can read
		// it without calling CheckUtil again.
		final boolean isOurMac = CheckUtil.isOurMac();
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isOurMac",isOurMac).apply();
		if (isOurMac)
		{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(WelComeActivity.this, MainActivity.class));
					finish();
				}
			}, MSG_GOTO_DETECT_TIME);
		}
		else
		{
			// Read once and captured as final, so the Runnable below uses the value seen at
			// start-up even if the profile request changes preferences later.
			final boolean isLogin =  sp.getBoolean("isLogin", false);
			if (isLogin) {
				String customerId = sp.getString("customerId", "");
				Map<String, String> params = new HashMap<String, String>();
				params.put("customerId", customerId );
				postRequest_userinfo.setHttpBody(new UrlEncodedFormBody(params));
				// Reuses the request field built at construction, with the stored customerId set
				// as its form body just before sending.
				BookManage.getInstance().mLiteHttp.executeAsync(postRequest_userinfo);
			}

			// The timer does not wait for the profile request, so its reply may arrive after this
			// activity has finished.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(WelComeActivity.this, isLogin ?
							MainActivity.class : LoginActivity.class));
					finish();
				}
			}, MSG_GOTO_DETECT_TIME);
		}
	}

	private void init() {
		WindowManager mWM = getWindowManager();
		Display mDisplay = mWM.getDefaultDisplay();
		// Written to static fields in Constant, shared process-wide.
		Constant.DISPLAY_WIDTH = mDisplay.getWidth();// 获取屏幕的宽
		Constant.DISPLAY_HEIGHT = mDisplay.getHeight();// 获取屏幕的高
		LogUtils.i(" Constant.DISPLAY_WIDTH =" + Constant.DISPLAY_WIDTH + ", Constant.DISPLAY_HEIGHT =" + Constant.DISPLAY_HEIGHT);
	}

	/**
	 * Built in a field initializer, so it exists before onCreate. onCreate sets its form body each
	 * time it is sent.
	 */
	final StringRequest postRequest_userinfo = new StringRequest("http://app.vendor.example/rom/api/107")
			.setMethod(HttpMethods.Post)
			.setHttpListener(new HttpListener<String>(true, false, true) {

				@Override
				public void onStart(AbstractRequest<String> request) {
					super.onStart(request);
				}

				@Override
				public void onUploading(AbstractRequest<String> request, long total, long len) {
				}

				// The result is parsed only when the connection succeeded. printInfo runs in both
				// cases.
				@Override
				public void onEnd(Response<String> response) {
					if (response.isConnectSuccess()) {
						String result = response.getResult();
						parseUserInfo(result);
					}
					response.printInfo();
				}

				@Override
				public void onFailure(HttpException e, Response<String> response) {
					super.onFailure(e, response);
					Log.i("xqq", "postRequest---onFailure" + response.getException());
				}

			});

	/**
	 * Expects JSON with a string "error", where "0" means success and a "data" object must carry
	 * customerId, phone, name and logo. Any missing key throws JSONException, which is caught
	 * below with no toast and no UserInfo change.
	 */
	private void parseUserInfo(String result) {

		try {
			JSONObject jb = new JSONObject(result);
			String error  = jb.getString("error");
			// The value is discarded, but a missing "msg" still throws and aborts parsing before
			// "error" is checked.
			jb.getString("msg");
			if (error.equals("0")) {
				JSONObject data =   jb.getJSONObject("data");
				String customerId = data.getString("customerId");
				String phone = data.getString("phone");
				String name = data.getString("name");
				String logo = data.getString("logo");
				MyApplication.setUserInfo(new UserInfo(phone,customerId,name,logo));
				// Toasts are posted through runOnUiThread so they appear whichever thread calls
				// this method.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WelComeActivity.this,"更新信息成功",Toast.LENGTH_SHORT).show();
					}
				});


			}
			else
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WelComeActivity.this,"更新信息失败",Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
