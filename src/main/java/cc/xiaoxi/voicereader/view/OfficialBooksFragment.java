/*
 * Shows a book store tab: a row of four book types fixed in code, an ad pager, and a
 * pull-to-refresh grid of books fetched page by page from a server. onActivityCreated builds the
 * type list, then asks for page 0 of the first type; each good answer marks which books are
 * downloaded and appends that page to the grid. Picking a type empties the grid and restarts
 * paging at 0 for that type, while pulling up asks for the next page. pageIndex, typeId and
 * homeBean.pageList are shared by the click handlers and the async listener, and pageList's
 * totalPages stops paging past the last page.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.ADBookBean;
import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.bean.BookPageBean;
import cc.xiaoxi.voicereader.bean.BookTypeBean;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.ToastUtils;
import cc.xiaoxi.voicereader.view.base.SimpleFragment;
import cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshBase;
import cc.xiaoxi.voicereader.view.pulltorefresh.PullToRefreshGridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书城-官方书籍
 */
public class OfficialBooksFragment extends SimpleFragment {
    //参数
    private int pageIndex = 0;
    /**
     * Request parameters, sent as strings by requestPagesData; initParams puts all four back to
     * these starting values.
     */
    private String  orderId = "1";
    private String  typeId = "1";
    private String  pageSize = "30";

    //视图
    private ProgressBar loadingBar;
    /**
     * showLoadLayout and showContentLayout swap contentLayout and hintLayout, so only one of them
     * is visible at a time.
     */
    private LinearLayout contentLayout;
    private LinearLayout retryLayout;
    private RelativeLayout hintLayout;
    private GridView typeGridView;
    /**
     * The wrapper takes the refresh listener and onRefreshComplete, while the adapter and item
     * clicks go on its inner grid, booksGridView.
     */
    private PullToRefreshGridView booksRefreshGridView;
    private GridView booksGridView;
    private ViewPager bananaPager;

    /**
     * All three adapters are made in initFragment; initTypeList in onActivityCreated writes into
     * typeAdapter, so initFragment must have run before it.
     */
    private TypeAdapter typeAdapter;
    private BananaAdapter bananaAdapter;
    private BooksAdapter bookAdapter;

    //数据
    private HomeBean homeBean;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // homeBean must exist before initTypeList and requestPagesData, since both write into it.
        homeBean = new HomeBean();
        //初始化网络请求参数
        initParams();
        //TODO 得到网络书籍类别
        initTypeList();
        //加载网络数据
        requestPagesData(true);
        // setData only acts once homeBean.pageList holds an answer; later pages reach the grid
        // through onSuccess.
        setData();
    }

    @Override
    public void initFragment() {
        loadingBar = (ProgressBar)mView.findViewById(R.id.view_tips_loading_layout);
        contentLayout = (LinearLayout)mView.findViewById(R.id.bookstore_officialview_content_layout);
        retryLayout = (LinearLayout)mView.findViewById(R.id.view_tips_retry_layout);
        hintLayout = (RelativeLayout)mView.findViewById(R.id.bookstore_hint_layout);
        typeGridView = (GridView)mView.findViewById(R.id.bookstore_officialview_typeview);
        booksRefreshGridView = (PullToRefreshGridView)mView.findViewById(R.id.bookstore_officialview_bookshelf_view);
        booksGridView = booksRefreshGridView.getRefreshableView();
        // A transparent selector leaves the selected look to TypeAdapter's own text color, icon
        // and line.
        typeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        //初始化轮播广告条代码
        bananaPager = (ViewPager)mView.findViewById(R.id.bookstore_officialview_banana_pager);


        typeAdapter = new TypeAdapter();
        typeGridView.setAdapter(typeAdapter);
        typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(typeAdapter != null) {
                    // The old type's books and page count are dropped before the reload. Otherwise
                    // upData would append the new type's first page after them, and an old
                    // totalPages of 0 would stop the new type's first load.
                    bookAdapter.clearData();
                    homeBean.pageList = null;
                    // The grid is scrolled back to the top for the new type's books.
                    booksGridView.setSelection(0);
                    // initParams also resets typeId to "1", so typeId is taken from the chosen
                    // type only after this call.
                    initParams();
                    // selectIndex is set before getCurrentSelectType, which reads it; tapping
                    // position 2 gives typeID 3, so typeId becomes "3".
                    typeAdapter.selectIndex = position;
                    typeAdapter.notifyDataSetChanged();
                    typeId = "" + typeAdapter.getCurrentSelectType();
                    requestPagesData(true);

                }
            }
        });

        bananaAdapter = new BananaAdapter();
        bananaPager.setAdapter(bananaAdapter);
        //初始化内容界面代码
        bookAdapter = new BooksAdapter();
        booksGridView.setAdapter(bookAdapter);
        booksGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes BooksAdapter's dataList directly, which holds every
                // page loaded so far.
                BookBean book = bookAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("BookBean",book);
                // The detail screen is started from the activity with request code CODE_BOOKDETAIL,
                // so the result goes to the activity, not to this fragment.
                getActivity().startActivityForResult(intent, Constant.CODE_BOOKDETAIL);
            }
        });

        booksRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down only closes the refresh header and loads nothing.
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page number is advanced before the request; a failure or an error answer
                // takes it back.
                pageIndex++;
                requestPagesData(false);
                // The footer is closed after a fixed 1000 ms, whether or not the request has
                // finished.
                booksGridView.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        booksRefreshGridView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }




    @Override
    public int getContentViewResId() {
        return R.layout.official_books_layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    //初始化网络请求
    private void initParams(){
        pageIndex = 0;
        orderId = "1";
        typeId = "1";
        pageSize = "30";
    }

    private void requestPagesData(final boolean isNewLoad){
        // Last-page guard: with totalPages 3 and pages 0, 1 and 2 loaded, a pull-up makes
        // pageIndex 3, and 3 >= 3 shows the toast and sends nothing. While pageList is null, on
        // the first load or just after a type change, the check is skipped.
        if(homeBean.pageList != null && pageIndex >= homeBean.pageList.data.totalPages){
            ToastUtils.showShort(R.string.is_the_last_page);
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("orderId",orderId);
        params.put("pageIndex",""+pageIndex);
        params.put("pageSize",pageSize);
        params.put("typeId",typeId);
        // typeId as it was when sent, compared in onSuccess with the typeId current when the
        // answer arrives.
        final String requestTypeId = typeId;
        // formUrl builds the address from the four parameters; the call runs asynchronously and
        // reports through the listener below.
        BookManage.getInstance().mLiteHttp.executeAsync(new JsonAbsRequest<BookPageBean>(BookManage.getInstance().formUrl("http://book.readerapp.example/picturebook/api/102",params)) {
        }.setHttpListener(new HttpListener<BookPageBean>() {
            @Override
            public void onStart(AbstractRequest<BookPageBean> request) {
                super.onStart(request);
                // Only a new load hides the grid behind the spinner; a pull-up load keeps the grid
                // in view.
                if(isNewLoad)
                    showLoadLayout();
            }

            @Override
            public void onEnd(Response<BookPageBean> response) {
                super.onEnd(response);
                // onEnd shows the content again whatever the outcome.
                showContentLayout();
            }

            @Override
            public void onSuccess(BookPageBean bookPageBean, Response<BookPageBean> response) {
                super.onSuccess(bookPageBean, response);
                LogUtils.i("bookPageBean="+bookPageBean);
                // A page of a type the user has since left is dropped.
                if(!requestTypeId.equals(typeId))
                    return;
                // error 0 marks a good answer; pageList is then replaced by this page, whose
                // totalPages feeds the last-page guard, and setData appends its books.
                if(bookPageBean!=null && bookPageBean.error==0){
                    homeBean.pageList = bookPageBean;
                    setData();
                }else if(pageIndex>0)
                    pageIndex--;
            }

            @Override
            public void onFailure(HttpException e, Response<BookPageBean> response) {
                super.onFailure(e, response);
                // Undoes the pageIndex++ made by the pull-up handler, so the same page is asked
                // for again on the next pull. It never goes below 0. onSuccess does the same for an
                // error answer.
                if(pageIndex>0)
                    pageIndex--;
                showContentLayout();
            }
        }));
    }

    private void setData(){
        // Each book of the latest page gets isDown from BookManage.isDownloaded, then only this
        // page's content is appended to the grid, since pageList holds just the last answer.
        if(homeBean!=null && homeBean.pageList!=null){
            for(int i=0;i<homeBean.pageList.data.content.size();i++){
                homeBean.pageList.data.content.get(i).isDown = BookManage.getInstance().isDownloaded(homeBean.pageList.data.content.get(i));
            }
            bookAdapter.upData(homeBean.pageList.data.content);
        }
    }

    //载入失败布局还未实现
    private void showRetryLayout(){

    }

    //加载布局
    private void showLoadLayout(){
        // Content hidden, hint area and spinner shown; showContentLayout does the reverse.
        contentLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    //内容显示
    private void showContentLayout(){
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    //TODO 获取书籍类别信息
    private void initTypeList(){
        // The four type names are fixed here; typeID is index plus one, so the types carry 1 to 4,
        // and the first one matches typeId's default "1".
        String[] typeData = new String[]{"英语绘本","科学启蒙","生活成长","爱与情感"};
        homeBean.typeList = new ArrayList<>();
        for(int i=0;i<typeData.length;i++) {
            BookTypeBean typeBean = new BookTypeBean();
            typeBean.logoUrl = "http://readerapp.example/logo.jpg";
            typeBean.name = typeData[i];
            typeBean.typeID = i+1;
            // The selected and unselected icons are chosen by comparing the type name.
            if(typeBean.name.equals("英语绘本")){
                typeBean.onselectResID = R.mipmap.english_blue;
                typeBean.unselectResID = R.mipmap.english_green;
            }else if(typeBean.name.equals("科学启蒙")){
                typeBean.onselectResID = R.mipmap.science_blue;
                typeBean.unselectResID = R.mipmap.science_green;
            }else if(typeBean.name.equals("生活成长")){
                typeBean.onselectResID = R.mipmap.life_blue;
                typeBean.unselectResID = R.mipmap.life_green;
            }else if(typeBean.name.equals("爱与情感")){
                typeBean.onselectResID = R.mipmap.love_blue;
                typeBean.unselectResID = R.mipmap.love_green;
            }
            homeBean.typeList.add(typeBean);
        }
        // The first type starts selected, which matches TypeAdapter's selectIndex of 0.
        typeId = "" + homeBean.typeList.get(0).typeID;
        typeAdapter.upData(homeBean.typeList);
    }
    //数据类，服务于市场界面刷新
    private class HomeBean {
        /**
         * Latest page answer from the server; replaced on each good response, not merged.
         */
        public BookPageBean pageList;
        public ArrayList<ADBookBean> adBooks;
        /**
         * Filled once by initTypeList and copied into TypeAdapter.
         */
        public ArrayList<BookTypeBean> typeList;
    }

    //书籍条目视图持有者
    private class BookHolder {
        /**
         * Held in the row view's tag so a reused row skips the view lookups.
         */
        SimpleDraweeView coverView;
        ImageView downStateImage;
        public BookHolder(View view){
            coverView = (SimpleDraweeView)view.findViewById(R.id.official_books_item_coverview);
            downStateImage = (ImageView)view.findViewById(R.id.official_books_item_isdown_image);
        }
    }

    //轮播广告条目视图持有者
    private class BananaHolder {
        View view;
        ADBookBean adBook;
        SimpleDraweeView adImage;
        /**
         * Each holder inflates its own view once; instantiateItem adds that same view to the pager
         * every time the page is shown.
         */
        public BananaHolder(ADBookBean adBook){
            this.adBook = adBook;
            view = mInflater.inflate(R.layout.home_banana_item,null);
            adImage = (SimpleDraweeView)view.findViewById(R.id.home_banana_item_image);
        }
    }

    //轮播广告适配器
    private class BananaAdapter extends PagerAdapter {
        private ArrayList<ADBookBean> dataList = new ArrayList<>();
        private ArrayList<BananaHolder> holderList = new ArrayList<>();

        @Override
        public int getCount() {
            // The page count comes from holderList, which upData keeps the same size as dataList.
            return holderList == null ? 0 : holderList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page after
            // notifyDataSetChanged, so the holders made by upData replace the old views.
            return POSITION_NONE;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; its holder stays in holderList for a later
            // instantiateItem.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The size check keeps holderList.get(position) from running on an empty list.
            if(holderList != null && holderList.size() > 0){
                super.setPrimaryItem(container, position, object);
                // The pager calls this each time a page becomes primary, so the ad image is set
                // again on every such call.
                BananaHolder holder = holderList.get(position);
                //TODO 需要优化
                holder.adImage.setImageURI(Uri.parse(holder.adBook.adImage));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BananaHolder displayHolder = holderList.get(position);
            container.addView(displayHolder.view);
            return displayHolder.view;
        }

        /**
         * A null list is ignored and keeps the current ads.
         */
        public void upData(ArrayList<ADBookBean> dataList) {
            if(dataList!=null) {
                if(this.dataList == null)
                    this.dataList = new ArrayList<>();
                else
                    this.dataList.clear();

                if(holderList == null)
                    holderList = new ArrayList<>();
                else
                    holderList.clear();
                // holderList is rebuilt in step with dataList, one holder per ad, so getCount and
                // positions match.
                this.dataList.addAll(dataList);
                for (int i = 0; i < this.dataList.size(); i++) {
                    holderList.add(new BananaHolder(dataList.get(i)));
                }
                notifyDataSetChanged();
            }
        }
    }

    //书籍类别适配器
    private class TypeAdapter extends BaseAdapter {
        /**
         * Index into dataList of the highlighted type; getView and getCurrentSelectType both read
         * it.
         */
        public int selectIndex = 0;
        public ArrayList<BookTypeBean> dataList = new ArrayList<>();

        public TypeAdapter(){

        }

        /**
         * Replaces the whole list, unlike BooksAdapter.upData, which appends.
         */
        public void upData(ArrayList<BookTypeBean> dataList){
            if(this.dataList == null)
                this.dataList = new ArrayList<>();
            else
                this.dataList.clear();
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so both branches below set the color, the icon and the line,
            // leaving nothing from the row's last type.
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.home_type_item,parent,false);
            BookTypeBean bookType = dataList.get(position);
            ImageView lineView = (ImageView)convertView.findViewById(R.id.home_type_item_line);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.home_type_item_imageview);
            TextView nameView = (TextView) convertView.findViewById(R.id.home_type_item_nameview);
            nameView.setText(bookType.name);
            if(selectIndex==position) {
                nameView.setTextColor(getResources().getColor(R.color.type_text_onselect));
                imageView.setBackgroundResource(bookType.onselectResID);
                lineView.setVisibility(View.VISIBLE);
            }else{
                nameView.setTextColor(getResources().getColor(R.color.type_text_unselect));
                imageView.setBackgroundResource(bookType.unselectResID);
                lineView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Gives the typeID of the highlighted entry; with selectIndex 0 and the list from
         * initTypeList this is 1.
         */
        public int getCurrentSelectType(){
            return dataList.get(selectIndex).typeID;
        }
    }

    //书籍列表适配器
    private class BooksAdapter extends BaseAdapter{
        private ArrayList<BookBean> dataList = new ArrayList<>();

        public BooksAdapter(){

        }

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookHolder bookHolder;
            // A new row gets a holder stored as its tag; a reused row takes the holder back from
            // the tag.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.official_books_item,parent,false);
                bookHolder = new BookHolder(convertView);
                convertView.setTag(bookHolder);
            }else{
                bookHolder = (BookHolder) convertView.getTag();
            }
            BookBean book = dataList.get(position);
            // customImageUrl takes the cover address and the size suffix "@200w_200h"; the result
            // is parsed into a Uri for the image view.
            bookHolder.coverView.setImageURI(Uri.parse(BookManage.getInstance().customImageUrl(book.coverUrl,"@200w_200h")));
            // isDown, set in setData, is 1 for a downloaded book, which shows the badge; any other
            // value hides it.
            if(book.isDown == 1){
                bookHolder.downStateImage.setVisibility(View.VISIBLE);
            }else{
                bookHolder.downStateImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Called on a type change so the next upData starts from an empty grid.
         */
        public void clearData(){
            if(dataList != null)
                dataList.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends, so pages build up: 30 books after page 0, 60 after page 1 with the default page
         * size.
         */
        public void upData(ArrayList<BookBean> dataList){
            if(this.dataList == null)
                this.dataList = new ArrayList<>();
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }
}
