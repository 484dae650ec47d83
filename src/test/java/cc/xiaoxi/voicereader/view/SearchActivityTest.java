/*
 * Drives SearchActivity against the stub server. A key typed into the search box is submitted with
 * the search button or the Enter key, and results fill the ListView inside a
 * PullToRefreshListView. Tapping a result starts BookDetailActivity for a result, carrying the
 * chosen BookBean. Counts here are one above the number of matches, since entry 0 is not a result.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Searching the store by book name, from the store's search button to a book's detail. */
public class SearchActivityTest extends AppTestBase {

    @Test
    public void chineseKeyFindsTheBookAndOpensItsDetail() throws Exception {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        store.findViewById(R.id.bookstore_search_btn).performClick();
        // The store's search button must start SearchActivity, and its intent is reused to build
        // the search screen.
        Intent started = shadowOf(store).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();

        final ListView list = search("水滴", search);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Results load asynchronously; this waits until the list holds more than its
                // single initial entry.
                return list.getAdapter().getCount() > 1;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        // Entry 1 is the first match, and its displayed name must equal stub book 1004's name.
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.user_books_item_bookname_view);
        assertEquals(Host.server().book(1004).bookName, name.getText().toString());

        // Passing position 1 picks that book; the null view and id 0 are not needed for the click.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the book as a Serializable extra under "BookBean".
        assertEquals(1004, ((BookBean) detail.getSerializableExtra("BookBean")).bookId);
    }

    @Test
    public void emptyKeyOnlyToastsAndUnknownKeyFindsNothing() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search("", search);
        // An empty key only shows a toast and leaves the list as it was.
        assertEquals(search.getString(R.string.search_key_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        search("没有这本书", search);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a second toast, the one shown when a key matches nothing.
                return ShadowToast.shownToastCount() > 1;
            }
        });
        assertEquals(search.getString(R.string.search_result_is_null), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        // No detail screen was opened.
        assertNull(shadowOf(search).getNextStartedActivityForResult());
    }

    @Test
    public void enterSearchesOnce() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_activity_keytext)).setText("水滴");
        // A full down-and-up Enter press; the test expects it to trigger exactly one search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        final ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_activity_content_view)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // The extra sleep and idle give a duplicate search time to arrive, which would raise the
        // count above 2.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    private static ListView search(String key, SearchActivity search) {
        ((EditText) search.findViewById(R.id.search_activity_keytext)).setText(key);
        search.findViewById(R.id.search_activity_searchbtn).performClick();
        return ((PullToRefreshListView) search.findViewById(R.id.search_activity_content_view)).getRefreshableView();
    }
}
