// Stand-in for LiteHttp's request listener (com.litesuits.http.listener.HttpListener).
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

public class HttpListener<T> {
    private final boolean runOnUiThread;
    private final boolean readingNotify;

    public HttpListener() {
        this(true, false, false);
    }

    /** Upload progress is not reported by the stand-in; uploadingNotify is accepted only. */
    public HttpListener(boolean runOnUiThread, boolean readingNotify, boolean uploadingNotify) {
        this.runOnUiThread = runOnUiThread;
        this.readingNotify = readingNotify;
    }

    public boolean isRunOnUiThread() {
        return runOnUiThread;
    }

    public boolean isReadingNotify() {
        return readingNotify;
    }

    public void onStart(AbstractRequest<T> request) {
    }

    public void onSuccess(T data, Response<T> response) {
    }

    public void onFailure(HttpException e, Response<T> response) {
    }

    /** Called after onSuccess and after onFailure. */
    public void onEnd(Response<T> response) {
    }

    public void onLoading(AbstractRequest<T> request, long total, long len) {
    }

    public void onUploading(AbstractRequest<T> request, long total, long len) {
    }
}
