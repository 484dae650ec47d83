/*
 * Searches books by name and shows the results in a pull-to-refresh list that grows one page at a
 * time. A search starts from the button or the Enter key: the adapter is emptied, initParams bumps
 * searchCount and resets pageIndex, and requestPagesData sends an asynchronous request whose
 * listener switches between the loading and content layouts. An accepted response is stored in
 * pageList, its books are marked as downloaded or not, and they are appended to the adapter.
 * Pulling up asks for the next page and pulling down reloads from page 0. searchCount is captured
 * by each request so that replies to an older search are dropped.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.bean.BookPageBean;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.ToastUtils;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;
import cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshBase;
import cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书籍搜索页面
 */
public class SearchActivity extends SimpleActivity {

    /**
     * orderId and pageSize go into every request's query; initParams puts them back to "1" and
     * "30" at each new search or pull-down.
     */
    private String orderId = "1";
    private String typeId = "1";
    private String pageSize = "30";
    private String gcType = "1";

    /**
     * Set only when a search starts, so pull-down and pull-up requests keep using the last
     * searched text even if the edit box has changed since.
     */
    private String keyString = "";

    /**
     * book page content
     */
    private PullToRefreshListView booksRefreshListView;
    private ListView booksListView;
    private BooksAdapter bookAdapter;
    /**
     * Page number sent to the server, starting at 0. A pull-up raises it before the request and a
     * failure lowers it again.
     */
    private int pageIndex = 0;
    /** Counts new searches, so a response to an earlier one can be told apart. */
    private int searchCount = 0;
    /**
     * Last accepted response, kept across searches. Its totalPages decides in requestPagesData
     * whether another page may be asked for.
     */
    public BookPageBean pageList;

    private LinearLayout contentLayout;

    /**
     * loading view
     */
    private ProgressBar loadingBar;
    private LinearLayout retryLayout;
    private RelativeLayout hintLayout;

    private Button searchBtn;
    private EditText keyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        booksRefreshListView = (PullToRefreshListView) findViewById(R.id.search_activity_content_view);
        booksListView = booksRefreshListView.getRefreshableView();
        loadingBar = (ProgressBar) findViewById(R.id.view_tips_loading_layout);
        contentLayout = (LinearLayout) findViewById(R.id.search_activity_content_layout);
        retryLayout = (LinearLayout) findViewById(R.id.view_tips_retry_layout);
        hintLayout = (RelativeLayout) findViewById(R.id.bookstore_hint_layout);
        keyEdit = (EditText) findViewById(R.id.search_activity_keytext);
        searchBtn = (Button) findViewById(R.id.search_activity_searchbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box shows a toast and sends nothing; otherwise the list is emptied
                // before initParams so the new results do not append to the old ones.
                keyString = keyEdit.getText().toString();
                if (keyString == null || keyString.length() <= 0) {
                    ToastUtils.showShort(R.string.search_key_not_null);
                    return;
                }
                bookAdapter.clearData();
                initParams();
                requestPagesData(true);

                // Turning focusability off takes the cursor out of the box; the touch listener
                // below turns it back on when the user taps the box again.
                keyEdit.setFocusable(false);
                keyEdit.setFocusableInTouchMode(false);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keyEdit.getWindowToken(),0);

            }
        });

        // Returning true for the search action consumes it here without searching; searches come
        // from the button or from Enter in dispatchKeyEvent.
        keyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        bookAdapter = new BooksAdapter();
        booksListView.setAdapter(bookAdapter);

        keyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyEdit.setFocusable(true);
                keyEdit.setFocusableInTouchMode(true);

                return false;
            }
        });

        booksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is taken as one ahead of the adapter index, so tapping
                // position 1 opens item 0.
                BookBean book = bookAdapter.getItem(position - 1);

                Intent intent = new Intent(SearchActivity.this,
                        BookDetailActivity.class);
                intent.putExtra("BookBean", book);
                startActivityForResult(intent, Constant.CODE_BOOKDETAIL);
            }
        });

        booksRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Reloads page 0 of the same keyString. Passing false keeps the loading
                        // overlay hidden, since the list's own refresh indicator is already
                        // showing.
                        initParams();

                        bookAdapter.clearData();
                        requestPagesData(false);
                        // Ends the refresh indicator after one second whether or not the reply has
                        // come; upData also ends it when data arrives.
                        booksListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                booksRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Asks for the page after the last one loaded. If requestPagesData stops
                        // at the last-page check, no request is sent.
                        pageIndex++;
                        requestPagesData(false);
                        booksListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                booksRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }
                });
    }

    private void requestPagesData(final boolean isNewLoad) {
        // Stops when pageIndex has reached totalPages and the stored result is not empty. With
        // totalPages 3 and pages 0 to 2 loaded, a pull-up makes pageIndex 3 and 3 >= 3 shows the
        // last-page toast. An empty stored result never blocks a request.
        if (pageList != null) {
            if (pageIndex >= pageList.data.totalPages && pageList.data.content.size() > 0) {
                ToastUtils.showShort(R.string.is_the_last_page);
                return;
            }
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize);
        params.put("bookName", keyString);
        // Snapshot of the search this request belongs to, compared with searchCount when the reply
        // arrives.
        final int search = searchCount;
        // The query parameters are joined onto the API address by BookManage.formUrl.
        AbstractRequest<BookPageBean> request = new JsonAbsRequest<BookPageBean>(
                BookManage.getInstance().formUrl("http://api.picturebooks.example/picturebook/api/106", params)) {
        }.setHttpListener(new HttpListener<BookPageBean>() {

            @Override
            public void onStart(AbstractRequest<BookPageBean> request) {
                super.onStart(request);
                // Only a new search hides the list behind the loading view; refresh pulls keep the
                // current rows on screen.
                if (isNewLoad) {
                    showLoadLayout();
                }

            }

            @Override
            public void onEnd(Response<BookPageBean> response) {
                super.onEnd(response);

                // Puts the content layout back once the request has ended, undoing showLoadLayout.
                showContentLayout();
            }

            @Override
            public void onSuccess(BookPageBean pages, Response<BookPageBean> response) {
                super.onSuccess(pages, response);
                // A response to an earlier search is dropped, as the list now holds a newer one.
                if (search != searchCount) {
                    return;
                }
                // A null body or a non-zero error code leaves the previous pageList and the list
                // contents untouched, and steps a pull-up's page back as onFailure does.
                if (pages == null || pages.error != 0) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    return;
                }

                // Replaced only after the checks above, so the last-page check in requestPagesData
                // keeps using the newest accepted page.
                pageList = pages;

                // An empty result still goes through setData, which then appends nothing.
                if (pageList.data.content.size() <= 0) {
                    ToastUtils.showLong(R.string.search_result_is_null);
                }

                setData();
            }

            @Override
            public void onFailure(HttpException e, Response<BookPageBean> response) {
                super.onFailure(e, response);
                // Steps back the page a pull-up advanced, so the next pull-up asks for the same
                // page again: a pull-up takes pageIndex from 1 to 2, a failure returns it to 1,
                // and the next pull-up asks for 2 once more.
                if (pageIndex > 0) {
                    pageIndex--;
                }

                showContentLayout();
            }
        });
        BookManage.getInstance().mLiteHttp.executeAsync(request);
    }

    /**
     * Marks each book of the newest page with its download state from BookManage, then appends
     * that page to the adapter. Earlier pages stay, so the rows grow as pages load.
     */
    private void setData() {
        if (pageList == null) return;

        for (int i = 0; i < pageList.data.content.size(); i++) {
            pageList.data.content.get(i).isDown = BookManage.getInstance().isDownloaded(pageList.data.content.get(i));
        }

        bookAdapter.upData(pageList.data.content);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_search;
    }

    @Override
    public void onBack(View view) {
        finish();
    }

    /**
     * Raising searchCount makes every request still in flight stale, so its reply is ignored in
     * onSuccess.
     */
    private void initParams() {
        searchCount++;
        pageIndex = 0;
        orderId = "1";
        typeId = "1";
        pageSize = "30";
    }

    /**
     * Holds a row's child views so a recycled row need not look them up again; stored as the row
     * view's tag.
     */
    class ViewHolder {
        SimpleDraweeView coverView;
        TextView nameText;
        TextView authorText;
        ImageView downStateImage;
        ImageView downImage;
        TextView downCountText;

        public ViewHolder(View view) {
            coverView = (SimpleDraweeView) view
                    .findViewById(R.id.user_books_item_coverview);
            nameText = (TextView) view
                    .findViewById(R.id.user_books_item_bookname_view);
            authorText = (TextView) view
                    .findViewById(R.id.user_books_item_author_view);

            downStateImage = (ImageView) view.findViewById(R.id.user_books_item_isdown_image);
            downImage = (ImageView) view.findViewById(R.id.user_books_item_down_view);
            downCountText = (TextView) view.findViewById(R.id.user_books_item_downcount_text);
        }
    }

    /**
     * 搜索结果 适配器
     */
    class BooksAdapter extends BaseAdapter {
        /**
         * All books shown, in the order their pages arrived. It is filled only through upData and
         * emptied through clearData.
         */
        private ArrayList<BookBean> dataList = new ArrayList<BookBean>();

        public BooksAdapter() {}

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public BookBean getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; taps are resolved by position in onItemClick.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder bookHolder = null;

            // A new row is inflated only when the list has none to recycle; otherwise its
            // ViewHolder comes from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_books_item,
                        parent, false);

                bookHolder = new ViewHolder(convertView);
                convertView.setTag(bookHolder);
            } else {
                bookHolder = (ViewHolder) convertView.getTag();
            }

            BookBean bookBean = dataList.get(position);

            // The cover address gets a 200 by 200 size suffix added by BookManage.customImageUrl
            // before loading.
            bookHolder.coverView.setImageURI(Uri
                    .parse(BookManage.getInstance().customImageUrl(
                            bookBean.coverUrl, "@200w_200h")));

            // isDown is 1 only when setData found the book downloaded. Any other value gets the
            // gray icon and the hidden marker, so a recycled row never keeps a previous book's
            // green state.
            if (bookBean.isDown == 1) {
                bookHolder.downStateImage.setVisibility(View.VISIBLE);
                bookHolder.downImage.setBackgroundResource(R.mipmap.download_green);
                bookHolder.downCountText.setTextColor(getResources().getColor(R.color.type_text_unselect));
            } else {
                bookHolder.downStateImage.setVisibility(View.GONE);
                bookHolder.downImage.setBackgroundResource(R.mipmap.download_gray);
                bookHolder.downCountText.setTextColor(getResources().getColor(R.color.view_line));
            }

            bookHolder.nameText.setText(bookBean.bookName);
            bookHolder.authorText.setText(bookBean.author);

            // Fills the down_count format string with the book's download number.
            String cellText = String.format(getResources().getString(R.string.down_count), "" + bookBean.downs);
            bookHolder.downCountText.setText(cellText);

            return convertView;
        }

        public void clearData() {
            if (dataList != null) {
                dataList.clear();
            }

            notifyDataSetChanged();
        }

        /**
         * Appends rather than replaces, so callers that start a new result set must call clearData
         * first. It also ends the list's refresh indicator.
         */
        public void upData(ArrayList<BookBean> beans) {
            if (dataList == null) {
                dataList = new ArrayList<BookBean>();
            }

            dataList.addAll(beans);

            notifyDataSetChanged();

            booksRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Hides the result list and shows the hint area with its progress bar; showContentLayout
     * reverses each of these.
     */
    private void showLoadLayout() {
        contentLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);

        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Catches Enter anywhere in the screen before the views see it and runs the same search as the
     * button. Before searching it closes the keyboard of whichever view has focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // One press sends a key-down and a key-up; only the key-down searches.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            // The keyboard is closed only when an input method is active and some view holds
            // focus, because the window token comes from that view.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = getCurrentFocus();
            if (inputMethodManager.isActive() && focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }

            keyString = keyEdit.getText().toString();
            if (keyString == null || keyString.length() <= 0) {
                ToastUtils.showShort(R.string.search_key_not_null);
                return true;
            }
            bookAdapter.clearData();
            initParams();
            requestPagesData(true);

            keyEdit.setFocusable(false);
            keyEdit.setFocusableInTouchMode(false);

            Log.i("SearchActivity", "KeyEvent.KEYCODE_ENTER");
            return true;
        }

        // Keys other than Enter go through normal dispatch.
        return super.dispatchKeyEvent(event);
    }
}
