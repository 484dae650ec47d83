// Stand-in for LiteHttp's response (com.litesuits.http.response.Response).
package com.litesuits.http.response;

import android.util.Log;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;

public class Response<T> {
    private final AbstractRequest<T> request;
    private boolean connectSuccess;
    private int httpStatus;
    private T result;
    private HttpException exception;
    private long useTime;

    public Response(AbstractRequest<T> request) {
        this.request = request;
    }

    /** True when the server answered with a 2xx status. */
    public boolean isConnectSuccess() {
        return connectSuccess;
    }

    public T getResult() {
        return result;
    }

    public HttpException getException() {
        return exception;
    }

    public void printInfo() {
        Log.i("LiteHttp", toString());
    }

    public void setConnectSuccess(boolean connectSuccess) {
        this.connectSuccess = connectSuccess;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setException(HttpException exception) {
        this.exception = exception;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    @Override
    public String toString() {
        return request.getMethod() + " " + request.getUrl() + " -> status " + httpStatus + " in " + useTime
                + " ms, " + (exception != null ? "failure: " + exception.getMessage() : "result: " + result);
    }
}
