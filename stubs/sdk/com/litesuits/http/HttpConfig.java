// Stand-in for LiteHttp's configuration and builder (LiteHttp.build(ctx)...create(), getConfig()).
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;

public class HttpConfig {
    private final Context context;
    private HttpUrlClient httpClient = new HttpUrlClient();
    private GsonImpl jsonConvertor = new GsonImpl();
    private boolean debugged;
    private String userAgent;
    private int socketTimeout = 20000;
    private int connectTimeout = 20000;

    HttpConfig(Context context) {
        this.context = context;
    }

    public HttpConfig setHttpClient(HttpUrlClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public HttpConfig setJsonConvertor(GsonImpl jsonConvertor) {
        this.jsonConvertor = jsonConvertor;
        return this;
    }

    public HttpConfig setDebugged(boolean debugged) {
        this.debugged = debugged;
        return this;
    }

    /** Accepted; the stand-in keeps no statistics. */
    public HttpConfig setDoStatistics(boolean doStatistics) {
        return this;
    }

    /** Accepted; the stand-in does not probe the network before a request. */
    public HttpConfig setDetectNetwork(boolean detectNetwork) {
        return this;
    }

    public HttpConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public HttpConfig setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public LiteHttp create() {
        return new LiteHttp(this);
    }

    public Context getContext() {
        return context;
    }

    public HttpUrlClient getHttpClient() {
        return httpClient;
    }

    public GsonImpl getJsonConvertor() {
        return jsonConvertor;
    }

    public boolean isDebugged() {
        return debugged;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
