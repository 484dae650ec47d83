// Stand-in for LiteHttp's text request (com.litesuits.http.request.StringRequest).
package com.litesuits.http.request;

import com.litesuits.http.LiteHttp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class StringRequest extends AbstractRequest<String> {
    public StringRequest(String url) {
        super(url);
    }

    @Override
    public String toResult(OutputStream out, LiteHttp liteHttp) throws Exception {
        return ((ByteArrayOutputStream) out).toString("UTF-8");
    }
}
