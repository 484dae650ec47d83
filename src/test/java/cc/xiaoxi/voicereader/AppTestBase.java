package cc.xiaoxi.voicereader;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.utils.BookManage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test on the phone stand-in: the stub server as the proxy and the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void setUpHost() {
        Host.setUp();
        // the database outlives each test (BookManage is a singleton): start every test with an empty shelf
        for (BookBean b : BookManage.getInstance().queryBooks()) {
            BookManage.getInstance().deleteBook(b);
        }
        for (CustomBook b : BookManage.getInstance().queryCustomBooks()) {
            BookManage.getInstance().deleteCustomBook(b);
        }
    }

    /** Lets the main looper run, with the clock moving, until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms move the looper clock 10 s in all. The real sleep lets background
        // threads, such as an unzip, move on too.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the loop, so a timeout fails with this message.
        assertTrue("condition not reached", condition.call());
    }

    /** Opens the reader with that intent and waits until its book is unpacked (the voice button shows). */
    protected static ScanningActivity openReader(Intent intent) throws Exception {
        return openReader(Robolectric.buildActivity(ScanningActivity.class, intent));
    }

    /**
     * setup runs create, start and resume. The voice button shows only once the book is unpacked.
     */
    protected static ScanningActivity openReader(ActivityController<ScanningActivity> controller) throws Exception {
        final ScanningActivity reader = controller.setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reader.findViewById(R.id.iv_scanning_voice).getVisibility() == View.VISIBLE;
            }
        });
        return reader;
    }

    /**
     * Names come in stream order, and directories appear with a trailing slash.
     */
    protected static List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            names.add(e.getName());
        }
        in.close();
        return names;
    }
}
