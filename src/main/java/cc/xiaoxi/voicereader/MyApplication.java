/*
 * Holds process-wide static state: the application context, the current UserInfo, an RContent and
 * a book list. When the process starts, it sets up image loading, BookManage, sharing and crash
 * reporting. upUserInfo posts the stored customerId and hands the reply to parseUserInfo, which
 * may replace userInfo; a success or failure toast follows. upUserInfo and CleanUserInfo both read
 * preferences through mContext, so they need onCreate to have run first.
 */
package cc.xiaoxi.voicereader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cc.xiaoxi.voicereader.bean.BagItem;
import cc.xiaoxi.voicereader.bean.UserInfo;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.ToastUtils;
import cc.xiaoxi.voicereader.utils.share.ShareUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyApplication extends Application {

    private static Context mContext = null;
    public static RContent rContent;

    //抽取图书列表对象
    public static ArrayList<BagItem> bagItems;
    //用户信息
    public static UserInfo userInfo;

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        MyApplication.userInfo = userInfo;
    }

    //用户退出登录 清空用户数据
    public static void CleanUserInfo() {
        userInfo = null;
        SharedPreferences sp = getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit().putString("customerId", "").apply();
        sp.edit().putBoolean("isLogin", false).apply();
    }

    public static RContent getrContent() {
        return rContent;
    }

    public void setrContent(RContent rContent) {
        MyApplication.rContent = rContent;
    }
    /**
     * 更新用户数据
     */
    public static void upUserInfo() {
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // With no stored id, the request is still sent with an empty customerId.
        String customerId = sp.getString("customerId", "");
        HashMap<String,String > params = new HashMap<String,String>();
        params.put("customerId", customerId);

        StringRequest postRequest_userinfo = new StringRequest("http://app.example/rom/api/107")
                .setMethod(HttpMethods.Post)
                .setHttpListener(new HttpListener<String>(true,false,true) {
                    @Override
                    public void onStart(AbstractRequest<String> request) {
                        super.onStart(request);
                    }
                    @Override
                    public void onUploading(AbstractRequest<String> request, long total, long len) {

                    }

                    @Override
                    public void onEnd(Response<String> response) {
                        // A connection success only means a response arrived. parseUserInfo
                        // checks the server error field and tells which toast is shown.
                        if(response.isConnectSuccess()){
                            String result = response.getResult();
                            ToastUtils.showShort(parseUserInfo(result) ? R.string.updata_info_succeed : R.string.updata_info_failure);
                        }
                        // Response details are logged whether or not the connection succeeded.
                        response.printInfo();
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        super.onFailure(e, response);
                        ToastUtils.showShort(R.string.updata_info_failure);
                    }
                });
        postRequest_userinfo.setHttpBody(new UrlEncodedFormBody(params));
        // Runs on BookManage's shared LiteHttp client, so BookManage.initialize in onCreate must
        // have run first. The callbacks above arrive after this method returns.
        BookManage.getInstance().mLiteHttp.executeAsync(postRequest_userinfo);
    }


    /**
     * Only error "0" replaces userInfo and returns true. A missing field or malformed JSON is caught
     * and leaves the old userInfo unchanged.
     */
    private static boolean parseUserInfo(String result) {
        try {
            JSONObject jb = new JSONObject(result);
            String error = jb.getString("error");
            // The msg value is unused, but getString throws when the key is absent, so a reply
            // without msg returns false even when error is "0".
            jb.getString("msg");
            if (error.equals("0")) {
                JSONObject data = jb.getJSONObject("data");
                String customerId = data.getString("customerId");
                String phone = data.getString("phone");
                String name = data.getString("name");
                String logo = data.getString("logo");
                // UserInfo takes phone before customerId, so its argument order differs from the
                // order the fields are read above.
                setUserInfo(new UserInfo(phone, customerId, name, logo));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // mContext is set before the initializers below run, so getAppContext returns a value from
        // this point on.
        mContext = this;

        Fresco.initialize(mContext);
        BookManage.initialize(mContext);
        ShareUtil.initialize(mContext);

        //bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

    public static  Context getAppContext() {
        return mContext;
    }
}
