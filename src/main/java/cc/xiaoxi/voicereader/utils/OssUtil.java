package cc.xiaoxi.voicereader.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.xiaoxi.voicereader.constant.Api;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads one file to Aliyun OSS. The OSS settings come from Api.API_OSS as
 * {"error":0,"msg":"","data":{"endpoint":"..","bucket":"..","accessKeyId":"..","accessKeySecret":".."}}.
 */
public class OssUtil {
    /** Folder of the home-made book zips. */
    private static final String BOOK_FOLDER = "book/";

    private final Context context;
    private final File file;
    private final String isbn;
    /**
     * The default only logs, so the callback can be called without a null check.
     */
    private OssUtilCallBack callBack = new OssUtilCallBack();

    /**
     * isbn: the book's ISBN for a book zip, "" for anything else.
     */
    public OssUtil(Context context, File file, String isbn) {
        this.context = context;
        this.file = file;
        this.isbn = isbn;
    }

    public void addOssUtilCallBack(OssUtilCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Uploads the book zip on a new thread.
     */
    public void OssPost() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread has no handler, so the callback runs on this background thread.
                OssPostSync(BOOK_FOLDER);
            }
        }, "oss-post").start();
    }

    /**
     * Uploads into folder (e.g. "share/logo/") on the calling thread, which must not be the main
     * one; the callback has run when this returns.
     */
    public void OssPostSync(String folder) {
        // Computed before the settings are fetched, so even the failure report carries the key.
        String key = objectKey(folder);
        JSONObject settings = readSettings();
        if (settings == null) {
            // This request only carries the key to the failure callback; it is never sent.
            callBack.OssClientBackFailure(new PutObjectRequest(null, key, file.getAbsolutePath()));
            return;
        }
        String bucket = settings.optString("bucket");
        PutObjectRequest request = new PutObjectRequest(bucket, key, file.getAbsolutePath());
        // A new client for each upload, built from the settings just fetched, so changed settings
        // apply at once.
        OSSClient client = new OSSClient(context, settings.optString("endpoint"), new OSSPlainTextAKSKCredentialProvider(
                settings.optString("accessKeyId"), settings.optString("accessKeySecret")));
        try {
            // Blocks until the upload finishes or fails.
            PutObjectResult result = client.putObject(request);
            callBack.OssClientBackSuccess(result, client.presignPublicObjectURL(bucket, key));
        } catch (ClientException e) {
            LogUtils.e("OssPostSync " + key, e);
            callBack.OssClientBackFailure(request);
        } catch (ServiceException e) {
            LogUtils.e("OssPostSync " + key, e);
            callBack.OssClientBackFailure(request);
        }
    }

    // Book zips go under their ISBN; other files get a time prefix so shares never overwrite each other.
    private String objectKey(String folder) {
        if (TextUtils.isEmpty(isbn)) {
            // The key is folder + millis + "_" + file name, so repeated shares of one file get
            // distinct keys.
            return folder + System.currentTimeMillis() + "_" + file.getName();
        }
        // The same ISBN and file name overwrite the earlier upload.
        return folder + isbn + "/" + file.getName();
    }

    // The "data" object of the settings answer, or null when it could not be had.
    private static JSONObject readSettings() {
        // A blocking request on the caller's thread. The upload stops here if it fails.
        Response<String> response = BookManage.getInstance().mLiteHttp.execute(new StringRequest(Api.API_OSS));
        if (response.getException() != null) {
            LogUtils.e("OSS settings", response.getException());
            return null;
        }
        try {
            JSONObject jb = new JSONObject(response.getResult());
            // Compared as text, so both a numeric 0 and "0" pass.
            if (!"0".equals(jb.optString("error"))) {
                LogUtils.i("OSS settings refused: " + response.getResult());
                return null;
            }
            // A missing "data" object throws and ends up as null below.
            return jb.getJSONObject("data");
        } catch (Exception e) {
            LogUtils.e("OSS settings", e);
            return null;
        }
    }

    /**
     * Result of an upload; by default it is only logged. Called on the uploading thread.
     */
    public static class OssUtilCallBack {

        public void OssClientBackSuccess(PutObjectResult result, String ossResultUrl) {
            LogUtils.i("OSS uploaded: " + ossResultUrl);
        }

        public void OssClientBackFailure(PutObjectRequest request) {
            LogUtils.i("OSS upload failed: " + request.getObjectKey());
        }
    }
}
