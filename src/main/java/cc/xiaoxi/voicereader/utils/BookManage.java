/*
 * Lazily created singleton that wraps a LiteOrm cascade database for BookBean and CustomBook
 * records and holds a shared LiteHttp client. initialize must be called with a Context before the
 * first getInstance, because the constructor builds both objects from that static context. Query,
 * save and delete methods pass straight through to LiteOrm, while isDownloaded counts rows that
 * match a book's name and id. formUrl and customImageUrl are string helpers for building request
 * and image URLs.
 */
package cc.xiaoxi.voicereader.utils;

import android.content.Context;

import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;

import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookManage {
    /**
     * Set by initialize and read only in the constructor, so calling initialize after the instance
     * exists does not rebuild anything.
     */
    private static Context mContext = null;
    private static BookManage bookManage = null;
    private LiteOrm mLiteOrm = null;

    public LiteHttp mLiteHttp = null;

    private BookManage() {
        if (mLiteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(mContext, Constant.DB_NAME);
            config.debugged = true;
            // Version 1 with no update listener.
            config.dbVersion = 1;
            config.onUpdateListener = null;
            mLiteOrm = LiteOrm.newCascadeInstance(config);
        }

        if (mLiteHttp == null) {
            // Socket and connect timeouts are both 10000 ms, that is 10 seconds.
            mLiteHttp = LiteHttp.build(mContext)
                    .setHttpClient(new HttpUrlClient())
                    .setJsonConvertor(new GsonImpl())
                    .setDebugged(true)//初始化http请求参器
                    .setDoStatistics(true)
                    .setDetectNetwork(true)
                    .setUserAgent("Mozilla/5.0 (...)")
                    .setSocketTimeout(10000)
                    .setConnectTimeout(10000)
                    .create();
        } else {
            mLiteHttp.getConfig().setSocketTimeout(5000).setConnectTimeout(5000);
        }
    }

    public static void initialize(Context context) {
        mContext = context;

    }

    /**
     * The first call constructs the instance and later calls reuse it; mContext must be set before
     * that first call.
     */
    public static BookManage getInstance() {
        if (bookManage == null) {
            bookManage = new BookManage();
        }
        return bookManage;
    }

    public ArrayList<CustomBook> queryCustomBooks() {
        return mLiteOrm.query(CustomBook.class);
    }

    /**
     * Returns the first stored row, or null when the query gives null or an empty list.
     */
    public CustomBook queryCustomBook() {
        CustomBook book = null;
        ArrayList<CustomBook> tmp = queryCustomBooks();
        if (tmp != null) {
            if (tmp.size() > 0) {
                book = tmp.get(0);
            }
        }
        return book;
    }

    public void saveCustomBook(CustomBook customBook) {
        mLiteOrm.save(customBook);
    }

    public void saveBook(BookBean bookBean) {
        mLiteOrm.save(bookBean);
    }

    public ArrayList<BookBean> queryBooks(BookBean book) {
        ArrayList<BookBean> books = null;
        if (book != null) {
            // Values are bound without added wildcards, so LIKE matches the name and id text as
            // given; bookId is turned into a string by appending "". A null book returns null
            // rather than an empty list.
            QueryBuilder qb = new QueryBuilder<BookBean>(BookBean.class)
                    .where("bookName like ?", book.bookName)
                    .whereAnd("bookId like ?", book.bookId + "");
            books = mLiteOrm.query(qb);
        }
        return books;
    }

    public ArrayList<BookBean> queryBooks() {
        return mLiteOrm.query(BookBean.class);
    }

    public int deleteBook(BookBean book) {
        return mLiteOrm.delete(book);
    }

    public int deleteCustomBook(CustomBook book) {
        return mLiteOrm.delete(book);
    }

    /**
     * Returns 1 when at least one row matches the same name and id filter as queryBooks, and -1
     * otherwise, including for a null book.
     */
    public int isDownloaded(BookBean book) {
        //  -1 未下载  1下载成功
        int rlt = -1;
        if (book != null) {
            QueryBuilder qb = new QueryBuilder<BookBean>(BookBean.class)
                    .where("bookName like ?", book.bookName)
                    .whereAnd("bookId like ?", book.bookId + "");
            long count = mLiteOrm.queryCount(qb);
            if (count > 0) {
                rlt = 1;
            }
        }
        return rlt;
    }

    /**
     * Example: url "/p" with map {a=1, b=2} gives "/p?a=1&b=2", in HashMap iteration order and
     * without encoding. The final substring drops the trailing "&"; with an empty map it drops the
     * "?", leaving url unchanged, and a null map also returns url as is.
     */
    public String formUrl(String url, HashMap<String, String> map) {

        if (map != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(url + "?");
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }
            url = sb.toString().substring(0, sb.length() - 1);
        }
        return url;
    }

    /**
     * Replaces every "oss-cn-shenzhen" in url, then appends style and ".png"; for example "x" with
     * style "s" becomes "xs.png".
     */
    public String customImageUrl(String url, String style) {
        StringBuffer sb = new StringBuffer();
        sb.append(url.replace("oss-cn-shenzhen", "img-cn-shenzhen"));
        sb.append(style);
        sb.append(".png");
        return sb.toString();
    }
}
