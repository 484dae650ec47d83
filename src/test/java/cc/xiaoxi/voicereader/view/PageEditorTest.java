/*
 * Exercises CustomBookDetailActivity, the list-based page editor. It opens with a naming dialog,
 * then each row takes a photo through CameraActivity and a voice from the row's voice button. Once
 * a row has both, the list grows by one blank row. Save writes target.json and a zip and stores a
 * CustomBook, which MainActivity's shelf then lists. The helpers reach rows by their on-screen
 * position, so each row() call first advances the looper 100 ms to let the list lay out. bookIds
 * takes a snapshot of the stored books, so a test can pick out the one it added or show that none
 * was added.
 */
package cc.xiaoxi.voicereader.view;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.MainActivity;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.RContent;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page editor, a photo from CameraActivity and a voice per page, saved as a book zip. */
public class PageEditorTest extends AppTestBase {

    @Test
    public void takesAndRecordsPagesThenSavesBook() throws Exception {
        // Snapshot taken before the test, so the saved book can be found as the one id missing
        // from it.
        List<String> before = bookIds();
        final CustomBookDetailActivity a = open("我的小猫");
        assertEquals("我的小猫", ((TextView) a.findViewById(R.id.customdetail_title_text)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.customdetail_content_view);
        // A new book starts with a single row, the cover.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("封面", ((TextView) row(a, 0, R.id.custombook_item_page_textview)).getText().toString());
        takePhoto(a, 0);
        record(a, 0);
        // A row with both a photo and a voice appends the next blank row.
        assertEquals(2, list.getAdapter().getCount());
        takePhoto(a, 1);
        record(a, 1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(a, 1, R.id.custombook_item_read_btn).getVisibility());
        // a photographed page's row, recycled for the blank page, shows no photo
        View recycled = list.getChildAt(0);
        // Rebinds row 0's view for position 2, the blank row, through the adapter, as the list
        // would when it recycles a view.
        list.getAdapter().getView(2, recycled, list);
        // getCreatedFromResId shows the background now comes from the camera placeholder drawable,
        // so the earlier photo was not carried over.
        assertEquals(R.mipmap.icon_camera_bg, shadowOf(recycled.findViewById(R.id.custombook_item_cover_view).getBackground()).getCreatedFromResId());

        a.findViewById(R.id.customdetail_save_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        CustomBook saved = null;
        for (CustomBook b : BookManage.getInstance().queryCustomBooks()) {
            if (!before.contains(b.bookId)) {
                saved = b;
            }
        }
        assertNotNull(saved);
        File zip = new File(saved.zipUrl);
        // The book folder is the zip path minus its ".zip" suffix.
        String dir = zip.getPath().substring(0, zip.getPath().length() - ".zip".length());
        RContent content = new Gson().fromJson(new String(Files.readAllBytes(new File(dir + "/target.json").toPath()), "UTF-8"), RContent.class);
        assertEquals("我的小猫", content.bookName);
        assertEquals("我的小猫", saved.bookName);
        assertEquals("cover.jpg", content.cover);
        assertEquals("marker/1.jpg", content.images.get(1).image);
        // Only the two completed pages are saved; the trailing blank row is not.
        assertEquals(2, content.images.size());
        assertTrue(zipEntries(zip).containsAll(Arrays.asList("target.json", "cover.jpg", "marker/0.jpg",
                "marker/1.jpg", "audio1/0.3gp", "audio1/1.3gp")));
        Constant.DISPLAY_WIDTH = 480;
        GridView shelf = (GridView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.gridview);
        List<String> captions = new ArrayList<String>();
        // Captions are read from the grid's laid-out children; the new book's name must be among
        // them.
        for (int i = 0; i < shelf.getChildCount(); i++) {
            captions.add(((TextView) shelf.getChildAt(i).findViewById(R.id.item_gradview_tv)).getText().toString());
        }
        assertTrue(captions.contains("我的小猫"));
    }

    @Test
    public void saveDoesNothingWithoutTwoCompletePages() throws Exception {
        List<String> before = bookIds();
        // An empty name is accepted: name() asserts that the dialog closed.
        CustomBookDetailActivity a = open("");
        takePhoto(a, 0);
        // Saving with a photo but no voice.
        a.findViewById(R.id.customdetail_save_btn).performClick();
        record(a, 0);
        // Saving with one complete page, which is still too few.
        a.findViewById(R.id.customdetail_save_btn).performClick();
        // The sleep followed by an idle gives any background save time to post back before the
        // test checks that nothing finished and no book was stored.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals(before, bookIds());

        // cancelling the name closes the screen
        CustomBookDetailActivity cancelled = Robolectric.buildActivity(CustomBookDetailActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void failedRecordingsNeitherCrashNorCountAsVoice() throws Exception {
        // The controller is kept so the activity can be destroyed at the end of the test.
        ActivityController<CustomBookDetailActivity> controller = Robolectric.buildActivity(CustomBookDetailActivity.class).setup();
        CustomBookDetailActivity a = name(controller.get(), "");
        takePhoto(a, 0);
        // the audio folder's name is taken by a file: prepare fails and nothing records
        File audio = new File(Constant.FILE_PATH + ReflectionHelpers.getField(a, "bookId"), "audio1");
        assertTrue(audio.createNewFile());
        View voice = row(a, 0, R.id.custombook_item_voice_btn);
        voice.performClick();
        // Deleting the blocking file frees the path for the steps that follow.
        assertTrue(audio.delete());
        // a stop right after the start has no audio: the page still needs its voice
        voice.performClick();
        voice.performClick();
        assertFalse(new File(audio, "0.3gp").exists());
        ListView list = (ListView) a.findViewById(R.id.customdetail_content_view);
        // Still one row, because the page has no voice yet.
        assertEquals(1, list.getAdapter().getCount());
        record(a, 0);
        // A proper recording completes the page and adds the next row.
        assertEquals(2, list.getAdapter().getCount());
        controller.destroy();
    }

    /** Opens the page editor and names the new book in its dialog. */
    private static CustomBookDetailActivity open(String name) {
        return name(Robolectric.buildActivity(CustomBookDetailActivity.class).setup().get(), name);
    }

    private static CustomBookDetailActivity name(CustomBookDetailActivity a, String name) {
        // The most recent dialog is taken to be the naming prompt shown during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_inputbox)).setText(name);
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        // Confirming must dismiss the dialog.
        assertFalse(dialog.isShowing());
        return a;
    }

    /** The view of a row of the page list, as laid out on the screen. */
    private static View row(CustomBookDetailActivity a, int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) a.findViewById(R.id.customdetail_content_view);
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition; a row outside the screen gives null, and the findViewById call
        // then throws.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    /** Taps the row's picture, takes the photo on the camera screen and hands it back. */
    private static void takePhoto(CustomBookDetailActivity a, int position) throws Exception {
        row(a, position, R.id.custombook_item_cover_view).performClick();
        // Tapping the row's picture must start CameraActivity for a result.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        final CameraActivity c = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        // Drains the looper so the camera screen has opened its camera before the preview check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(c, "mCamera")).isPreviewing());
        c.findViewById(R.id.iv_take_pic).performClick();
        // Capture completes asynchronously; this waits until the result panel is shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.findViewById(R.id.ll_pic_result).getVisibility() == View.VISIBLE;
            }
        });
        c.findViewById(R.id.ib_pic_ok).performClick();
        // Confirming finishes the camera screen, and its result is then delivered to the editor.
        assertTrue(c.isFinishing());
        shadowOf(a).receiveResult(camera.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    private static void record(CustomBookDetailActivity a, int position) throws Exception {
        // Start, then 200 ms of looper time, then stop; the row is looked up again after the delay
        // rather than reusing the earlier view.
        row(a, position, R.id.custombook_item_voice_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        row(a, position, R.id.custombook_item_voice_btn).performClick();
    }

    private static List<String> bookIds() {
        // Ids of every stored custom book, in the order the query returns them.
        List<String> ids = new ArrayList<String>();
        for (CustomBook b : BookManage.getInstance().queryCustomBooks()) {
            ids.add(b.bookId);
        }
        return ids;
    }
}
