/*
 * Hosts the fragments of a book-making flow and swaps them one at a time in
 * R.id.fragment_container. onCreate creates the CustomBook with a timestamp id and opens
 * CameraFragment; fragments reach the shared book and id through the public getters and setters.
 * Results from started activities steer the flow: request 200 brings a picture for CameraFragment,
 * and request 100 leads either to ResultFragment or, after an ISBN and title are stored on the
 * book, to BooknameFragment. Leaving through back asks for confirmation first, then deletes the
 * book folder, sends the "ACTION_SLIDINGMENU_TOGGLE" broadcast and finishes.
 */
package cc.xiaoxi.voicereader.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.fragment.BooknameFragment;
import cc.xiaoxi.voicereader.fragment.CameraFragment;
import cc.xiaoxi.voicereader.fragment.ResultFragment;
import cc.xiaoxi.voicereader.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自制绘本主界面
 * <p/>
 * 包含拍照，录音
 * isbn录入（按顺序触发）
 */

public class CustomBookDetailActivity2 extends FragmentActivity {


    /**
     * Each fragment is added under one of these tags so it can be found again with
     * findFragmentByTag, as onActivityResult does for the camera.
     */
    public static final String BOOKNAME_TAG="bookname";
    public static final String CAMERA_TAG="camera";
    public static final String RECORD_TAG="record";
    public static final String RESULT_TAG="result";


    private CustomBook customBook;

    private String bookid;

    /**
     * Public so fragments can read it. onCreate builds it by parsing a path string under
     * Constant.FILE_PATH that ends in temp.jpg.
     */
    public Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customdebooktail2);
        customBook=new CustomBook();
        // A yyyyMMddHHmmss timestamp; the same id names the book folder that showExitDialog
        // deletes.
        bookid=getTimeString();
        customBook.bookId=bookid;
        setBookid(bookid);
        String IMAGE_FILE_LOCATION = Constant.FILE_PATH+File.separator+"temp.jpg";
        imageUri=Uri.parse(IMAGE_FILE_LOCATION);

        replaceMyFragment(new CameraFragment(),CAMERA_TAG);
    }

    //替换Fragment
    public void replaceMyFragment(Fragment f,String tag){
        // replace removes whatever fragment is in the container before adding f under tag. commit
        // only schedules the change, so it takes effect when the main thread runs it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, f,tag);
        ft.commit();
    }


    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookid() {
        return bookid;
    }

    public CustomBook getCustomBook() {
        return customBook;
    }

    public void setCustomBook(CustomBook customBook) {
        this.customBook = customBook;
    }

    @Override
    public void onBackPressed() {
        // The dialog decides: only its confirm finishes the activity.
        showExitDialog();
    }

    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("多听父母讲故事的孩子会更聪明,你不录了吗？");
        builder.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes the whole folder of the unfinished book, so nothing recorded so far is
                // kept.
                FileUtils.deleteDir(new File(Constant.FILE_PATH+bookid));
                sendBroadcast(new Intent("ACTION_SLIDINGMENU_TOGGLE"));
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // The back key is consumed here, so onBackPressed does not open a second dialog.
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private String getTimeString(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("xqq","：ok--------"+"requestCode=="+requestCode+" resultCode== "+resultCode);
        // Results other than RESULT_OK are ignored for both requests.
        if(resultCode==RESULT_OK){
            if(requestCode==200){
                Bitmap bitmap=null;
                // A missing uri or a failed decode leaves bitmap null, and null is still passed to
                // savePic.
                String imageUri=data.getStringExtra("result_uri");
                if (imageUri!=null){
                    try {
                        InputStream in=getContentResolver().openInputStream(Uri.parse(imageUri));
                        bitmap= BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("xqq","结果：ok--------CustomBookDetailActivity2"+resultCode);
                if (bitmap==null){
                    Log.i("xqq","结果：bitmap==null"+resultCode);
                }

                // Needs CameraFragment still in the container under CAMERA_TAG; once another
                // fragment has replaced it, findFragmentByTag returns null.
                CameraFragment cf=(CameraFragment)getSupportFragmentManager().findFragmentByTag(CAMERA_TAG);
                cf.savePic(bitmap);

            }else if(requestCode==100){
                // When isToResult is true, naming is skipped and ResultFragment is shown;
                // otherwise the returned ISBN and title are stored on the book before
                // BooknameFragment opens.
                boolean isToResult=data.getBooleanExtra("isToResult",false);
                if (isToResult){
                    replaceMyFragment(new ResultFragment(),RESULT_TAG);
                }else {
                    String isbn=data.getStringExtra("isbn");
                    String title=data.getStringExtra("title");
                    customBook.ISBN=isbn;
                    customBook.bookName=title;
                    replaceMyFragment(new BooknameFragment(),BOOKNAME_TAG);
                }
            }
        }
    }
}
