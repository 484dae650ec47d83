// Stand-in for the Alibaba OSS Android SDK client: puts a file to http://<bucket>.<endpoint host>/<objectKey>
// over HttpURLConnection (so the JVM proxy settings apply). Requests are not signed.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OSSClient {
    private final String scheme;
    private final String host;

    // endpoint: "oss-cn-shenzhen.aliyuncs.com" or with "http://" / "https://" in front.
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        // The context and the credential provider are both ignored here, while the SDK's own
        // client keeps the provider and signs each request with its keys.
        String e = endpoint.trim();
        int i = e.indexOf("://");
        scheme = i < 0 ? "http" : e.substring(0, i);
        e = i < 0 ? e : e.substring(i + 3);
        host = e.endsWith("/") ? e.substring(0, e.length() - 1) : e;
    }

    // the object's public address
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        return scheme + "://" + bucketName + "." + host + "/" + objectKey;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        File file = new File(request.getUploadFilePath());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(presignPublicObjectURL(request.getBucketName(), request.getObjectKey())).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new ServiceException(code, conn.getResponseMessage());
            }
            return new PutObjectResult(code, conn.getHeaderField("ETag"));
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
