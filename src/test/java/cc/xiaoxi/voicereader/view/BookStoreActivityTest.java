/*
 * Checks the book store screen. The official tab shows a type grid and a book grid that refills
 * per type and pages on a pull up. The user tab shows a list whose first row is not a book.
 * loaded() idles the looper and then waits until the adapter has more than the given number of
 * rows. names() and serverNames() turn the shown rows and the stub server's books into name lists,
 * so the screen and the server can be compared in order.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.MainActivity;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.host.StubServer;
import cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book store's two tabs, official books by type with paging, user books in a list. */
public class BookStoreActivityTest extends AppTestBase {

    @Test
    public void storeShowsFirstTypeThenUserBooks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_shop).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BookStoreActivity.class.getName(), started.getComponent().getClassName());
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class, started).setup().get();

        // Waiting for more than one cell means the first type's books have arrived.
        GridView grid = loaded(store, R.id.bookstore_officialview_bookshelf_view, 1);
        assertEquals(serverNames("typeId", 1), names(grid, 0));
        ((GridView) store.findViewById(R.id.bookstore_officialview_typeview)).performItemClick(null, 1, 0);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, grid.getCount());
        loaded(store, R.id.bookstore_officialview_bookshelf_view, 1);
        assertEquals(serverNames("typeId", 2), names(grid, 0));

        store.findViewById(R.id.bookstore_title_tab_user_btn).performClick();
        // The user list's first row is not a book, so it waits for more than two rows and names
        // are read from row 1.
        ListView list = loaded(store, R.id.bookstore_userview_content_view, 2);
        assertTrue(list.isShown());
        // Switching tabs shows the list and hides the official grid.
        assertFalse(grid.isShown());
        assertEquals(serverNames("GCType", 1), names(list, 1));
    }

    @Test
    public void pullUpOnTheLastPageOnlyToastsAndPullDownReloadsTheFirstPage() throws Exception {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        GridView grid = loaded(store, R.id.bookstore_officialview_bookshelf_view, 1);
        // a pull down on the official grid ends at once, so the pull up still pages:
        // three books of type 1 at 30 a page, the first page is the last
        pull(store.findViewById(R.id.bookstore_officialview_bookshelf_view), 300);
        pull(store.findViewById(R.id.bookstore_officialview_bookshelf_view), -300);
        // A pull up on the last page shows only the last-page toast and leaves the books as they
        // were.
        assertEquals(store.getString(R.string.is_the_last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(serverNames("typeId", 1), names(grid, 0));

        store.findViewById(R.id.bookstore_title_tab_user_btn).performClick();
        ListView list = loaded(store, R.id.bookstore_userview_content_view, 2);
        // A pull down empties the list to its single non-book row, then reloads the first page.
        pull(store.findViewById(R.id.bookstore_userview_content_view), 300);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, list.getCount());
        loaded(store, R.id.bookstore_userview_content_view, 1);
        assertEquals(serverNames("GCType", 1), names(list, 1));
        // Clearing the toasts makes the latest toast come from the pull below.
        ShadowToast.reset();
        // Selecting the last row places the list at its end, where a pull up asks for the next
        // page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pull(store.findViewById(R.id.bookstore_userview_content_view), -300);
        assertEquals(store.getString(R.string.is_the_last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userListRowsAreOneBelowTheirBooks() throws Exception {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        store.findViewById(R.id.bookstore_title_tab_user_btn).performClick();
        ListView list = loaded(store, R.id.bookstore_userview_content_view, 2);
        List<String> names = serverNames("GCType", 1);
        // Row 1 opens the first book, and row names.size() opens the last, so rows sit one below
        // their books.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(names.get(0), ((BookBean) detail.getSerializableExtra("BookBean")).bookName);
        list.performItemClick(null, names.size(), 0);
        detail = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(names.get(names.size() - 1), ((BookBean) detail.getSerializableExtra("BookBean")).bookName);
        // Each click started exactly one detail screen.
        assertNull(shadowOf(store).getNextStartedActivityForResult());
    }

    @Test
    public void recreatedStoreKeepsOneOfficialTab() throws Exception {
        ActivityController<BookStoreActivity> controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        loaded(controller.get(), R.id.bookstore_officialview_bookshelf_view, 1);
        // After a recreate, the content layout must hold one child, not a second official tab.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.bookstore_content_layout)).getChildCount());
        loaded(controller.get(), R.id.bookstore_officialview_bookshelf_view, 1);
    }

    /** The adapter view inside the pull-to-refresh view of that id, once the server's books arrived. */
    @SuppressWarnings("unchecked")
    private static <T extends AdapterView<?>> T loaded(BookStoreActivity store, int id, final int empty) throws Exception {
        // Idling first runs work already posted, such as a tab switch, before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        final T view = ((PullToRefreshBase<T>) store.findViewById(id)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null before the first load, so it is checked before its
                // count.
                return view.getAdapter() != null && view.getAdapter().getCount() > empty;
            }
        });
        return view;
    }

    private static List<String> names(AdapterView<?> view, int from) {
        List<String> names = new ArrayList<String>();
        // from skips leading rows that are not books, such as the user list's first row.
        for (int i = from; i < view.getAdapter().getCount(); i++) {
            names.add(((BookBean) view.getAdapter().getItem(i)).bookName);
        }
        return names;
    }

    private static List<String> serverNames(String field, int value) {
        List<String> names = new ArrayList<String>();
        for (StubServer.Book b : Host.server().books()) {
            // "typeId" compares the type id; any other field name compares GCType.
            if ((field.equals("typeId") ? b.typeId : b.GCType) == value) {
                names.add(b.bookName);
            }
        }
        return names;
    }

    /** A finger drag over the view by dy pixels, then release. */
    private static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's centre.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dy of 300 the finger moves to y plus 75 and then y plus 300. A positive dy pulls
        // down and a negative dy pulls up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
