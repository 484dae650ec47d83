/*
 * Shows the stored user's avatar and nickname from MyApplication and lets the user change them or
 * log out. Picking a new avatar opens the album screen, and its returned file path starts a
 * two-step update. First a multipart POST uploads the image, then the data value from that
 * response is sent as logo to the profile endpoint. Only when the second call succeeds are the
 * stored user info and the views updated. Logging out clears the stored user and replaces this
 * screen with LoginActivity.
 */
package cc.xiaoxi.voicereader.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cc.xiaoxi.voicereader.MyApplication;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.BaseResponse;
import cc.xiaoxi.voicereader.bean.UserInfo;
import cc.xiaoxi.voicereader.scanalbum.Constant;
import cc.xiaoxi.voicereader.scanalbum.ScanLocalAlbumActivity;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.ToastUtils;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;
import cc.xiaoxi.voicereader.view.dialog.TipsDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.multi.FilePart;
import com.litesuits.http.request.content.multi.MultipartBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.File;
import java.util.HashMap;

/**用户详情-Activity*/
public class UserinfoActivity extends SimpleActivity{
	private SimpleDraweeView headImageView;
	private RelativeLayout headimageLayout;
	private Button nicknameBtn;
	private Button logoutBtn;
	/**
	 * File path returned by the album screen; it is set before each upload.
	 */
	private String localPhotoPath = null;
	/**
	 * Reference to MyApplication's user, re-read by setUserInfo; upUserinfo changes its logo and
	 * stores it back.
	 */
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUserInfo();
	}

	@Override
	public void initActivity() {
		headImageView = (SimpleDraweeView) findViewById(R.id.userinfo_headimage_view);
		headimageLayout = (RelativeLayout) findViewById(R.id.userinfo_headimage_layout);
		logoutBtn = (Button) findViewById(R.id.userinfo_logout_btn);
		nicknameBtn = (Button) findViewById(R.id.userinfo_nickname_modifybtn);
		
		//点击进入修改昵称界面
		nicknameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is requested here; the new nickname shows up because onStart re-reads
				// the stored user when the user returns.
				startActivity(new Intent(UserinfoActivity.this, ModifyUserinfoActivity.class));
			}
		});
		// 点击弹出提示框可以更改头像
		headimageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TipsDialog.Builder(UserinfoActivity.this)
						.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
						Intent intent = new Intent(UserinfoActivity.this, ScanLocalAlbumActivity.class);
						intent.putExtra("isRadio", true);
						// The chosen path comes back in onActivityResult under this request code.
						startActivityForResult(intent, Constant.REQUEST_CODE_ON_SCAN_LOCALALBUM);
					}
				}).setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
					}
				}).create(getResources().getString(R.string.modify_headimage)).show();
			}
		});
		// 对退出登录按钮添加监听事件
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_userinfo;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the screen becomes visible again, so changes saved on other screens
		// appear on return.
		setUserInfo();
		LogUtils.i("UserInfo=" + userInfo);
	}
	
	@Override
	public void onBack(View view) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored; a null path means no photo was
		// returned, so no upload starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constant.REQUEST_CODE_ON_SCAN_LOCALALBUM:
				localPhotoPath = data.getStringExtra("SelectPhotoPath");
				if (localPhotoPath != null) {
					upHeadImage();
				}
				break;
			}
		}
	}
	
	//设置用户信息
	private void setUserInfo(){
		userInfo = MyApplication.getUserInfo();
		// With no stored user, the views keep whatever they already showed.
		if (userInfo != null) {
			headImageView.setImageURI(Uri.parse(userInfo.getLogo()));
			nicknameBtn.setText(userInfo.getName());
		}
	}
	
	/**
	 * 更换头像
	 */
	private void upHeadImage(){
		MultipartBody body = new MultipartBody();
		// Sends the selected file as the part named "file", labelled image/jpeg.
		body.addPart(new FilePart("file", new File(localPhotoPath), "image/jpeg"));
		
		BookManage.getInstance().mLiteHttp.executeAsync(
			new JsonAbsRequest<BaseResponse>(BookManage.getInstance().formUrl("http://app.appservice.example/rom/appUpload/10", null)) {}
				.setHttpListener(new HttpListener<BaseResponse>() {
	
					@Override
					public void onStart(AbstractRequest<BaseResponse> request) {
						super.onStart(request);
						// The dialog covers only the upload; the profile call that follows runs
						// without it.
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
	
						// Sends the uploaded image URL from the response to the profile endpoint;
						// the logo changes here once that call succeeds.
						if (baseBean != null && baseBean.error == 0) {
							upUserinfo(baseBean.data.toString());
						}
					}
	
					@Override
					public void onFailure(HttpException e, Response<BaseResponse> response) {
						super.onFailure(e, response);
						closeLoadDialog();
					}
				})
				.setMethod(HttpMethods.Post)
				.setHttpBody(body));
	}
	
	/**
	 * 更换个人信息
	 */
	private void upUserinfo(final String logo){
		HashMap<String, String> params = new HashMap<String, String>();
		// Both customerId and devId carry the customer id.
		params.put("customerId", userInfo.getCustomerId());
		params.put("devId", userInfo.getCustomerId());
		params.put("logo", logo);
		
		BookManage.getInstance().mLiteHttp.executeAsync(
			new JsonAbsRequest<BaseResponse>(BookManage.getInstance().formUrl("http://app.appservice.example/rom/api/108", params)) {}
				.setHttpListener(new HttpListener<BaseResponse>() {
	
					@Override
					public void onStart(AbstractRequest<BaseResponse> request) {
						super.onStart(request);
					}
	
					@Override
					public void onEnd(Response<BaseResponse> response) {
						super.onEnd(response);
					}
	
					@Override
					public void onSuccess(BaseResponse baseBean, Response<BaseResponse> response) {
						super.onSuccess(baseBean, response);
						
						if (baseBean != null && baseBean.error == 0) {
							// The logo is changed locally only after the server accepts it; the
							// views are then saved and redrawn from the stored copy.
							userInfo.setLogo(logo);
							MyApplication.setUserInfo(userInfo);
							setUserInfo();
						} else {
							// A rejected response and a network failure show the same toast, and
							// the avatar stays as it was.
							ToastUtils.showShort(R.string.updata_info_failure);
						}
					}
	
					@Override
					public void onFailure(HttpException e, Response<BaseResponse> response) {
						super.onFailure(e, response);
						ToastUtils.showShort(R.string.updata_info_failure);
					}
				})
			);
	}
	
	// 退出登录弹窗
	public void showExitDialog(){
		//创建一个AlertDialog.builder对象
		AlertDialog.Builder builder = new AlertDialog.Builder(UserinfoActivity.this);
		
		builder.setTitle("提示");
		builder.setMessage("是否退出？");
		builder.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//删除用户信息
				MyApplication.CleanUserInfo();
				//退出登录后跳转到登录页面，关闭该页面
				startActivity(new Intent(UserinfoActivity.this,LoginActivity.class));
				// Finishing removes this screen, so pressing back on the login page does not
				// return here.
				UserinfoActivity.this.finish();
			}
		});
		//取消
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//形成对话框
		builder.create().show();
	}
}
