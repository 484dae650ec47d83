/*
 * Follows one store book from its detail screen to the reader. It opens the detail of the first
 * store book, downloads it, finds it on the home shelf and opens it, then opens the detail again.
 * The detail fields are compared with the stub server's record for the same bookId. The finally
 * block deletes every saved record and zip of that book so that later tests see it as not
 * downloaded.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.MainActivity;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.ScanningActivity;
import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.host.StubServer;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshGridView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store book's detail, its download, and the book on the home shelf opening in the reader. */
public class BookDetailActivityTest extends AppTestBase {

    @Test
    public void downloadedBookShowsOnTheShelfAndOpens() throws Exception {
        BookDetailActivity detail = detailOfFirstStoreBook();
        // The store passes the book to the detail screen as a serialized BookBean extra.
        final BookBean book = (BookBean) detail.getIntent().getSerializableExtra("BookBean");
        StubServer.Book served = Host.server().book(book.bookId);
        // From here on, a failure still runs the cleanup in finally.
        try {
            assertEquals(served.bookName, text(detail, R.id.bookdetail_name_text));
            // The author lines are the app's format strings filled with a colon and the served
            // name.
            assertEquals(detail.getString(R.string.vr_author, ":" + served.author), text(detail, R.id.bookdetail_author_text));
            assertEquals(detail.getString(R.string.voice_author, ":" + served.voiceAuthor), text(detail, R.id.bookdetail_voiceauthor_text));
            assertEquals(served.description, text(detail, R.id.bookdetail_profile_text));
            assertEquals(detail.getString(R.string.download), text(detail, R.id.bookdetail_download_btn));

            final Button down = (Button) detail.findViewById(R.id.bookdetail_download_btn);
            down.performClick();
            // The download is done when the button shows the downloaded label.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return down.getText().toString().equals(down.getContext().getString(R.string.downloaded));
                }
            });
            byte[] zip = Host.server().bookZip(book.bookId);
            ProgressBar bar = (ProgressBar) detail.findViewById(R.id.bookdetail_download_bar);
            // The progress bar counts bytes, so a full download leaves its max and its progress
            // both equal to the zip length.
            assertEquals(zip.length, bar.getMax());
            assertEquals(zip.length, bar.getProgress());
            // The book's saved record gives the localPath of the zip, whose bytes must match the
            // served ones.
            BookBean saved = BookManage.getInstance().queryBooks(book).get(0);
            assertArrayEquals(zip, Files.readAllBytes(new File(saved.localPath).toPath()));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            GridView shelf = ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
            // -1 marks that no cell has matched yet. The loop keeps the last cell whose name
            // matches.
            int at = -1;
            for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
                // Cells are built from the adapter, because the shelf has no laid-out children in
                // the test.
                View cell = shelf.getAdapter().getView(i, null, shelf);
                if (((TextView) cell.findViewById(R.id.item_gradview_tv)).getText().toString().equals(served.bookName)) {
                    at = i;
                }
            }
            assertTrue(at >= 0);
            shelf.performItemClick(null, at, at);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(ScanningActivity.class.getName(), open.getComponent().getClassName());
            // The reader opens the saved zip path.
            assertEquals(saved.localPath, open.getStringExtra("zipUrl"));

            // A fresh detail screen sees the saved record and shows the downloaded label.
            BookDetailActivity again = detailOfFirstStoreBook();
            assertEquals(detail.getString(R.string.downloaded), text(again, R.id.bookdetail_download_btn));
        } finally {
            // Removes every record that queryBooks finds for the book, together with its file.
            for (BookBean b : BookManage.getInstance().queryBooks(book)) {
                BookManage.getInstance().deleteBook(b);
                new File(b.localPath).delete();
            }
        }
    }

    /** The detail screen the store opens for the first book of its first type. */
    private static BookDetailActivity detailOfFirstStoreBook() throws Exception {
        // The store loads its grid asynchronously, so the click waits until at least one book is
        // shown.
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        final GridView grid = ((PullToRefreshGridView) store.findViewById(R.id.bookstore_officialview_bookshelf_view)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        grid.performItemClick(null, 0, 0);
        // The store opens the detail for a result, so the intent comes from the started-for-result
        // record.
        Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
        assertNotNull(intent.getSerializableExtra("BookBean"));
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
