/*
 * Lets the user name a custom book, either by typing it or by looking it up from an ISBN, and then
 * packages the book. The host CustomBookDetailActivity2, cast in onCreate, owns the CustomBook
 * that every method reads and writes. A lookup posts the ISBN through BookManage's shared LiteHttp
 * client, and the listener parses the JSON reply into the name field. Saving writes a target.json
 * manifest into the book folder, zips that folder on a new thread, and hands the zip to
 * OssUtil.OssPost. It then, on the UI thread, toggles the sliding menu, stores the book and closes
 * the activity.
 */
package cc.xiaoxi.voicereader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.RContent;
import cc.xiaoxi.voicereader.bean.CustomBook;
import cc.xiaoxi.voicereader.constant.Api;
import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.utils.BookManage;
import cc.xiaoxi.voicereader.utils.FileUtils;
import cc.xiaoxi.voicereader.utils.OssUtil;
import cc.xiaoxi.voicereader.utils.ZipUtil;
import cc.xiaoxi.voicereader.view.CustomBookDetailActivity2;
import cc.xiaoxi.voicereader.zxing.MipcaActivityCapture;

import com.google.gson.Gson;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BooknameFragment extends Fragment implements View.OnClickListener {
    private EditText et_bookname;
    private CustomBookDetailActivity2 ui;

    /**
     * One request object is reused for every lookup; getBooknameByIsbn swaps in a fresh form body
     * before each run. A connected response goes to parseBookTitle, and any other outcome shows a
     * retry toast through ui.runOnUiThread.
     */
    final StringRequest postRequest_isbn = new StringRequest(Api.API_ISBN)
            //post 使用Post，get 不写默认get
            .setMethod(HttpMethods.Post)
            .setHttpListener(new HttpListener<String>(true, false, true) {
                @Override
                public void onStart(AbstractRequest<String> request) {
                    super.onStart(request);
                }

                @Override
                public void onUploading(AbstractRequest<String> request, long fileSize, long len) {
                }

                @Override
                public void onEnd(Response<String> response) {
                    if (response.isConnectSuccess()) {
                        String result=response.getResult();
                        parseBookTitle(result);

                    }else {
                        ui.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ui,"获取信息失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

                // Shows the same retry message as an onEnd without a connection.
                @Override
                public void onFailure(HttpException e, Response<String> response) {
                    super.onFailure(e, response);
                    ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ui,"获取信息失败,请重试",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires CustomBookDetailActivity2 as the host, or it throws
        // ClassCastException. Every later method relies on ui being set here.
        ui= (CustomBookDetailActivity2) getActivity();
    }

    private EditText et_isbn;
    private TextView tv_get_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity as context and no parent. The fields are then pre-filled from
        // the current CustomBook, so reopening the fragment shows the saved name and ISBN.
        View v = View.inflate(ui, R.layout.fragment_bookname, null);
        et_bookname = (EditText) v.findViewById(R.id.et_bookname);
        et_isbn= (EditText) v.findViewById(R.id.et_isbn);
        tv_get_name= (TextView) v.findViewById(R.id.tv_get_name);
        String title = ui.getCustomBook().bookName;
        if (!TextUtils.isEmpty(title)) {
            et_bookname.setText(title);
        }
        if (!TextUtils.isEmpty(ui.getCustomBook().ISBN)){
            et_isbn.setText(ui.getCustomBook().ISBN);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This button opens the scanner activity with request code 100. Because it is started from
        // ui, the host activity receives the result.
        view.findViewById(R.id.bt_bookname_back).setOnClickListener(this);
        view.findViewById(R.id.bt_bookname_save).setOnClickListener(this);
        tv_get_name.setOnClickListener(this);
    }


    /**
     * Rejects a blank trimmed name. Otherwise it builds an RContent manifest with one ImageItem
     * per page, where index i maps to marker/i.jpg and audio1/i.3gp. For example, three pages give
     * names 0, 1 and 2, and marker/2.jpg for the last page.
     */
    public void onSave() {
        final String bookname = et_bookname.getText().toString().trim();
        if (TextUtils.isEmpty(bookname)) {
            Toast.makeText(ui, "名字不能为空", Toast.LENGTH_SHORT).show();
        } else {
            RContent mRContent = new RContent();
            // The name is stored on the shared CustomBook at once, even if zipping later fails.
            ui.getCustomBook().bookName = bookname;
            mRContent.bookName = bookname;
            mRContent.cover = "cover.jpg";
            mRContent.author = "";
            mRContent.audioAuthor = "";
            mRContent.isMultiLanguage = false;
            mRContent.Lang1 = "Chinese";
            mRContent.Lang2 = "";
            // Uses whatever ISBN a successful lookup stored; a typed ISBN that was never looked up
            // is not included.
            mRContent.ISBN=ui.getCustomBook().ISBN;
            ArrayList<RContent.ImageItem> images = new ArrayList<>();
            for (int i = 0; i < ui.getCustomBook().items.size(); i++) {
                CustomBook.Item item = ui.getCustomBook().items.get(i);
                RContent.ImageItem ri = new RContent.ImageItem();
                ri.name = String.valueOf(i);
                ri.image = "marker/" + i + ".jpg";
                ri.content1 = "";
                ri.content2 = "";
                ri.audio1 = "audio1/" + i + ".3gp";
                ri.audio2 = "";
                images.add(ri);
            }

            mRContent.images = images;
            Gson g = new Gson();
            String ss = g.toJson(mRContent);
            Log.i("vreader", "ss----" + ss);
            // target.json is written inside the book folder before zipping so that the archive
            // contains it.
            File f = FileUtils.saveStringFile(ss, Constant.FILE_PATH + ui.getCustomBook().bookId + "/target.json");
            if (f.exists() && f.length() > 0) {
                Log.i("vreader", "file--save--ok");
            }
            final File srcfile = new File(Constant.FILE_PATH + ui.getCustomBook().bookId);
            final File zipFile = new File(Constant.FILE_PATH + ui.getCustomBook().bookId + ".zip");
            // Zipping and the upload call run off the main thread. An IOException logs and
            // returns, which leaves the activity open and the book unsaved.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ZipUtil.zipFiles(srcfile, zipFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("vreader", "zip----IOException");
                        return;
                    }
                    // Equals zipFile's path; it is set only after zipping succeeds.
                    ui.getCustomBook().zipUrl = Constant.FILE_PATH + ui.getCustomBook().bookId + ".zip";
                    // If the zip is missing, nothing more happens: no toast, no save and no
                    // finish.
                    if (new File(ui.getCustomBook().zipUrl).exists()) {
                        OssUtil ossUtil = new OssUtil(ui, new File(ui.getCustomBook().zipUrl), ui.getCustomBook().ISBN);
                        ossUtil.OssPost();
                        // Broadcast, toast, persistence and finish are posted right after OssPost
                        // returns.
                        ui.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //返回侧边栏;
                                getActivity().sendBroadcast(new Intent(Constant.ACTION_SLIDINGMENU_TOGGLE));
                                Toast.makeText(ui, "保存成功", Toast.LENGTH_SHORT).show();
                                // The book is persisted only here, so its saved name, ISBN and
                                // zipUrl always follow a completed zip.
                                BookManage.getInstance().saveCustomBook(ui.getCustomBook());
                                ui.finish();
                            }
                        });

                    }
                }
            }).start();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bookname_back:
                ui.startActivityForResult(new Intent(ui, MipcaActivityCapture.class), 100);
                break;
            case R.id.bt_bookname_save:
                onSave();
                break;
            case R.id.tv_get_name:
                getBooknameByIsbn();
                break;
        }

    }

    /**
     * Accepts only 13-character strings that start with 977, 978 or 979. For example,
     * 9787020002207 passes, while a 10-digit ISBN or 978123 gets the format toast. The characters
     * are not checked to be digits.
     */
    private void getBooknameByIsbn() {
        String isbn=et_isbn.getText().toString().trim();
        if (TextUtils.isEmpty(isbn)){
            Toast.makeText(ui,"请输入ISBN码",Toast.LENGTH_SHORT).show();
        }else if ((isbn.startsWith("977")||isbn.startsWith("978")||isbn.startsWith("979"))&&isbn.length()==13) {
            // Sent as a url-encoded form with the single field isbn.
            HashMap<String,String> params=new HashMap<String, String>();
            params.put("isbn",isbn);
            //设置formBody表单，这里传递参数
            postRequest_isbn.setHttpBody(new UrlEncodedFormBody(params));
            // 执行异步请求。
            BookManage.getInstance().mLiteHttp.executeAsync(postRequest_isbn);
        }else  {
            Toast.makeText(ui,"请输入正确的ISBN码",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Expects JSON like {"error":"0","data":{"title":...}}. org.json getString turns a numeric
     * error of 0 into "0", so it matches too. A missing field or bad JSON throws, and the catch
     * below shows the retry toast.
     */
    private void parseBookTitle(String result) {
        try {
            Log.i("vreader","result--json=="+result);
            JSONObject jb=new JSONObject(result);
            if (jb.getString("error").equals("0")){
                JSONObject  jb2=jb.getJSONObject("data");
                String title=jb2.getString("title");
                et_bookname.setText(title);
                // The ISBN is saved on the CustomBook only after a successful lookup, so the
                // manifest and upload carry the looked-up code.
                ui.getCustomBook().ISBN=et_isbn.getText().toString().trim();
                ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ui,"获取信息成功",Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ui,"找不到内容,请手动输入",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ui,"获取信息失败,请重试",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
