/*
 * Shows the picture-book shelf as a pull-to-refresh grid and hosts a left sliding menu holding the
 * custom-book fragment. The grid is built from one preinstalled asset book, then store books, then
 * custom books whose zip files exist on disk. A tap opens ScanningActivity with the book's id, zip
 * path, name, asset flag and cover. A long press on a non-asset book offers deletion, which
 * removes its database rows and files and then rebuilds the list. The home button toggles the menu
 * only through a broadcast that this activity's own receiver handles, and onCreate also counts
 * launches, shows the intro on the first one and starts an auto-update check.
 */
package cc.xiaoxi.voicereader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cc.xiaoxi.voicereader.adapter.PictureBookBagsGridviewAdapter;
import cc.xiaoxi.voicereader.bean.BagItem;
import cc.xiaoxi.voicereader.bean.BookBean;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.slidingmenu.SlidingMenu;
import cc.xiaoxi.voicereader.slidingmenu.app.SlidingFragmentActivity;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.FileUtils;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.view.BookStoreActivity;
import cc.xiaoxi.voicereader.view.CustomBookFragment;
import cc.xiaoxi.voicereader.view.IntroGuideActivity;
import cc.xiaoxi.voicereader.view.pullview.PullToRefreshBase;
import cc.xiaoxi.voicereader.view.pullview.PullToRefreshGridView;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Home screen grid of picture books. The list is rebuilt by initData on every resume,
 * pull-to-refresh and delete, so bagItems is only a snapshot of the database plus files that still
 * exist on disk.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
    private GridView mGridView;
    private SlidingMenu mSlidingMenu;
    /**
     * Registered in initReceiver and unregistered in onDestroy. The home button reaches
     * mSlidingMenu.toggle only through this receiver, so initActivity must assign mSlidingMenu in
     * initSlidingMenu before initReceiver registers it.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_SLIDINGMENU_TOGGLE")) {
                mSlidingMenu.toggle();
            }
        }
    };
    private CustomBookFragment customFragment;
    /**
     * SharedPreferences config 记录启动次数
     */
    private long startCount;
    private SharedPreferences sp;
    private PullToRefreshGridView mPullRefreshGridView;
    private PictureBookBagsGridviewAdapter pb;
    private ArrayList<BagItem> bagItems;
    /**
     * Id of the last tapped book. initData inserts a store or custom book with this id at index 0,
     * ahead of the preinstalled book. For example, with items [10086, A, B], tapping B and coming
     * back gives [B, 10086, A]. It stays empty until the first tap, so nothing is moved before
     * then.
     */
    private String first_item_bookid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();
        bagItems = new ArrayList<>();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is stored before launching, so the rebuild in onResume on return puts
                // this book first.
                first_item_bookid = bagItems.get(position).getBookID();
                String zipUrl = bagItems.get(position).getZipUrl();
                Boolean isAssest = bagItems.get(position).isAssets();
                String bookName = bagItems.get(position).getBookName();
                String coverUrl = bagItems.get(position).getCoverUrl();
                startActivity(new Intent(MainActivity.this, ScanningActivity.class).putExtra("bookId", first_item_bookid)
                        .putExtra("zipUrl", zipUrl).putExtra("bookName", bookName).putExtra("isAssest", isAssest)
                        .putExtra("coverUrl", coverUrl));
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Asset books only get a toast. Returning true consumes the long press so the item
                // click does not also fire.
                if (bagItems.get(position).isAssets()) {
                    Toast.makeText(MainActivity.this, "预装无法删除", Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteDialog(position);
                }
                return true;
            }
        });

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetDataTask().execute();
            }

            @Override
            public void onLoading() {

            }

        });

        // Order matters here. initData needs mGridView, which is assigned above. setStartCount
        // uses sp, which only isFirstStart assigns. The count is read before it is incremented, so
        // the intro opens only when the stored value is still 0.
        initData();
        initActivity();
        initUpAppManage();
        isFirstStart();
        setStartCount();
    }

    private void isFirstStart() {
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // The default of 0 makes a fresh install or cleared data count as a first start.
        startCount = sp.getLong("startCount", 0);
        if (startCount <= 0) {
            Intent intent = new Intent(this, IntroGuideActivity.class);
            startActivity(intent);
        }
    }

    private void setStartCount() {
        // Only the stored value is incremented, and apply writes it asynchronously. The startCount
        // field keeps the value that was read.
        sp.edit().putLong("startCount", startCount + 1).apply();
    }

    private void showCheckMacDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("程序错误,无法运行");
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * position is captured when the dialog opens and is used again to index bagItems on confirm.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //查找所有绘本  删除当前选中的绘本
                ArrayList<BookBean> bookBeens = BookManage.getInstance().queryBooks();
                // Store ids are numbers converted to strings for the match. The id is searched in
                // both the store and custom tables, and only the first matching row in each is
                // deleted.
                for (BookBean b : bookBeens) {
                    if ((String.valueOf(b.getBookId())).equals(bagItems.get(position).getBookID())) {
                        BookManage.getInstance().deleteBook(b);
                        break;
                    }
                }

                ArrayList<CustomBook> customBooks = BookManage.getInstance().queryCustomBooks();
                for (CustomBook cb : customBooks) {
                    if (cb.bookId.equals(bagItems.get(position).getBookID())) {
                        BookManage.getInstance().deleteCustomBook(cb);
                        break;
                    }
                }

                //删除本地文件 zip文件及解压后的文件夹
                BagItem bi = bagItems.get(position);
                // Deletes the zip and the unpacked folder named by the book id under
                // Constant.FILE_PATH, so id 42 gives FILE_PATH + "42". Paths that do not exist are
                // skipped.
                File zipFile = new File(bi.getZipUrl());
                if (zipFile.exists())
                    zipFile.delete();
                File unzipFile = new File(Constant.FILE_PATH + bi.getBookID());
                if (unzipFile.exists())
                    FileUtils.deleteDir(unzipFile);

                // initData clears and rebuilds bagItems right after this, so the reload decides
                // the final list.
                bagItems.remove(position);
                initData();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //重建绘本列表：预装绘本、商店绘本和自制绘本
    private void initData() {
        // Every call starts from an empty list, so repeated calls from onCreate, onResume, refresh
        // and delete never duplicate items.
        if (bagItems != null)
            bagItems.clear();

        // If the asset cover cannot be opened, the bitmap stays null and the preinstalled item is
        // still added.
        Bitmap mbitmap = null;
        try {
            InputStream cover = getAssets().open("10086.jpg");
            mbitmap = BitmapFactory.decodeStream(cover);
            cover.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preinstalled entry has empty zip and cover paths and the asset flag true, and that
        // flag makes the long press refuse deletion.
        bagItems.add(new BagItem("10086", "霸道的朵拉", "", "", mbitmap, true));
        ///增加从商店加入的绘本
        ArrayList<BookBean> books = BookManage.getInstance().queryBooks();
        if (books != null && books.size() > 0) {
            Log.i("xqq", "books.size() ==" + books.size());
            for (BookBean b : books) {
                String bookID = String.valueOf(b.getBookId());
                String bookName = b.getBookName();
                String zipurl = b.localPath;
                Log.i("xqq", "STORE---zipurl ==" + zipurl);
                File file = new File(zipurl);
                // A row whose zip is gone is left out of the grid but stays in the database.
                if (file.exists()) {
                    if (bookID.equals(first_item_bookid)) {
                        bagItems.add(0, new BagItem(bookID, bookName, zipurl, b.getCoverUrl(), null, false));
                    } else {
                        bagItems.add(new BagItem(bookID, bookName, zipurl, b.getCoverUrl(), null, false));
                    }
                }
            }
        }
        //增加自制的绘本
        ArrayList<CustomBook> customBooks = BookManage.getInstance().queryCustomBooks();
        if (customBooks != null && customBooks.size() > 0) {
            String bookID, bookName, bookUrl;
            for (CustomBook cb : customBooks) {
                bookID = cb.bookId;
                bookName = cb.bookName;
                bookUrl = cb.zipUrl;
                File file = new File(bookUrl);
                if (file.exists()) {
                    if (bookID.equals(first_item_bookid)) {
                        // Custom books carry no cover url or bitmap, only id, name and zip path.
                        bagItems.add(0, new BagItem(bookID, bookName, bookUrl, "", null, false));
                    } else {
                        bagItems.add(new BagItem(bookID, bookName, bookUrl, "", null, false));
                    }
                }
            }
        }
        // The adapter is created on the first call and later refreshed with the same list object.
        if (pb == null) {
            pb = new PictureBookBagsGridviewAdapter(this, bagItems);
            mGridView.setAdapter(pb);
        } else {
            pb.doRefresh(bagItems);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mainReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts the stop-voice action every time the activity leaves the foreground. The
        // analytics pause call pairs with the one in onResume.
        sendBroadcast(new Intent("com.xiaoxi.xiaoxifloatview.stop.voice"));
        MobclickAgent.onPause(this);
    }

    // 升级部分
    private IFlytekUpdate updManager;

    private void initUpAppManage() {
        updManager = IFlytekUpdate.getInstance(this);
        updManager.setDebugMode(true);
        // Configures the check with update_wifi and update_icon set to true and a dialog style for
        // the prompt.
        updManager.setParameter("update_wifi",
                String.valueOf(true));
        updManager.setParameter("update_icon",
                String.valueOf(true));
        updManager.setParameter("update_style",
                "dialog");
        updManager.autoUpdate(this, new IFlytekUpdateListener() {
            @Override
            public void onResult(int errorcode, UpdateInfo result) {
                // The update info is shown only when the check returns code 0 and a result whose
                // type is not NoNeed. Any other code is ignored without a message.
                if (errorcode == 0) {
                    if (result != null && result.getUpdateType() != UpdateType.NoNeed) {
                        updManager.showUpdateInfo(MainActivity.this, result);
                    }
                }
            }
        });
    }


    //    initActivity
    private void initActivity() {
        findViewById(R.id.iv_shop).setOnClickListener(this);
        findViewById(R.id.ib_home).setOnClickListener(this);
        initSlidingMenu();
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_SLIDINGMENU_TOGGLE");
        registerReceiver(mainReceiver, iFilter);
    }

    private void initSlidingMenu() {
        if (customFragment == null) customFragment = new CustomBookFragment();
        setBehindContentView(R.layout.custombook_layout);
        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // 设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The menu width is two thirds of Constant.DISPLAY_WIDTH using integer division, so 1080
        // gives 720.
        mSlidingMenu.setBehindWidth(Constant.DISPLAY_WIDTH * 2 / 3);

        mSlidingMenu.setFadeDegree(0.5f);
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            public void onOpen() {
                // The fragment is attached only when the menu first opens, not in onCreate. Later
                // opens keep it as it is.
                if (!customFragment.isAdded()) getSupportFragmentManager().beginTransaction().replace(R.id.custombook_layout, customFragment).commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_home:
                // This goes through the broadcast instead of calling toggle directly, and
                // mainReceiver does the actual toggle.
                sendBroadcast(new Intent("ACTION_SLIDINGMENU_TOGGLE"));
                break;
            case R.id.iv_shop:
                startStoreActivity();
                break;
        }
    }

    private void startStoreActivity() {
        startActivity(new Intent(this, BookStoreActivity.class));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("requestCode=" + requestCode
                + ",resultCode=" + resultCode);
    }

    /**
     * Pull-to-refresh waits two seconds on a background thread, then rebuilds the list on the UI
     * thread and ends the refresh state. The null result is not used.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // An interrupt is swallowed and only ends the wait early.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            initData();
            mPullRefreshGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
