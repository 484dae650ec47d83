/*
 * Lets the signed-in user change their nickname and sends it to the server. The stored user is
 * read from MyApplication, prefilled into the text field, and on a save click a non-empty name is
 * posted asynchronously. Only a response with error 0 writes the new name back into MyApplication
 * and closes the screen, so screens reading the stored user, such as CustomBookFragment on its
 * next start, pick it up.
 */
package cc.xiaoxi.voicereader.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.xiaoxi.voicereader.MyApplication;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.BaseResponse;
import cc.xiaoxi.voicereader.bean.UserInfo;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.ToastUtils;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.util.HashMap;

public class ModifyUserinfoActivity extends SimpleActivity {
    private Button modifyBtn;
    private EditText nickEditText;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so it is assigned before any setup that call triggers.
        userInfo = MyApplication.getUserInfo();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        nickEditText = (EditText) findViewById(R.id.modify_userinfo_nickname_text);
        modifyBtn = (Button) findViewById(R.id.modify_userinfo_save_btn);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = nickEditText.getText().toString();
                // Only the empty string is rejected; a name of spaces passes and is sent as typed.
                if (nickName != null && nickName.length() > 0) {
                    upUserinfo(nickName);
                } else {
                    ToastUtils.showShort(R.string.input_tips);
                }
            }
        });
        if (userInfo != null) {
            nickEditText.setText(userInfo.getName());
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_modify_userinfo;
    }

    @Override
    public void onBack(View v) {
        finish();
    }

    private void upUserinfo(final String nickName) {
        // Without a stored user there is no customer id to send, so the request is skipped with a
        // toast.
        if (userInfo == null) {
            ToastUtils.showShort(R.string.not_logged_in);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", userInfo.getCustomerId());
        params.put("devId", userInfo.getCustomerId());
        params.put("name", nickName);
        // The parameters go to formUrl together with the endpoint to build the request address;
        // executeAsync returns without waiting, and results arrive through the listener below.
        BookManage.getInstance().mLiteHttp.executeAsync(new JsonAbsRequest<BaseResponse>(BookManage.getInstance().formUrl(
                "http://app.vendor.example/rom/api/108", params)) {

        }.setHttpListener(new HttpListener<BaseResponse>() {
            @Override
            public void onStart(AbstractRequest<BaseResponse> request) {
                super.onStart(request);
                // Paired with closeLoadDialog in onEnd and in onFailure.
                showLoadDialog();
            }

            @Override
            public void onEnd(Response<BaseResponse> response) {
                super.onEnd(response);
                closeLoadDialog();
            }

            @Override
            public void onSuccess(BaseResponse baseBean, Response<BaseResponse> response) {
                super.onSuccess(baseBean, response);
                // A null body or any error code other than 0 counts as failure and keeps the
                // screen open.
                if (baseBean != null && baseBean.error == 0) {
                    nickEditText.setText(nickName);
                    // The same UserInfo object is updated and stored back, so later
                    // MyApplication.getUserInfo() callers see the new name; finish() then returns
                    // to the previous screen.
                    userInfo.setName(nickName);
                    MyApplication.setUserInfo(userInfo);
                    finish();
                } else {
                    ToastUtils.showShort(R.string.updata_info_failure);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponse> response) {
                super.onFailure(e, response);
                closeLoadDialog();
                ToastUtils.showShort(R.string.updata_info_failure);
            }
        }));
    }
}
