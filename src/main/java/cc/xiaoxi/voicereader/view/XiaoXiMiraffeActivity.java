/*
 * Displays a fixed web page in a WebView, and the back control closes the screen.
 */
package cc.xiaoxi.voicereader.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

/**Miraffe介绍页*/
public class XiaoXiMiraffeActivity extends SimpleActivity{
	private WebView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initActivity() {
		contentView = (WebView) findViewById(R.id.miraffe_activity_webview);
		// The page loads once each time the activity is created and its views are set up.
		contentView.loadUrl("http://www.appservice.example/mirror.html");
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_miraffe;
	}

	@Override
	public void onBack(View view) {
		finish();
	}
}
