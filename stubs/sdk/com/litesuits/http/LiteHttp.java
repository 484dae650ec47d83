// Stand-in for the LiteHttp client (com.litesuits.http.LiteHttp): runs requests over HttpURLConnection,
// asynchronously on a small pool, and calls the listener on the main thread when it asks for it.
package com.litesuits.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LiteHttp {
    private static final String TAG = "LiteHttp";
    private final HttpConfig config;
    private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "lite-http");
            t.setDaemon(true);
            return t;
        }
    });

    LiteHttp(HttpConfig config) {
        this.config = config;
    }

    public static HttpConfig build(Context context) {
        return new HttpConfig(context);
    }

    public HttpConfig getConfig() {
        return config;
    }

    public <T> void executeAsync(final AbstractRequest<T> request) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    /** Runs the request on the calling thread; the listener is called as it asks. */
    public <T> Response<T> execute(final AbstractRequest<T> request) {
        final HttpListener<T> listener = request.getHttpListener();
        final Response<T> response = new Response<T>(request);
        long start = System.currentTimeMillis();
        if (listener != null) {
            deliver(listener, new Runnable() {
                @Override
                public void run() {
                    listener.onStart(request);
                }
            });
        }
        HttpURLConnection conn = null;
        try {
            if (request.isCancelled()) {
                throw new HttpException("request cancelled", null);
            }
            conn = config.getHttpClient().connect(request, config);
            int code = conn.getResponseCode();
            response.setHttpStatus(code);
            if (code < 200 || code >= 300) {
                throw new HttpException("http status " + code, null);
            }
            response.setConnectSuccess(true);
            final long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = request.openOutput();
            try {
                byte[] buf = new byte[8192];
                long len = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (request.isCancelled()) {
                        throw new HttpException("request cancelled", null);
                    }
                    out.write(buf, 0, n);
                    len += n;
                    if (listener != null && listener.isReadingNotify()) {
                        final long read = len;
                        deliver(listener, new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoading(request, total, read);
                            }
                        });
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            response.setResult(request.toResult(out, this));
        } catch (Exception e) {
            request.discard();
            response.setException(e instanceof HttpException ? (HttpException) e : new HttpException(e.toString(), e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        response.setUseTime(System.currentTimeMillis() - start);
        if (config.isDebugged()) {
            Log.i(TAG, response.toString());
        }
        if (listener != null) {
            deliver(listener, new Runnable() {
                @Override
                public void run() {
                    if (response.getException() == null) {
                        listener.onSuccess(response.getResult(), response);
                    } else {
                        listener.onFailure(response.getException(), response);
                    }
                    listener.onEnd(response);
                }
            });
        }
        return response;
    }

    private void deliver(HttpListener<?> listener, Runnable r) {
        if (listener.isRunOnUiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }
}
