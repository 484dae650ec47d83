/*
 * Checks the fixed texts of the about screen's version and contact views, and the URL that the
 * help and Miraffe screens load into their web views.
 */
package cc.xiaoxi.voicereader.view;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The about screen's version and contacts, and the pages the help and Miraffe screens load. */
public class AboutHelpMiraffeTest extends AppTestBase {

    @Test
    public void aboutShowsVersionAndContactsHelpAndMiraffeLoadTheirPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each about line is its label followed by its value, as a single string in the view.
        assertEquals("当前版本：1.0_20160823", text(about.findViewById(R.id.about_activity_version_view)));
        assertEquals("QQ群：10000000", text(about.findViewById(R.id.about_activity_public_qq_group_view)));
        assertEquals("邮箱：service@vendor.example", text(about.findViewById(R.id.about_activity_public_email_view)));
        assertEquals("电话：400-000-0000", text(about.findViewById(R.id.about_activity_public_phone_view)));
        assertEquals("微信公众号：小希绘本", text(about.findViewById(R.id.about_activity_public_weixin_view)));
        assertEquals("微博：@小希绘本", text(about.findViewById(R.id.about_activity_public_weibo_view)));
        assertEquals("官网：www.vendor.example", text(about.findViewById(R.id.about_activity_public_website_view)));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The shadow web view records the last URL passed to it, so no page is fetched.
        assertEquals("http://www.vendor.example/help.html",
                shadowOf((WebView) help.findViewById(R.id.help_activity_webview)).getLastLoadedUrl());
        XiaoXiMiraffeActivity miraffe = Robolectric.buildActivity(XiaoXiMiraffeActivity.class).setup().get();
        assertEquals("http://www.appservice.example/mirror.html",
                shadowOf((WebView) miraffe.findViewById(R.id.miraffe_activity_webview)).getLastLoadedUrl());
    }

    /**
     * Takes Object so that a findViewById result can be passed straight in.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
