/*
 * Checks the storage rules the shelf relies on. It zips a folder with ZipUtil and unzips it with
 * UnZip, requiring the same entries and bytes back. It saves, finds and deletes a BookBean through
 * BookManage, where a match needs both the id and the name. It also covers formUrl's query string.
 * The zip test works in a zipcheck folder under Constant.FILE_PATH.
 */
package cc.xiaoxi.voicereader;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.FileUtils;
import cc.xiaoxi.voicereader.utils.UnZip;
import cc.xiaoxi.voicereader.utils.ZipUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the shelf rests on: a book folder zips and unzips whole; BookManage keeps the downloaded books. */
public class BookStoreRulesTest extends AppTestBase {

    @Test
    public void zippedBookFolderUnzipsToTheSameBook() throws Exception {
        // Builds a book folder with a nested directory, so the zip must also carry subfolders.
        File book = new File(Constant.FILE_PATH + "zipcheck/src");
        write(new File(book, "target.json"), "{\"bookName\":\"Zip\"}".getBytes("UTF-8"));
        write(new File(book, "cover.jpg"), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        write(new File(book, "marker/0.jpg"), new byte[]{3, 4, 5});
        File zip = new File(Constant.FILE_PATH + "zipcheck/book.zip");
        ZipUtil.zipFiles(book, zip);

        List<String> names = zipEntries(zip);
        Collections.sort(names);
        // The entries are sorted because zip order is not fixed. Names are relative to the zipped
        // folder, with no src/ prefix, and the marker/ directory has its own entry.
        assertEquals("[cover.jpg, marker/, marker/0.jpg, target.json]", names.toString());

        File out = new File(Constant.FILE_PATH + "zipcheck/out");
        assertTrue(UnZip.unzip(zip.getPath(), out.getPath()));
        for (String name : new String[]{"target.json", "cover.jpg", "marker/0.jpg"}) {
            // Each file must come back byte for byte, and the file name is used as the assertion
            // message.
            assertArrayEquals(name, read(new File(book, name)), read(new File(out, name)));
        }
        // A missing archive is reported as false rather than an exception.
        assertFalse(UnZip.unzip(Constant.FILE_PATH + "zipcheck/missing.zip", out.getPath()));
        FileUtils.deleteDir(new File(Constant.FILE_PATH + "zipcheck"));
    }

    @Test
    public void bookManageSavesFindsAndDeletesDownloadedBooks() {
        BookManage manage = BookManage.getInstance();
        BookBean book = new BookBean();
        book.bookId = 777001;
        book.bookName = "Rule Book";
        book.localPath = Constant.FILE_PATH + "777001.zip";
        // Shares book's id but not its name, to show that the id alone does not match.
        BookBean other = new BookBean();
        other.bookId = 777001;
        other.bookName = "Other Name";
        // isDownloaded reports -1 for an unsaved book and 1 once a matching row exists.
        assertEquals(-1, manage.isDownloaded(book));
        // The size is taken first, so the checks below count only this test's row.
        int before = manage.queryBooks().size();

        manage.saveBook(book);
        try {
            assertEquals(before + 1, manage.queryBooks().size());
            assertEquals(1, manage.isDownloaded(book));
            ArrayList<BookBean> found = manage.queryBooks(book);
            assertEquals(1, found.size());
            assertEquals(book.localPath, found.get(0).localPath);
            // Name and id must both match.
            assertEquals(-1, manage.isDownloaded(other));
            assertEquals(0, manage.queryBooks(other).size());
            // Null inputs give null from queryBooks and -1 from isDownloaded, not an exception.
            assertNull(manage.queryBooks(null));
            assertEquals(-1, manage.isDownloaded(null));
        } finally {
            // Inside finally, so the row is removed even when an assertion above fails; 1 is the
            // number of rows deleted.
            assertEquals(1, manage.deleteBook(book));
        }
        assertEquals(-1, manage.isDownloaded(book));
        assertEquals(before, manage.queryBooks().size());
    }

    @Test
    public void formUrlAppendsTheParameters() {
        BookManage manage = BookManage.getInstance();
        HashMap<String, String> one = new HashMap<String, String>();
        one.put("a", "1");
        assertEquals("u?a=1", manage.formUrl("u", one));
        one.put("b", "2");
        String two = manage.formUrl("u", one);
        // HashMap iteration order is not fixed, so either order of the two pairs is accepted.
        assertTrue(two, two.equals("u?a=1&b=2") || two.equals("u?b=2&a=1"));
        // A null map returns the url unchanged, with no trailing "?".
        assertEquals("u", manage.formUrl("u", null));
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates missing folders such as marker/ before the file is opened.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        int off = 0;
        // A single read may return fewer bytes than asked, so reading continues until the array is
        // full.
        while (off < data.length) {
            off += in.read(data, off, data.length - off);
        }
        in.close();
        return data;
    }
}
