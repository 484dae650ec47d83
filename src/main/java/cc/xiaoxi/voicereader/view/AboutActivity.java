/*
 * About screen that fills fixed text views with the app version and with contact details taken
 * from string resources. initActivity looks up the views and fills them once, and onBack only
 * finishes the activity.
 */
package cc.xiaoxi.voicereader.view;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.utils.PhoneUtil;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

public class AboutActivity extends SimpleActivity{
	private TextView weixinView,
					weiboView,
					websiteView,
					versionView,
					emailView,
					phoneView,
					qqGroupView;

	private String versionStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initActivity() {
		weixinView = (TextView) findViewById(R.id.about_activity_public_weixin_view);
		weiboView = (TextView) findViewById(R.id.about_activity_public_weibo_view);
		websiteView = (TextView) findViewById(R.id.about_activity_public_website_view);
		versionView = (TextView) findViewById(R.id.about_activity_version_view);
		emailView = (TextView) findViewById(R.id.about_activity_public_email_view);
		phoneView = (TextView) findViewById(R.id.about_activity_public_phone_view);
		qqGroupView = (TextView) findViewById(R.id.about_activity_public_qq_group_view);

		// getVersion may return null. In that case the version_err text goes into the same
		// current_version format, so the label keeps its wording.
		versionStr = PhoneUtil.getVersion(this);
		if (versionStr != null) {
			versionView.setText(String.format(getString(R.string.current_version), versionStr));
		} else {
			versionView.setText(String.format(getString(R.string.current_version), getString(R.string.version_err)));
		}

		// Html.fromHtml turns markup inside these resource strings into styled text, so tags in
		// them show as formatting rather than as raw text.
		qqGroupView.setText(Html.fromHtml(getResources().getString(R.string.public_qq_group)));
		emailView.setText(Html.fromHtml(getResources().getString(R.string.public_email)));
		phoneView.setText(Html.fromHtml(getResources().getString(R.string.public_phone)));
		weixinView.setText(Html.fromHtml(getResources().getString(R.string.public_weixin)));
		weiboView.setText(Html.fromHtml(getResources().getString(R.string.public_weibo)));
		websiteView.setText(Html.fromHtml(getResources().getString(R.string.public_website)));
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_about;
	}

	@Override
	public void onBack(View view) {
		finish();
	}

}
