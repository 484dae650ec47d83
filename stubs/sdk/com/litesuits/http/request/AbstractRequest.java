// Stand-in for LiteHttp's request base (com.litesuits.http.request.AbstractRequest). The setters
// return the caller's own request type.
package com.litesuits.http.request;

import com.litesuits.http.LiteHttp;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractRequest<T> {
    private final String url;
    private HttpMethods method = HttpMethods.Get;
    private HttpListener<T> httpListener;
    private HttpBody httpBody;
    private volatile boolean cancelled;

    public AbstractRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setMethod(HttpMethods method) {
        this.method = method;
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setHttpListener(HttpListener<T> httpListener) {
        this.httpListener = httpListener;
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setHttpBody(HttpBody httpBody) {
        this.httpBody = httpBody;
        return (S) this;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethods getMethod() {
        return method;
    }

    public HttpListener<T> getHttpListener() {
        return httpListener;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }

    /** Stops the request; a running one ends with a failure. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Where LiteHttp writes the response body; memory unless the request says otherwise. */
    public OutputStream openOutput() throws IOException {
        return new ByteArrayOutputStream();
    }

    /** Turns the written (and closed) body into the result. */
    public abstract T toResult(OutputStream out, LiteHttp liteHttp) throws Exception;

    /** Drops what a failed request wrote. */
    public void discard() {
    }
}
