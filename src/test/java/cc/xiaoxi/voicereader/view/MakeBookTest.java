/*
 * Drives CustomBookDetailActivity2 through its whole fragment flow under Robolectric: camera
 * pages, then recording pages, then a result list, then an ISBN scan returned through
 * MipcaActivityCapture, then the title lookup and save. Afterwards it checks the book folder,
 * target.json, the zip, the stored CustomBook and the bytes the stub server received. The helpers
 * at the bottom look up views inside the fragment currently held in R.id.fragment_container, so
 * each check reads whichever step is showing. After any click that switches fragments, the tests
 * call idle() so the main looper commits the pending transaction before current(a) is read.
 * takePage and record act for the user at the camera and the microphone, and barcodeFrame builds a
 * preview frame the capture screen can decode.
 */
package cc.xiaoxi.voicereader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.RContent;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.crop.CropImageActivity;
import cc.xiaoxi.voicereader.fragment.BooknameFragment;
import cc.xiaoxi.voicereader.fragment.CameraFragment;
import cc.xiaoxi.voicereader.fragment.RecordFragment;
import cc.xiaoxi.voicereader.fragment.ResultFragment;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.host.StubServer;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.zxing.MipcaActivityCapture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A home-made book from photos, a voice per page, the ISBN scan and the title lookup. */
public class MakeBookTest extends AppTestBase {

    @Test
    public void makesBookFromPhotosVoicesAndScannedIsbn() throws Exception {
        final CustomBookDetailActivity2 a = open();
        assertEquals("封面", text(a, R.id.tv_camera_content));
        // The preview must already be running when the first camera fragment shows; the fragment's
        // mCamera field is read by reflection.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(current(a), "mCamera")).isPreviewing());
        takePage(a);
        // The first photo is written as the cover file inside the folder named by the activity's
        // book id.
        assertTrue(new File(Constant.FILE_PATH + a.getBookid() + "/cover.jpg").length() > 0);
        assertEquals(View.VISIBLE, view(a, R.id.ll_fragment_camera_pic_result).getVisibility());
        view(a, R.id.bt_camera_pic_take_next).performClick();
        assertEquals("拍照(第1页)", text(a, R.id.tv_camera_content));
        takePage(a);
        view(a, R.id.bt_camera_pic_allok).performClick();
        // Drains the main looper so the switch to the recording fragment is committed before
        // current(a) is checked.
        idle();

        assertTrue(current(a) instanceof RecordFragment);
        assertEquals("录音(封面)", text(a, R.id.tv_record_pic_page));
        record(a);
        view(a, R.id.bt_record_next).performClick();
        assertEquals("录音(第1页)", text(a, R.id.tv_record_pic_page));
        record(a);
        view(a, R.id.bt_record_pic_allok).performClick();
        idle();

        assertTrue(current(a) instanceof ResultFragment);
        // Two photos give two result rows, one for the cover and one for page 1.
        assertEquals(2, ((ListView) view(a, R.id.lv_my_custom_)).getAdapter().getCount());
        view(a, R.id.fragment_result_save).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // 100 is the scan request code; titleLookupTellsMalformedAndUnknownIsbn passes the same
        // code by hand.
        assertEquals(100, scan.requestCode);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
        // The first book the stub server knows supplies both the ISBN drawn as a barcode and the
        // title the lookup must return.
        StubServer.Book book = Host.server().books().get(0);
        // The 640x480 size passed here matches the frame built by barcodeFrame; a true result
        // means the barcode was decoded from it.
        assertTrue(capture.decodeFrame(barcodeFrame(book.ISBN), 640, 480));
        // The capture activity's result code and intent are delivered to the book activity as if
        // the scan screen had finished, which moves it on to the name step.
        shadowOf(a).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();

        assertTrue(current(a) instanceof BooknameFragment);
        assertEquals(book.ISBN, text(a, R.id.et_isbn));
        view(a, R.id.tv_get_name).performClick();
        // The title lookup completes asynchronously, so this polls until the name field is no
        // longer empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.et_bookname).length() > 0;
            }
        });
        assertEquals(book.bookName, text(a, R.id.et_bookname));
        view(a, R.id.bt_bookname_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        String dir = Constant.FILE_PATH + a.getBookid();
        // target.json is decoded as UTF-8 into RContent; images index 1 is page 1, whose clip is
        // stored under audio1/1.3gp.
        RContent content = new Gson().fromJson(new String(Files.readAllBytes(new File(dir + "/target.json").toPath()), "UTF-8"), RContent.class);
        assertEquals(book.bookName, content.bookName);
        assertEquals(book.ISBN, content.ISBN);
        assertEquals("audio1/1.3gp", content.images.get(1).audio1);
        // The zip sits beside the book folder and has the same base name.
        final File zip = new File(dir + ".zip");
        assertTrue(zipEntries(zip).containsAll(Arrays.asList("target.json", "cover.jpg", "marker/0.jpg",
                "marker/1.jpg", "audio1/0.3gp", "audio1/1.3gp")));
        CustomBook saved = null;
        // Searches every stored custom book for this activity's id; saved stays null if none
        // matches.
        for (CustomBook b : BookManage.getInstance().queryCustomBooks()) {
            if (a.getBookid().equals(b.bookId)) {
                saved = b;
            }
        }
        assertNotNull(saved);
        assertEquals(zip.getPath(), saved.zipUrl);
        assertEquals(book.bookName, saved.bookName);
        // The object URL the stub server stores uploads under: bucket and endpoint form the host,
        // followed by book/, the ISBN and the zip's file name.
        final String url = "http://" + StubServer.OSS_BUCKET + "." + StubServer.OSS_ENDPOINT + "/book/" + book.ISBN + "/" + zip.getName();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Host.server().stored(url) != null;
            }
        });
        // The upload may finish after the activity does, hence the wait above; the stored bytes
        // must equal the local zip byte for byte.
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Host.server().stored(url));
    }

    @Test
    public void nextStepNeedsTwoPhotosAndSaveNeedsAVoiceOnEveryPage() throws Exception {
        CustomBookDetailActivity2 a = open();
        takePage(a);
        view(a, R.id.bt_camera_pic_allok).performClick();
        idle();
        // A single photo is refused with a toast, and the camera fragment stays current.
        assertEquals("请至少拍摄2张照片", ShadowToast.getTextOfLatestToast());
        assertTrue(current(a) instanceof CameraFragment);
        view(a, R.id.bt_camera_pic_take_next).performClick();
        takePage(a);
        view(a, R.id.bt_camera_pic_allok).performClick();
        idle();
        // Only the cover gets a voice before leaving the record step, so page 1 has none.
        record(a);
        view(a, R.id.bt_record_pic_allok).performClick();
        idle();
        view(a, R.id.fragment_result_save).performClick();
        assertEquals("请为绘本录音", ShadowToast.getTextOfLatestToast());
        // Save is stopped before the scan screen is requested, so no activity was started for a
        // result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void failedRecordingsAndPlaybacksNeitherCrashNorLinger() throws Exception {
        CustomBookDetailActivity2 a = open();
        // Three photos are taken, with next pressed after each one, before moving on to recording.
        for (int page = 0; page < 3; page++) {
            takePage(a);
            view(a, R.id.bt_camera_pic_take_next).performClick();
        }
        view(a, R.id.bt_camera_pic_allok).performClick();
        idle();
        // the audio folder's name is taken by a file: prepare fails and nothing records
        File audio = new File(Constant.FILE_PATH + a.getBookid(), RecordFragment.AUDIO_DIR_NAME);
        assertTrue(audio.createNewFile());
        view(a, R.id.bt_record_start).performClick();
        // The start button still shows its idle label, so recording never began.
        assertEquals("开始录音", text(a, R.id.bt_record_start));
        assertTrue(audio.delete());
        // a stop right after the start has no audio
        View start = view(a, R.id.bt_record_start);
        start.performClick();
        // Two clicks with no looper time between them; no clip file may be left for page 0.
        start.performClick();
        assertFalse(new File(audio, "0.3gp").exists());
        // A proper recording for page 0, so the play steps below have a clip.
        record(a);
        // paused on one page, then the next page's clip plays from its start
        view(a, R.id.bt_record_play).performClick();
        view(a, R.id.bt_record_play).performClick();
        MediaPlayer paused = ReflectionHelpers.getField(current(a), "mediaPlayer");
        view(a, R.id.bt_record_next).performClick();
        record(a);
        view(a, R.id.bt_record_play).performClick();
        MediaPlayer playing = ReflectionHelpers.getField(current(a), "mediaPlayer");
        // After moving to the next page and playing it, the fragment holds a new player object,
        // and that player is the one running.
        assertNotSame(paused, playing);
        assertTrue(playing.isPlaying());
        view(a, R.id.bt_record_next).performClick();
        record(a);
        view(a, R.id.bt_record_pic_allok).performClick();
        idle();

        // on the result list, playing another page ends the first playback
        ListView list = (ListView) view(a, R.id.lv_my_custom_);
        // Rows are taken from the laid-out children, so index 0 is the cover row and index 2 is
        // the third row.
        list.getChildAt(0).findViewById(R.id.custombook_item_read_btn).performClick();
        MediaPlayer first = ReflectionHelpers.getField(current(a), "mediaPlayer");
        list.getChildAt(2).findViewById(R.id.custombook_item_read_btn).performClick();
        // The first row's player reached END, meaning it was released when playback of the third
        // row started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // deleting a page while the last one plays: its playback ends with no stale page
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advancing the clock five seconds lets delayed main-thread work queued by the delete and
        // the playback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Three rows minus the deleted one.
        assertEquals(2, list.getAdapter().getCount());

        // back asks once, and only the confirm leaves and drops the book's folder
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // A second back press through onBackPressed, without confirming, leaves the activity
        // running.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Confirming removes the book's folder, which is named by its id.
        assertFalse(new File(Constant.FILE_PATH + a.getBookid()).exists());
    }

    @Test
    public void withoutACameraTheShutterDoesNothing() throws Exception {
        // Clearing Robolectric's camera info leaves the emulated device with no camera to open.
        ShadowCamera.clearCameraInfo();
        CustomBookDetailActivity2 a = open();
        view(a, R.id.iv_fragment_take_pic).performClick();
        idle();
        // The shutter tap starts no crop screen.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void titleLookupTellsMalformedAndUnknownIsbn() throws Exception {
        CustomBookDetailActivity2 a = open();
        // The capture screen is built without an intent, and its next button supplies the result
        // that is handed straight to onActivityResult with the scan request code.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        capture.findViewById(R.id.bt_next).performClick();
        a.onActivityResult(100, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
        assertTrue(current(a) instanceof BooknameFragment);

        ((TextView) view(a, R.id.et_isbn)).setText("97873020");
        view(a, R.id.tv_get_name).performClick();
        assertEquals("请输入正确的ISBN码", ShadowToast.getTextOfLatestToast());
        ((TextView) view(a, R.id.et_isbn)).setText("9789999999999");
        view(a, R.id.tv_get_name).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "找不到内容,请手动输入".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", text(a, R.id.et_bookname));
    }

    private static CustomBookDetailActivity2 open() {
        // Builds and sets up the activity, then drains the looper so its first fragment is
        // attached before a test reads it.
        CustomBookDetailActivity2 a = Robolectric.buildActivity(CustomBookDetailActivity2.class).setup().get();
        idle();
        return a;
    }

    /** Takes the photo, crops it on the crop screen and hands the crop back as the phone would. */
    private static void takePage(CustomBookDetailActivity2 a) throws Exception {
        view(a, R.id.iv_fragment_take_pic).performClick();
        final ShadowActivity shadow = shadowOf(a);
        // The shutter completes asynchronously, so this polls with peek, which leaves the request
        // queued, until the crop screen has been requested.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        // Consuming the request here keeps later getNextStartedActivityForResult checks clean; 200
        // is the crop request code.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(200, crop.requestCode);
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Pressing save on the crop screen sets its result, which is then delivered back to the
        // book activity.
        c.findViewById(R.id.save).performClick();
        shadow.receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle();
    }

    private static void record(CustomBookDetailActivity2 a) throws Exception {
        view(a, R.id.bt_record_start).performClick();
        // The 200 ms of main-looper time between start and stop give the recorder a clip; the
        // failure test stops with no delay to get none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view(a, R.id.bt_record_start).performClick();
    }

    private static Fragment current(CustomBookDetailActivity2 a) {
        // Returns the fragment shown in the container, or null if none is attached.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View view(CustomBookDetailActivity2 a, int id) {
        // Ids are resolved only inside the current fragment's view, so an id belonging to another
        // step yields null.
        return current(a).getView().findViewById(id);
    }

    private static String text(CustomBookDetailActivity2 a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An NV21 preview frame (640x480) showing the EAN-13 barcode of the code. */
    private static byte[] barcodeFrame(String code) throws Exception {
        // ZXing renders the code as a 400x200 module matrix, where true marks a dark bar pixel.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 200);
        // NV21 size: 640*480 = 307200 luma bytes plus half that again for the interleaved chroma,
        // 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Every byte is filled with 255, so the luma plane starts fully white.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // Bars are written only into the luma plane, offset 120 across and 140 down so
                    // the 400x200 code is centred: (640-400)/2 = 120 and (480-200)/2 = 140. Matrix
                    // pixel (0,0) lands at 140*640+120 = 89720.
                    frame[(y + 140) * 640 + x + 120] = 0;
                }
            }
        }
        return frame;
    }
}
