/*
 * Drives the book reader screen under Robolectric. Each test opens a reader from an intent built
 * by book(), after open() clears that book's unpacked folder under Constant.FILE_PATH. It then
 * feeds page names through a new WatchDog's runOnSubprocess and idles the main looper so that
 * posted updates reach the views. Reading tests check the page text, the voice button's drawable
 * and the broadcasts that carry the VOICE action. Share tests click the share button, then an
 * entry in the latest dialog, and poll with waitFor instead of asserting at once.
 * forgetShareServices runs first where a test needs share services built afresh, because the share
 * helper keeps them in static fields.
 */
package cc.xiaoxi.voicereader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.utils.FileUtils;
import cc.xiaoxi.voicereader.utils.share.ShareUtil;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a book (the page-recognised path starts at the engine's callback, WatchDog, as the
 * engine is refused) and sharing it.
 */
public class ScanningActivityTest extends AppTestBase {
    /**
     * voiceBroadcasts() counts an application broadcast as a voice request only when its action
     * equals this string.
     */
    private static final String VOICE = "com.xiaoxi.xiaoxifloatview.play.voice";

    @Test
    public void preinstalledBookShowsPageTextAndPlaysItsAudio() throws Exception {
        // Book 10086 is read from the app's assets (isAssest true), so no zip path is given.
        ScanningActivity reader = open("10086", "", true);
        assertEquals("霸道的朵拉", text(reader, R.id.tv_scanning_book_name));
        // Writing and reading back the content proves that every object reachable from it is
        // Serializable. Comparing the string forms of images checks that the list survives the
        // round trip.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // the book content serializes whole
        new ObjectOutputStream(bytes).writeObject(MyApplication.getrContent());
        RContent copy = (RContent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(MyApplication.getrContent().images.toString(), copy.images.toString());
        // Page "1" is known to this book, so its text replaces the content view once the looper is
        // idled.
        recognise("1");
        assertEquals("朵拉总想第一个荡秋千，她把小伙伴们都挤到了一边。", text(reader, R.id.tv_content));
        View voice = reader.findViewById(R.id.iv_scanning_voice);
        assertEquals(R.drawable.scanning_audio_stop_sel, background(voice));
        // This book ships its own page audio, so recognising a page or clicking the voice button
        // sends no text broadcast, which is checked again at the end.
        assertTrue(voiceBroadcasts().isEmpty());
        // Each click flips the drawable: stop, then play, then stop again.
        voice.performClick();
        assertEquals(R.drawable.scanning_audio_play_sel, background(voice));
        voice.performClick();
        assertEquals(R.drawable.scanning_audio_stop_sel, background(voice));
        // Ten idle seconds let the page audio end, and the button goes back to the play drawable
        // without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(R.drawable.scanning_audio_play_sel, background(voice));
        voice.performClick();
        assertEquals(R.drawable.scanning_audio_stop_sel, background(voice));
        assertTrue(voiceBroadcasts().isEmpty());
    }

    @Test
    public void downloadedBookWithoutAudioSpeaksTheTextAndSwitchesLanguage() throws Exception {
        // The stub server's zip for book 1002 is written to the cache directory and passed as
        // zipUrl with isAssest false, as a downloaded book would be.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1002.zip");
        FileOutputStream out = new FileOutputStream(zip);
        out.write(Host.server().bookZip(1002));
        out.close();
        ScanningActivity reader = open("1002", zip.getAbsolutePath(), false);
        assertEquals("Good Night, Moon Bear", text(reader, R.id.tv_scanning_book_name));

        // This book has no audio, so recognising a page broadcasts its text for speech. The
        // Chinese text goes out with no isEn extra at all.
        recognise("1");
        assertEquals("月亮熊对大树说晚安。", text(reader, R.id.tv_content));
        Intent zh = last(voiceBroadcasts());
        assertEquals("月亮熊对大树说晚安。", zh.getStringExtra("text"));
        assertFalse(zh.hasExtra("isEn"));

        // The language button swaps the shown text to English, switches its own drawable and
        // broadcasts again with isEn set to true.
        reader.findViewById(R.id.iv_scanning_lan).performClick();
        String en = "Moon Bear says good night to the big tree.";
        assertEquals(en, text(reader, R.id.tv_content));
        assertEquals(R.drawable.scanning_usa_sel, background(reader.findViewById(R.id.iv_scanning_lan)));
        assertEquals(en, last(voiceBroadcasts()).getStringExtra("text"));
        assertTrue(last(voiceBroadcasts()).getBooleanExtra("isEn", false));

        // A second click returns to the Chinese text.
        reader.findViewById(R.id.iv_scanning_lan).performClick();
        assertEquals("月亮熊对大树说晚安。", text(reader, R.id.tv_content));
    }

    @Test
    public void unknownPageNameChangesNothing() throws Exception {
        ScanningActivity reader = open("10086", "", true);
        // Page 2 is recognised first so that the shown text and the broadcast count are known.
        // Page 99 is not in the book, so the text stays as page 2's and no broadcast is added.
        recognise("2");
        int sent = voiceBroadcasts().size();
        recognise("99");
        assertEquals("没有人愿意和朵拉一起玩了，秋千上只剩下她一个人。", text(reader, R.id.tv_content));
        assertEquals(sent, voiceBroadcasts().size());
    }

    @Test
    public void shareToWeChatUploadsCoverAndAudioAndStartsWeChat() throws Exception {
        // Clearing the static services makes the share below build them again after the target
        // package is installed.
        forgetShareServices();
        installShareTarget("com.tencent.mm");
        share(open("10086", "", true), R.id.share_dialog_weixin_layout);
        final Application app = RuntimeEnvironment.getApplication();
        // Polls until the application records an activity start, because the share does not start
        // the target within the click.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        // The share carries a web page URL whose conUrl and mp3Url parameters name files held by
        // the stub server. They must match, byte for byte, the unpacked cover and the first page's
        // audio.
        Uri page = Uri.parse(share.getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL));
        assertArrayEquals(read(Constant.FILE_PATH + "10086/cover.jpg"), Host.server().stored(page.getQueryParameter("conUrl")));
        assertArrayEquals(read(Constant.FILE_PATH + "10086/audio1/1.wav"), Host.server().stored(page.getQueryParameter("mp3Url")));
    }

    @Test
    public void shareWithoutTheAppInstalledTellsTheUserAndStartsNothing() throws Exception {
        forgetShareServices();
        ScanningActivity reader = open("10086", "", true);
        // With no share app installed, each entry ends in two toasts: a failure toast and a
        // not-installed toast, each checked by its exact text.
        share(reader, R.id.share_dialog_weixin_layout);
        waitForToast("授权失败");
        assertTrue(ShadowToast.showedToast("未安装微信"));
        share(reader, R.id.share_dialog_weibo_layout);
        waitForToast("无法启动微博");
        assertTrue(ShadowToast.showedToast("未安装微博"));
        // Neither the application nor the reader records any activity start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(shadowOf(reader).peekNextStartedActivity());
    }

    // A reader that shared to Weibo and was closed is not held once a second reader shares.
    @Test
    public void weiboShareFromASecondReaderLetsTheClosedFirstGo() throws Exception {
        // The share target is installed so that shareToWeiBo gets past its install check.
        installShareTarget("com.sina.weibo");
        FileUtils.deleteDir(new File(Constant.FILE_PATH + "10086"));
        // The controller is kept so the first reader can be taken through pause, stop and destroy
        // itself.
        ActivityController<ScanningActivity> first = Robolectric.buildActivity(ScanningActivity.class, book("10086", "", true));
        ShareUtil.getInstance().shareToWeiBo(openReader(first), "", null, null);
        // The weak reference shows whether the closed reader can still be collected.
        WeakReference<ScanningActivity> closed = new WeakReference<ScanningActivity>(first.get());
        first.pause().stop().destroy();
        // Setting first to null drops the test's last strong path to the first reader.
        first = null;
        // A share from a second reader should replace whatever the helper held from the first one.
        ShareUtil.getInstance().shareToWeiBo(open("10086", "", true), "", null, null);
        // System.gc only asks for a collection. The assertion depends on one actually running and
        // on nothing else still holding the first reader.
        System.gc();
        assertNull(closed.get());
    }

    private ScanningActivity open(String bookId, String zipUrl, boolean isAssest) throws Exception {
        // Removing any unpacked copy makes every test unpack the book again from the assets or the
        // zip.
        FileUtils.deleteDir(new File(Constant.FILE_PATH + bookId));
        return openReader(book(bookId, zipUrl, isAssest));
    }

    /**
     * bookName and coverUrl are sent empty, so the book names checked in the tests come from the
     * book's own content.
     */
    private static Intent book(String bookId, String zipUrl, boolean isAssest) {
        return new Intent(RuntimeEnvironment.getApplication(), ScanningActivity.class)
                .putExtra("bookId", bookId).putExtra("zipUrl", zipUrl).putExtra("isAssest", isAssest)
                .putExtra("bookName", "").putExtra("coverUrl", "");
    }

    private static void share(ScanningActivity reader, int entry) {
        reader.findViewById(R.id.iv_scanning_share).performClick();
        // The share dialog is the latest one shown, and entry is the id of the row to click inside
        // it.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    // ShareUtil keeps the services it made in static fields, across tests too.
    private static void forgetShareServices() throws Exception {
        // Both static fields are set to null through reflection. getDeclaredField throws if either
        // field is renamed.
        for (String name : new String[] {"weixinApi", "shareUtil"}) {
            Field api = ShareUtil.class.getDeclaredField(name);
            api.setAccessible(true);
            api.set(null, null);
        }
    }

    private static void recognise(String pageName) {
        // Calls the recognition callback directly, then idles the main looper so that work it
        // posted runs before the caller asserts.
        new WatchDog().runOnSubprocess(pageName);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ScanningActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private static int background(View v) {
        // Returns the resource id the background drawable was created from, so drawables can be
        // compared as ints.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static List<Intent> voiceBroadcasts() {
        List<Intent> voice = new ArrayList<Intent>();
        // The shadow keeps every broadcast sent since the test began, so the list and its size
        // grow across a test.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (VOICE.equals(i.getAction())) {
                voice.add(i);
            }
        }
        return voice;
    }

    private static Intent last(List<Intent> intents) {
        // Fails the test, rather than indexing at -1, when no intent was sent.
        assertFalse(intents.isEmpty());
        return intents.get(intents.size() - 1);
    }

    // A share app on the phone: installed and taking text shares.
    private static void installShareTarget(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A send activity with a text/plain filter is registered so that a query for share targets
        // finds one in that package.
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    private static byte[] read(String path) throws Exception {
        // Reads the unpacked file whole, to compare it with the bytes the stub server stored.
        return java.nio.file.Files.readAllBytes(new File(path).toPath());
    }
}
