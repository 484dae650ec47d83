/*
 * Runs the SMS-code login screen. Both buttons validate the phone field through checkPhone and
 * then post a form through the shared LiteHttp client held by BookManage; the isLogin flag carried
 * into the listener decides whether a successful reply counts as a finished login or only a
 * message. A finished login stores the customer id and a logged-in flag in the "config"
 * preferences, refreshes user info, may open the main screen and closes this one. The loading
 * dialog covers each request from onStart to onEnd.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.xiaoxi.voicereader.MainActivity;
import cc.xiaoxi.voicereader.MyApplication;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.DeviceInfo;
import cc.xiaoxi.voicereader.constant.Api;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.ToastUtils;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.HashMap;

/**
 * 登录页: phone number + 6-digit SMS code. Both requests go to Api.API_LOGIN; the one without
 * "code" asks the server to send a code, the one with it logs in.
 */
public class LoginActivity extends SimpleActivity {
    /**
     * Field names of the url-encoded POST body.
     */
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_CODE = "code";

    private EditText phoneText;
    private EditText codeText;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_login;
    }

    @Override
    public void initActivity() {
        phoneText = (EditText) findViewById(R.id.et_phone);
        codeText = (EditText) findViewById(R.id.et_pas);
        Button getCodeBtn = (Button) findViewById(R.id.bt_get_pas);
        Button loginBtn = (Button) findViewById(R.id.bt_user_login);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkPhone();
                if (phone != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(PARAM_PHONE, phone);
                    // Only the phone is sent; isLogin false means a successful reply only shows
                    // the server's message.
                    post(params, false);
                }
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkPhone();
                if (phone == null) {
                    return;
                }
                // Empty and malformed codes get different hints; "\\d{6}" must match the whole
                // string, so "12345" or "12a456" are turned away before any request.
                String code = codeText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort(R.string.insert_phone_code);
                } else if (!code.matches("\\d{6}")) {
                    ToastUtils.showShort(R.string.insert_six_code);
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(PARAM_PHONE, phone);
                    params.put(PARAM_CODE, code);
                    post(params, true);
                }
            }
        });
    }

    @Override
    public void onBack(View v) {
        finish();
    }

    /** The phone number when it is 11 digits starting with 1, else null after a toast. */
    private String checkPhone() {
        String phone = phoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(R.string.insert_phone_num);
            return null;
        }
        // matches tests the whole string: "12345678901" (1 then ten digits) passes, while
        // "22345678901" or a 12-digit number gets the hint.
        if (!phone.matches("1\\d{10}")) {
            ToastUtils.showShort(R.string.insert_right_phone_num);
            return null;
        }
        return phone;
    }

    private void post(HashMap<String, String> params, final boolean isLogin) {
        // The empty braces make an anonymous subclass, which records DeviceInfo as the generic
        // argument of its superclass, where it can be read at run time.
        BookManage.getInstance().mLiteHttp.executeAsync(
                new JsonAbsRequest<DeviceInfo>(Api.API_LOGIN) {}
                        .setHttpListener(new HttpListener<DeviceInfo>() {
                            @Override
                            public void onStart(AbstractRequest<DeviceInfo> request) {
                                super.onStart(request);
                                // showLoadDialog posts to the UI thread itself, so it works
                                // whichever thread the library calls back on.
                                showLoadDialog();
                            }

                            @Override
                            public void onEnd(Response<DeviceInfo> response) {
                                super.onEnd(response);
                                closeLoadDialog();
                            }

                            @Override
                            public void onSuccess(DeviceInfo info, Response<DeviceInfo> response) {
                                super.onSuccess(info, response);
                                // A reply that parses to nothing ends silently, with no toast and
                                // no login.
                                if (info == null) {
                                    return;
                                }
                                // An error of "0" means success; any other value, a missing (null)
                                // one included, shows the server's msg.
                                if (!"0".equals(info.error)) {
                                    ToastUtils.showShort(info.msg);
                                } else if (isLogin && info.data != null) {
                                    onLogin(info.data.customerId);
                                } else if (!TextUtils.isEmpty(info.msg)) {
                                    ToastUtils.showShort(info.msg);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, Response<DeviceInfo> response) {
                                super.onFailure(e, response);
                                LogUtils.e("login request failed", e);
                                // A network failure gets a generic hint; the details go only to
                                // the log.
                                ToastUtils.showShort(R.string.check_net);
                            }
                        })
                        .setMethod(HttpMethods.Post)
                        .setHttpBody(new UrlEncodedFormBody(params)));
    }

    private void onLogin(String customerId) {
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sp.edit().putString("customerId", customerId).putBoolean("isLogin", true).apply();
        MyApplication.upUserInfo();
        // The extra defaults to true, so only a caller that passes false stays off MainActivity
        // and gets its own screen back after finish.
        if (getIntent().getBooleanExtra(Constant.KEY_ISGOTO_MAINACTIVITY, true)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
