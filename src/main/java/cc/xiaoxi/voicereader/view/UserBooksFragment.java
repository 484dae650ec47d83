/*
 * Shows a pull-to-refresh list of books fetched page by page from a JSON endpoint.
 * onActivityCreated resets the paging fields and makes the first request with the loading layout
 * shown. Pull-down clears the list and reloads page 0, while pull-up advances pageIndex and
 * appends the next page. Each successful response replaces pageList, whose totalPages gates later
 * requests, and setData marks each book's download state before appending it to BooksAdapter. A
 * failed or rejected pull-up steps pageIndex back, so the next pull-up asks for the same page
 * again. Tapping a row opens BookDetailActivity for that book.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import cc.xiaoxi.voicereader.view.base.SimpleFragment;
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
 * 发现-书店-Fragment
 */
public class UserBooksFragment extends SimpleFragment {
    private LinearLayout contentLayout;
    /**
     * The pull-to-refresh wrapper; booksListView is the list inside it, which carries the adapter
     * and the click listener.
     */
    private PullToRefreshListView booksRefreshListView;
    private ListView booksListView;
    private BooksAdapter bookAdapter;

    private RelativeLayout hintLayout;					// 提示布局
    private LinearLayout retryLayout;						// 重试布局
    private ProgressBar loadingBar;						// 加载进度
    // 数据
    public BookPageBean pageList;				// 书列表数据
    /**
     * Zero-based page number sent as pageIndex; initParams resets it, pull-up raises it, and a
     * failed or rejected request lowers it again.
     */
    private int pageIndex = 0;					// 分页索引
    /**
     * orderId, pageSize and gcType are sent as query values; initParams restores orderId, typeId
     * and pageSize to these defaults but leaves gcType as is.
     */
    private String orderId = "1";
    private String typeId = "1";
    private String pageSize = "30";
    private String gcType = "1";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initParams();
        // True makes this first load hide the content behind the loading bar; the refresh handlers
        // pass false and keep the list on screen.
        requestPagesData(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initFragment() {
        booksRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.bookstore_userview_content_view);
        booksListView = booksRefreshListView.getRefreshableView();
        loadingBar = (ProgressBar) mView.findViewById(R.id.view_tips_loading_layout);
        contentLayout = (LinearLayout) mView.findViewById(R.id.bookstore_userview_content_layout);
        retryLayout = (LinearLayout) mView.findViewById(R.id.view_tips_retry_layout);
        hintLayout = (RelativeLayout) mView.findViewById(R.id.bookstore_hint_layout);

        bookAdapter = new BooksAdapter();
        booksListView.setAdapter(bookAdapter);
        booksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted down by one before lookup, so list position 1 maps to
                // adapter item 0; the whole book goes out as the BookBean extra.
                BookBean book = bookAdapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(),BookDetailActivity.class);
                intent.putExtra("BookBean",book);
                // Started through the host activity, so the result for Constant.CODE_BOOKDETAIL is
                // delivered to the activity's onActivityResult rather than to this fragment's.
                getActivity().startActivityForResult(intent,Constant.CODE_BOOKDETAIL);
            }
        });
        booksRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging to page 0 and clears the list and the last page count before
                // reloading, so page 0 replaces rather than appends and always goes out.
                initParams();
                pageList = null;
                bookAdapter.clearData();
                requestPagesData(false);
                // Closes the refresh indicator after 1000 ms whether or not the request has
                // finished; upData also closes it as soon as a page arrives.
                booksListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        booksRefreshListView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before requesting; if that page fails or is rejected, the
                // response handlers step pageIndex back by one.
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

    /**
     * 初始化参数
     */
    private void initParams(){
        pageIndex = 0;
        orderId = "1";
        typeId = "1";
        pageSize = "30";
    }

    /**
     * 网络请求书的数据
     */
    private void requestPagesData(final boolean isNewLoad){
        // Stops at the end of the list: with totalPages 3, pages 0 to 2 load, and the next pull-up
        // makes pageIndex 3, which shows the last-page toast and sends nothing. While pageList is
        // null, the request always goes out.
        if (pageList != null && pageIndex >= pageList.data.totalPages) {
            ToastUtils.showShort(R.string.is_the_last_page);
            return;
        }

        // formUrl builds the request URL from these pairs; every value is a string, so pageIndex
        // is converted with + "", for example 2 becomes "2".
        HashMap<String,String> params = new HashMap<>();
        params.put("orderId",orderId);
        params.put("pageIndex",pageIndex + "");
        params.put("pageSize",pageSize);
        params.put("GCType",gcType);
        // The empty braces make an anonymous subclass of JsonAbsRequest, which keeps BookPageBean
        // as its type argument at runtime for parsing the response.
        BookManage.getInstance().mLiteHttp.executeAsync(
                new JsonAbsRequest<BookPageBean>(BookManage.getInstance().formUrl("http://book.appservice.example/picturebook/api/105", params)) {
                }
                        .setHttpListener(new HttpListener<BookPageBean>() {

                            @Override
                            public void onStart(AbstractRequest<BookPageBean> request) {
                                super.onStart(request);

                                // Only the first load covers the list with the loading bar; pull
                                // refreshes rely on the list's own indicator.
                                if (isNewLoad) {
                                    showLoadLayout();
                                }
                            }

                            @Override
                            public void onEnd(Response<BookPageBean> response) {
                                super.onEnd(response);
                                // Brings the content layout back once the request ends; onFailure
                                // also does this itself.
                                showContentLayout();
                            }

                            @Override
                            public void onSuccess(BookPageBean pagesBean, Response<BookPageBean> response) {
                                super.onSuccess(pagesBean, response);

                                // A non-zero error code is treated as no data; the list and
                                // pageList stay unchanged and a pull-up's page is stepped back.
                                if (pagesBean != null && pagesBean.error == 0) {
                                    // pageList holds only the latest page, while the adapter keeps
                                    // the rows from all pages loaded so far.
                                    pageList = pagesBean;
                                    setData();
                                } else if (pageIndex > 0) {
                                    pageIndex--;
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BookPageBean> response) {
                                super.onFailure(e, response);

                                // Undoes a pull-up's increment so the next pull-up requests the
                                // same page; page 0 is never stepped below zero.
                                if (pageIndex > 0) {
                                    pageIndex--;
                                }
                                showContentLayout();
                            }
                        })
        );
    }

    @Override
    public int getContentViewResId() {
        return R.layout.user_books_layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch event unconsumed.
        return false;
    }

    /**
     * 设置数据
     */
    private void setData(){
        if (pageList == null) {
            return;
        }

        // Sets isDown on each book of the new page before handing the list over, so getView can
        // choose the icons from the book alone.
        for (int i = 0; i < pageList.data.content.size(); i++) {
            pageList.data.content.get(i).isDown = BookManage.getInstance().isDownloaded(pageList.data.content.get(i));
        }
        // Appends to the adapter; rows from earlier pages stay until clearData.
        bookAdapter.upData(pageList.data.content);
    }

    /**
     * 显示加载布局
     */
    private void showLoadLayout(){
        // Hides the list and shows the hint area with the spinner; showContentLayout does the
        // exact reverse.
        contentLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * 显示内容布局
     */
    private void showContentLayout(){
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**Item的ViewHolder对象*/
    class ViewHolder{
        SimpleDraweeView coverView;		// 封面图片
        TextView nameText;				// 书名
        TextView authorText;			// 作者
        ImageView downStateImage;				// 是否下载图片显示
        ImageView downImage;				// 下载按钮
        TextView downCountText;			// 下载量
        /**
         * Finds each row widget once per inflated row; getView stores the holder as the view's tag
         * and reuses it for recycled rows.
         */
        public ViewHolder(View view) {
            // 获取控件对象
            coverView = (SimpleDraweeView) view.findViewById(R.id.user_books_item_coverview);
            nameText = (TextView) view.findViewById(R.id.user_books_item_bookname_view);
            authorText = (TextView) view.findViewById(R.id.user_books_item_author_view);
            downStateImage = (ImageView) view.findViewById(R.id.user_books_item_isdown_image);
            downImage = (ImageView) view.findViewById(R.id.user_books_item_down_view);
            downCountText = (TextView) view.findViewById(R.id.user_books_item_downcount_text);
        }
    }

    /**数据适配器*/
    class BooksAdapter extends BaseAdapter{
        /**
         * Rows from every page loaded since the last clearData, kept in load order.
         */
        private ArrayList<BookBean> dataList;

        public BooksAdapter() {
            dataList = new ArrayList<BookBean>();
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public BookBean getItem(int position) {
            // The position is an adapter index; the click listener has already subtracted one from
            // the list position.
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder bookHolder;
            // 获取当前item的布局对象
            if (convertView == null) {
                // Inflates against parent without attaching, because ListView adds the row itself;
                // recycled rows skip inflation and the lookups.
                convertView = mInflater.inflate(R.layout.user_books_item, parent, false);

                bookHolder = new ViewHolder(convertView);
                convertView.setTag(bookHolder);
            } else {
                bookHolder = (ViewHolder) convertView.getTag();
            }
            // 获取当前item对应的实体数据
            BookBean bookBean = dataList.get(position);

            // The cover URL is built by passing the "@200w_200h" size string to customImageUrl
            // along with the book's coverUrl.
            bookHolder.coverView.setImageURI(Uri.parse(BookManage.getInstance().customImageUrl(bookBean.coverUrl,
                    "@200w_200h")));
            // Only isDown equal to 1 counts as downloaded. Both branches set the badge, button and
            // text colour, so a recycled row never keeps the previous book's state.
            if (bookBean.isDown == 1) {
                // 已下载
                bookHolder.downStateImage.setVisibility(View.VISIBLE);
                bookHolder.downImage.setBackgroundResource(R.mipmap.download_green);
                bookHolder.downCountText.setTextColor(getResources().getColor(R.color.type_text_unselect));
            } else {
                // 未下载
                bookHolder.downStateImage.setVisibility(View.GONE);
                bookHolder.downImage.setBackgroundResource(R.mipmap.download_gray);
                bookHolder.downCountText.setTextColor(getResources().getColor(R.color.view_line));
            }
            bookHolder.nameText.setText(bookBean.bookName);
            bookHolder.authorText.setText(bookBean.author);
            // The download count is turned into a string and placed into the down_count format.
            bookHolder.downCountText.setText(String.format(getResources().getString(R.string.down_count), bookBean.downs + ""));
            return convertView;
        }

        /**移除数据*/
        public void clearData(){
            if (dataList != null) {
                dataList.clear();
            }
            // Notifies even when the list was already empty, so the view redraws with no rows.
            notifyDataSetChanged();
        }

        /**为数据添加数据*/
        public void upData(ArrayList<BookBean> dataList){
            if (this.dataList == null) {
                this.dataList = new ArrayList<BookBean>();
            }
            this.dataList.addAll(dataList);

            notifyDataSetChanged();
            // Also ends the pull-to-refresh indicator as soon as a page is shown, ahead of the
            // 1000 ms fallback.
            booksRefreshListView.onRefreshComplete();
        }

    }
}
