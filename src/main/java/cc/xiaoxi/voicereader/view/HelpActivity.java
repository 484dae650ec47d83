/*
 * Shows the help page in a WebView, loaded when the activity is set up, and closes on the back
 * hook.
 */
package cc.xiaoxi.voicereader.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;

public class HelpActivity extends SimpleActivity {
    private WebView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        contentView = (WebView) findViewById(R.id.help_activity_webview);
        // The page is fetched over the network each time the activity is created, so its content
        // depends on network access.
        contentView.loadUrl("http://www.vendor.example/help.html");
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_help;
    }

    @Override
    public void onBack(View v) {
        finish();
    }
}
