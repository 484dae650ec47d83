/*
 * Base activity that launches the system camera to save a photo into a folder under the public
 * Pictures directory, then tells the media scanner about the new file. onCreate sets the subclass
 * layout, prepares the storage folder and then calls initActivity, restoring the saved path and
 * URI if the activity is being recreated. startCameraActivity builds a timestamped output path
 * through createOutFileUri, createOutFile and createFilePath, storing the path, name, file and URI
 * in fields that onActivityResult later reads. It also offers a shared progress dialog and routes
 * the back key to the subclass's onBack.
 */
package cc.xiaoxi.voicereader.scanalbum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.utils.LogUtils;
import cc.xiaoxi.voicereader.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class SimpleCameraActivity extends Activity {

    public static final String SAVE_FILE = "SAVE_FILE";
    public static final String SAVE_URI = "SAVE_URI";
    /**
     * Taken from the runtime class, so each subclass gets its own simple name here.
     */
    public String TAG = getClass().getSimpleName();

    public abstract int getContentViewResId();

    public abstract void onBack(View v);

    public abstract void initActivity();

    public String filePath = "";
    public String fileName = "";
    public File mediaStorageDir = null;  //图片存储根目录
    public File mediaStorageFile = null;  //图片文件
    public Uri imageFileUri=null;



    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(getContentViewResId());

        // init runs before initActivity, so mediaStorageDir is already set when subclass setup
        // runs.
        init();

        initActivity();

        // Restores the path and URI written in onSaveInstanceState, so onActivityResult can still
        // use the URI chosen before the camera was launched if the activity was recreated
        // meanwhile.
        if(savedInstanceState!=null){
            filePath = savedInstanceState.getString(SAVE_FILE);
            imageFileUri = savedInstanceState.getParcelable(SAVE_URI);
        }


    }


    @Override
    protected void onStart(){
        super.onStart();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_FILE, filePath);
        outState.putParcelable(SAVE_URI, imageFileUri);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        saveData();
    }

    private void saveData(){

    }

    private void init(){
        // mediaStorageDir is assigned even when storage is removed; in that case only a toast is
        // shown, and a failed mkdirs is only logged.
        mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constant.LOCAL_MEDIA_DIR);
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_REMOVED.equals(state)){
            ToastUtils.showShort(R.string.scanalbum_storage_not_exist);
        }else{
            if(!mediaStorageDir.exists()){
                if(!mediaStorageDir.mkdirs()){
                    LogUtils.i("创建图片存储路径目录失败");
                    LogUtils.i("mediaStorageDir : " + mediaStorageDir.getPath());
                }
            }
        }
    }
    /*
    启动相机拍摄
     */
    public void startCameraActivity(){

        Intent intent=new Intent();
        // Same action string as MediaStore.ACTION_IMAGE_CAPTURE; EXTRA_OUTPUT tells the camera app
        // where to write the full image, and it is null when storage is removed.
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        imageFileUri = createOutFileUri(TYPE_FILE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);
        startActivityForResult(intent, Constant.REQUEST_CODE_ON_CAMERA);
    }
    public static final int TYPE_FILE_IMAGE = 11;
    public static final int TYPE_FILE_VIDEO = 22;

    /*创建文件存储路径以及文件uri*/
    public Uri createOutFileUri(int type){

        //创建输出文件,并且确认存储路径是否存在
        mediaStorageFile = createOutFile(type);
        // Null when isStorageExist reported removed storage, otherwise a file URI for the path
        // that has not been created yet.
        return mediaStorageFile==null?null: Uri.fromFile(mediaStorageFile);
    }
    private File createOutFile(int type) {
        File file = null;
        if (!isStorageExist()) {
            return file;
        }
        String filePath = createFilePath(type);
        file = new File(filePath);
        return file;
    }
    /**
     * Overwrites the fileName and filePath fields as a side effect; relies on mediaStorageDir set
     * in init. TYPE_FILE_IMAGE gives "<dir>/IMG_yyyyMMdd_HHmmss.jpg", TYPE_FILE_VIDEO gives
     * "<dir>/VIDEO_yyyyMMdd_HHmmss.mp4", and any other type returns null.
     */
    public String createFilePath(int type) {
		/*文件名以时间戳的格式命名*/
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        fileName = sdf.format(new Date());
        filePath = mediaStorageDir.getPath() + File.separator;
        if (type == TYPE_FILE_IMAGE) {
            filePath += "IMG_" + fileName + ".jpg";
        } else if (type == TYPE_FILE_VIDEO) {
            filePath += "VIDEO_" + fileName + ".mp4";
        } else {
            return null;
        }
        return filePath;
    }

    /**
     * Only MEDIA_REMOVED counts as missing; every other storage state returns true.
     */
    public boolean isStorageExist() {
        boolean exist = true;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_REMOVED.equals(state)) {
            exist = false;
            ToastUtils.showShort(R.string.scanalbum_storage_not_exist);
        }
        return exist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //返回启动的activity（拍照或选择图片）的结果
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including the user cancelling, only shows a toast; requestCode is not
        // checked, so every OK result broadcasts imageFileUri.
        if(resultCode!=RESULT_OK){
            ToastUtils.showShort("ActivityResult resultCode error");
            return;
        }else{
            // Asks the media scanner to index the captured file so it shows up in the device
            // gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
            sendBroadcast(intent);
        }

    }

    /**
     * Created lazily and shared by showLoadDialog and closeLoadDialog.
     */
    private ProgressDialog progressDialog;
    public void showLoadDialog() {
        // Posted to the UI thread so both dialog methods can be called from background threads.
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SimpleCameraActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void closeLoadDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Dropping the reference makes the next showLoadDialog build a fresh dialog.
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Consumes the back key by returning true, so the default finish does not happen;
            // onBack receives a null view.
            case KeyEvent.KEYCODE_BACK:
                result = true;
                this.onBack(null);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

}
