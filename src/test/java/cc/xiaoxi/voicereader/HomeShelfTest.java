/*
 * Drives MainActivity under Robolectric with books prepared through BookManage, using names and
 * zip bytes from Host.server(). The tests check the grid order, the Intent extras sent when a cell
 * is tapped, the cover shown after reading, that a pull down adds a newly saved book, long-press
 * deletion, and that the intro guide opens only on the first start. start() builds the shelf and
 * takes away the guide Intent, so the next getNextStartedActivity returns the tapped book. name()
 * and position() find cells by their title text.
 */
package cc.xiaoxi.voicereader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.UnZip;
import cc.xiaoxi.voicereader.view.IntroGuideActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shelf lists the preinstalled, downloaded and home-made books, opens and deletes them. */
public class HomeShelfTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shelfListsOpensAndRefreshesBooks() throws Exception {
        BookBean boat = downloaded(1001);
        CustomBook own = new CustomBook();
        // A time-based id keeps this home-made book from clashing with rows or files left by other
        // runs.
        own.bookId = "c" + System.currentTimeMillis();
        own.bookName = "My Cat";
        // The home-made book points at a local zip holding book 1003's contents.
        own.zipUrl = writeZip(own.bookId, 1003).getPath();
        BookManage.getInstance().saveCustomBook(own);
        BookBean moon = null;
        try {
            ActivityController<MainActivity> shelf = start();
            final MainActivity main = shelf.get();
            final GridView grid = (GridView) main.findViewById(R.id.gridview);
            // The preinstalled book is shown first, and both saved books come after it.
            assertEquals("霸道的朵拉", name(grid, 0));
            int boatAt = position(grid, boat.bookName);
            assertTrue(position(grid, "My Cat") > 0 && boatAt > 0);

            // The view, position and id are passed together, as a real tap on a cell would pass
            // them.
            grid.performItemClick(grid.getChildAt(boatAt), boatAt, boatAt);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(ScanningActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("1001", open.getStringExtra("bookId"));
            assertEquals(boat.localPath, open.getStringExtra("zipUrl"));
            assertEquals(boat.bookName, open.getStringExtra("bookName"));
            assertEquals(boat.coverUrl, open.getStringExtra("coverUrl"));
            assertFalse(open.getBooleanExtra("isAssest", true));
            // Read it (its cover.jpg is unpacked), then back on the shelf its cell draws that cover.
            openReader(open).finish();
            // Pausing and resuming reloads the shelf; the book just read now comes first, ahead of
            // the preinstalled one.
            shelf.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(boat.bookName, name(grid, 0));
            ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.item_gradview_iv);
            assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() > 0);
            int dora = position(grid, "霸道的朵拉");
            grid.performItemClick(grid.getChildAt(dora), dora, dora);
            open = shadowOf(main).getNextStartedActivity();
            // The preinstalled book opens with id 10086 and isAssest true.
            assertEquals("10086", open.getStringExtra("bookId"));
            assertTrue(open.getBooleanExtra("isAssest", false));

            // A book saved while the shelf is open shows after a pull down.
            final int before = grid.getCount();
            moon = downloaded(1002);
            View pull = main.findViewById(R.id.pull_refresh_grid);
            // Pulls 400 pixels down (y 100 to 500) at a fixed x, in the down, move, up order that
            // a drag produces.
            touch(pull, MotionEvent.ACTION_DOWN, 100);
            touch(pull, MotionEvent.ACTION_MOVE, 150);
            touch(pull, MotionEvent.ACTION_MOVE, 500);
            touch(pull, MotionEvent.ACTION_UP, 500);
            shadowOf(Looper.getMainLooper()).idle();
            // Right after the looper goes idle, the grid has not changed yet: the reload ends
            // later, so waitFor polls until the new cell is there.
            assertEquals(before, grid.getCount());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return grid.getCount() == before + 1;
                }
            });
            assertTrue(position(grid, moon.bookName) > 0);
        } finally {
            // Removes the rows and the zip files even when an assertion fails; moon is still null
            // if the test stopped before saving it.
            BookManage.getInstance().deleteBook(boat);
            BookManage.getInstance().deleteCustomBook(own);
            new File(boat.localPath).delete();
            new File(own.zipUrl).delete();
            if (moon != null) {
                BookManage.getInstance().deleteBook(moon);
                new File(moon.localPath).delete();
            }
        }
    }

    @Test
    public void deleteIsRefusedForThePreinstalledBookAndRemovesADownloadedOne() throws Exception {
        BookBean boat = downloaded(1001);
        File folder = new File(Constant.FILE_PATH + "1001");
        // Unpacks the book as reading would, so the test can check that deleting also removes the
        // unpacked folder.
        assertTrue(UnZip.unzip(boat.localPath, folder.getPath()));
        MainActivity main = start().get();
        GridView grid = (GridView) main.findViewById(R.id.gridview);

        // The preinstalled book at position 0 shows a toast and no confirmation dialog.
        grid.getChildAt(0).performLongClick();
        assertEquals("预装无法删除", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        int count = grid.getCount();
        grid.getChildAt(position(grid, boat.bookName)).performLongClick();
        // The delete happens only after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, grid.getCount());
        assertEquals(-1, position(grid, boat.bookName));
        assertEquals(-1, BookManage.getInstance().isDownloaded(boat));
        assertFalse(new File(boat.localPath).exists());
        // The row, the zip and the unpacked folder must all be gone.
        assertFalse(folder.exists());
        assertEquals("霸道的朵拉", name(grid, 0));
    }

    @Test
    public void guideOpensOnTheFirstStartOnly() {
        Constant.DISPLAY_WIDTH = 480;
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IntroGuideActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The first start records startCount 1 in the config preferences, and the second start
        // opens nothing.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getLong("startCount", 0));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private static ActivityController<MainActivity> start() {
        Constant.DISPLAY_WIDTH = 480;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the queued work, so the shelf is filled before the tests read the grid.
        shadowOf(Looper.getMainLooper()).idle();
        // Each test starts with fresh preferences, so the first start in a test opens the guide;
        // this call takes away that Intent.
        assertEquals(IntroGuideActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    /** A store book as the book detail screen leaves it: its zip downloaded and a row saved. */
    private static BookBean downloaded(int id) throws IOException {
        BookBean b = new BookBean();
        b.bookId = id;
        // The name comes from the server, so it matches the contents of the zip written for the
        // same id.
        b.bookName = Host.server().book(id).bookName;
        b.coverUrl = "http://book.readerapp.example/cover/" + id + ".jpg";
        b.localPath = writeZip(String.valueOf(id), id).getPath();
        BookManage.getInstance().saveBook(b);
        return b;
    }

    /**
     * The file name and the book id are separate because a home-made book uses its own id as the
     * name but borrows another book's zip.
     */
    private static File writeZip(String name, int bookId) throws IOException {
        File zip = new File(Constant.FILE_PATH + name + ".zip");
        zip.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(zip);
        out.write(Host.server().bookZip(bookId));
        out.close();
        return zip;
    }

    private static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.item_gradview_tv)).getText().toString();
    }

    /**
     * Only cells that are currently laid out are searched, and -1 means no cell shows that title.
     */
    private static int position(GridView grid, String bookName) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (bookName.equals(name(grid, i))) {
                return i;
            }
        }
        return -1;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the same down and event time and x 100, and is recycled once it has been
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
