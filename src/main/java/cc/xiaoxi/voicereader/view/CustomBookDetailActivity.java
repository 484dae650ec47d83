/*
 * Lets the user build a picture book page by page: each page gets a photo from CameraActivity and
 * a voice recording, and the book is packed into a zip when it is saved. onCreate makes a folder
 * named by a timestamp bookId. initData then asks for a name through createCustomBook and, once
 * the book is named, wires the list adapter's photo, play and record callbacks. Photos and
 * recordings are stored as marker/N.jpg and audio1/N.3gp under that folder, and whenever every
 * page is complete a blank page is appended. Saving needs at least two complete pages; it writes
 * target.json, zips the folder off the UI thread, then stores the book through BookManage.
 */
package cc.xiaoxi.voicereader.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.RContent;
import cc.xiaoxi.voicereader.adapter.CustomBookDetailAdapter;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.FileUtils;
import cc.xiaoxi.voicereader.utils.ZipUtil;
import cc.xiaoxi.voicereader.view.base.SimpleActivity;
import cc.xiaoxi.voicereader.view.dialog.InputDialog;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomBookDetailActivity extends SimpleActivity {

    private TextView bookText;
    private ListView contentView;
    private Button saveBtn, homeBtn;
    private CustomBook customBook;
    private CustomBookDetailAdapter contentAdapter;
    /**
     * Kept as a field so the positive-button listener can read the typed name.
     */
    private InputDialog.Builder inputDialog;
    /**
     * List position of the page waiting for a photo. takePhoto sets it and onActivityResult reads
     * it; it is -1 until the first request.
     */
    private int myposition = -1;
    /**
     * A 14-digit yyyyMMddHHmmss timestamp that names the book folder and its zip; two books
     * started in the same second share it.
     */
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder has to exist before any photo or recording is written into it.
        makeBookFile();
        initData();
    }

    private void makeBookFile() {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        bookId = s.format(new Date());
        File f = new File(Constant.FILE_PATH + bookId);

        Log.i("xqq", "CustomBookDetailActivity---onCreate===" + bookId);

        // File.delete removes a directory only when it is empty, so a leftover folder that holds
        // files survives, mkdir then returns false, and its contents stay. mkdir creates only the
        // last level, so Constant.FILE_PATH must already exist.
        if (f.exists()) {
            f.delete();
        }
        f.mkdir();
    }

    private void deleteBookFile() {
        File f = new File(bookId);
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("xqq", "CustomBookDetailActivity---onDestroy===");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (recorder != null) {
            // Only a recording recorder is kept: a stopped or failed one is released and nulled.
            recorder.stop();
            recorder.release();
            recorder = null;
        }

    }

    private void initData() {
        // A new book is made first, named in a dialog; createCustomBook then comes back here to
        // set up the list.
        if (customBook == null) {
            createCustomBook();
        } else {
            // Reached only after the dialog has named the book; the views used here must already
            // have been found by initActivity.
            bookText.setText(customBook.bookName);
            contentAdapter = new CustomBookDetailAdapter(this, customBook);
            contentView.setAdapter(contentAdapter);

            contentAdapter.addCustomBookDetailAdapterCallBack(new CustomBookDetailAdapter.CustomBookDetailAdapterCallBack() {
                @Override
                public void takePhoto(int position) {
                    // The position is stored because the photo arrives later in onActivityResult,
                    // which matches this request code 0.
                    myposition = position;
                    startActivityForResult(new Intent(CustomBookDetailActivity.this, CameraActivity.class), 0);
                }

                @Override
                public void playAudio(int position) {
                    // A tap while audio is playing stops it. Otherwise the page's recording plays
                    // if its file exists; for example, position 2 plays audio1/2.3gp in the book
                    // folder.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    } else {
                        String RecordAudioPath = Constant.FILE_PATH + bookId + "/audio1/" + position + ".3gp";
                        if (new File(RecordAudioPath).exists()) {
                            playMyAudio(RecordAudioPath);
                        }
                    }
                }

                @Override
                public void startRecord(int position) {
                    // Each tap toggles. The first tap starts recording to audio1/N.3gp; the next
                    // tap stops it, stores the path on the page and may add a new page.
                    String RecordAudioPath = Constant.FILE_PATH + bookId + "/audio1/" + position + ".3gp";
                    File f = new File(Constant.FILE_PATH + bookId + "/audio1/");
                    // A single mkdir is enough here because onCreate already made the book folder.
                    if (!f.exists()) {
                        f.mkdir();
                    }

                    if (recorder != null && isRecording) {
                        Log.i("xqq", "startRecord===stop");
                        isRecording = false;
                        try {
                            recorder.stop();
                        } catch (RuntimeException e) {
                            // A stop right after the start has no audio, so the file holds no recording.
                            new File(RecordAudioPath).delete();
                        }
                        // reset and release run even when stop failed, so the recorder is always
                        // freed and nulled before the next tap.
                        recorder.reset();
                        recorder.release();
                        recorder = null;
                        ArrayList<CustomBook.Item> items = customBook.items;
                        CustomBook.Item item = items.get(position);
                        // The path is stored even if the file was deleted above; checkData then
                        // finds the file missing, so no new page is added.
                        item.voicePath = RecordAudioPath;
                        // The check covers every page, so a blank page appears only when the
                        // cover, every photo and every recording are present.
                        if (checkData(customBook.items.size())) {
                            makeNewPage();
                        }
                    } else {
                        Log.i("xqq", "startRecord===doRecord");
                        doRecord(RecordAudioPath);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the book's cover.jpg exists and is non-empty, and each of the first
     * pageSize items has a voice path and a photo path pointing at non-empty files. Null or empty
     * paths fail through TextUtils.isEmpty. For example, checkData(2) passes for a book whose
     * pages 0 and 1 are complete even if page 2 is still blank. pageSize must not exceed
     * items.size(), or get(i) throws.
     */
    private boolean checkData(int pageSize) {
        ArrayList<CustomBook.Item> items = customBook.items;
        if (items == null || items.size() == 0) {
            return false;
        }

        String out_cover_path = Constant.FILE_PATH + bookId + "/cover.jpg";
        File f_out_cover_path = new File(out_cover_path);
        if (!f_out_cover_path.exists() || f_out_cover_path.length() <= 0) {
            return false;
        }

        for (int i = 0; i < pageSize; i++) {
            CustomBook.Item ci = items.get(i);
            String voicePath = ci.voicePath;
            if (TextUtils.isEmpty(voicePath)) {
                return false;
            }
            File f_voicePath = new File(voicePath);
            if (!f_voicePath.exists() || f_voicePath.length() <= 0) {
                return false;
            }

            String coverpath = ci.coverPath;
            if (TextUtils.isEmpty(coverpath)) {
                return false;
            }
            File f_coverpath = new File(coverpath);
            if (!f_coverpath.exists() || f_coverpath.length() <= 0) {
                return false;
            }
        }
        return true;
    }

    private void makeNewPage() {
        // page is read before the add, so it equals the new item's list index: with 3 items, the
        // new one gets page 3.
        CustomBook.Item ci = new CustomBook.Item();
        // Empty strings make checkData reject the new page until it gets its own photo and
        // recording.
        ci.voicePath = "";
        ci.coverPath = "";
        ci.page = customBook.items.size();
        customBook.items.add(ci);
        contentAdapter.doFresh(customBook);
    }

    @Override
    public void initActivity() {
        bookText = (TextView) findViewById(R.id.customdetail_title_text);
        contentView = (ListView) findViewById(R.id.customdetail_content_view);
        saveBtn = (Button) findViewById(R.id.customdetail_save_btn);
        homeBtn = (Button) findViewById(R.id.customdetail_home_btn);

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(null);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkDataAndZipFile();
            }
        });
    }

    private void checkDataAndZipFile() {
        // Nothing is written unless at least two pages are complete.
        if (checkData(2)) {
            RContent mRContent = new RContent();
            mRContent.bookName = customBook.bookName;
            // Paths in the JSON are relative to the book folder and match where photos and
            // recordings are stored, so they still resolve inside the zip.
            mRContent.cover = "cover.jpg";
            mRContent.author = "";
            mRContent.audioAuthor = "";
            mRContent.isMultiLanguage = false;
            mRContent.Lang1 = "Chinese";
            mRContent.Lang2 = "";

            ArrayList<RContent.ImageItem> images = new ArrayList<>();
            for (int i = 0; i < customBook.items.size(); i++) {
                // Only complete pages are listed, not the blank page added after them.
                if (!checkData(i + 1)) {
                    break;
                }
                CustomBook.Item item1 = customBook.items.get(i);
                RContent.ImageItem ri = new RContent.ImageItem();
                ri.name = String.valueOf(i);
                ri.image = "marker/" + i + ".jpg";
                ri.content1 = "";
                ri.content2 = "";
                ri.audio1="audio1/"+i+".3gp";
                ri.audio2="";
                images.add(ri);
            }
            mRContent.images = images;

            Gson g = new Gson();
            String ss = g.toJson(mRContent);
            Log.i("xqq", "ss----" + ss);
            // target.json is written inside the book folder before zipping, so it is packed along
            // with the media.
            File f= FileUtils.saveStringFile(ss, Constant.FILE_PATH + bookId + "/target.json");

            if (f.exists()&&f.length()>0){
                Log.i("xqq", "file--save--ok");
            }

            final File srcfile = new File(Constant.FILE_PATH + bookId);
            // The zip is created beside the folder as bookId.zip, not inside it.
            final File zipFile = new File(Constant.FILE_PATH + bookId + ".zip");
            // Zipping runs off the UI thread; the book is saved and the activity finishes only if
            // zipping succeeded.
            Thread zipThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipUtil.zipFiles(srcfile, zipFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("xqq", "zip----IOException");
                        return;
                    }

                    // This is the same path as zipFile above.
                    customBook.zipUrl = Constant.FILE_PATH + bookId + ".zip";
                    BookManage.getInstance().saveCustomBook(customBook);
                    finish();
                }
            });
            zipThread.start();
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_customdetail;
    }

    @Override
    public void onBack(View v) {
        finish();
    }


    /**
     * The positive button builds the book with this bookId, the typed name and one empty page
     * whose paths are null, then calls initData again to show it. The negative button closes the
     * activity and leaves the empty folder made in onCreate.
     */
    private void createCustomBook() {
        inputDialog = new InputDialog.Builder(this);
        inputDialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                customBook = new CustomBook();
                customBook.bookId = bookId;
                customBook.bookName = inputDialog.getInputText();
                customBook.items = new ArrayList<CustomBook.Item>();
                customBook.items.add(new CustomBook.Item());
                initData();
            }
        }).setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("xqq", "CustomBookDetailActivity---onActivityResult===");
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from takePhoto. The result code is not checked; the picture is read from
        // the extra either way. If the camera screen closes without an intent, data is null and
        // the resulting exception lands in the catch below, leaving the page as it was.
        if (requestCode == 0) {
            try {
                Bitmap b = data.getParcelableExtra("pic_result");
                if (b != null) {
                    String iconpath = "";
                    // Page 0's photo also serves as the book cover. It is passed to
                    // FileUtils.saveFile both as cover.jpg, which checkData and the JSON use, and
                    // as marker/0.jpg like every other page.
                    if (myposition == 0) {
                        String coverpath = Constant.FILE_PATH + bookId + "/";
                        String markerCoverPath = Constant.FILE_PATH + bookId + "/marker/";
                        FileUtils.saveFile(coverpath, "cover.jpg", b);
                        FileUtils.saveFile(markerCoverPath, "0.jpg", b);
                        iconpath = (coverpath + "cover.jpg");
                        customBook.coverLoaclUrl = coverpath;
                    } else {
                        String markerPath = Constant.FILE_PATH + bookId + "/marker/";
                        FileUtils.saveFile(markerPath, myposition + ".jpg", b);
                        iconpath = (markerPath + myposition + ".jpg");
                    }
                    ArrayList<CustomBook.Item> items = customBook.items;
                    // items.get(myposition) throws for -1 or for a position past the end, and the
                    // catch below absorbs that.
                    if (items.size() > 0 && items.get(myposition) != null) {
                        CustomBook.Item item = items.get(myposition);
                        item.coverPath = iconpath;
                    }
                    contentAdapter.doFresh(customBook);
                    // A new photo can complete the last page, which adds a blank page just as a
                    // finished recording does.
                    if (checkData(customBook.items.size())) {
                        makeNewPage();
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Non-null only while recording; stopped or failed recorders are released and nulled.
     */
    MediaRecorder recorder;
    MediaPlayer mediaPlayer;
    boolean isRecording = false;

    /**
     * The setters follow MediaRecorder's state order: source, then output format, then encoder and
     * output file, then prepare and start. Any other order throws IllegalStateException. AMR
     * narrowband in a 3GP container matches the .3gp paths.
     */
    private void doRecord(String recordPath) {
        try {
            recorder = new MediaRecorder();
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置麦克风
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码格式
            recorder.setOutputFile(recordPath);
            recorder.prepare();// 准备录制
            // isRecording becomes true only after start succeeds, so after a failed start the next
            // tap tries to record again.
            recorder.start();
            // 开始录制
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and nulled, so onDestroy does not call stop on
            // it.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 播放音乐
     */
    private void playMyAudio(String recordPath) {
        // Each playback makes a new player and releases the previous one; the last is released in
        // onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(recordPath);
            // prepare is synchronous, so start follows only once the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
