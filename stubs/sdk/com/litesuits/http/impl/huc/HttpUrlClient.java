// Stand-in for LiteHttp's HttpURLConnection client (com.litesuits.http.impl.huc.HttpUrlClient).
package com.litesuits.http.impl.huc;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class HttpUrlClient {

    /** Opens the connection and sends the body; the JVM proxy settings apply. */
    public HttpURLConnection connect(AbstractRequest<?> request, HttpConfig config) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(request.getUrl())).openConnection();
        conn.setConnectTimeout(config.getConnectTimeout());
        conn.setReadTimeout(config.getSocketTimeout());
        if (config.getUserAgent() != null) {
            conn.setRequestProperty("User-Agent", config.getUserAgent());
        }
        conn.setRequestMethod(request.getMethod().name().toUpperCase(Locale.US));
        HttpBody body = request.getHttpBody();
        if (request.getMethod() == HttpMethods.Post && body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", body.getContentType());
            OutputStream out = conn.getOutputStream();
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    /** Callers write values into the URL as they are: percent-encode spaces and non-ASCII. */
    private static String encodeUrl(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ' && c < 0x7f) {
                sb.append(c);
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                    sb.append(String.format("%%%02X", b & 0xff));
                }
                i = end - 1;
            }
        }
        return sb.toString();
    }
}
