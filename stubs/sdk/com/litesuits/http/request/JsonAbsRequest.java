// Stand-in for LiteHttp's JSON request (com.litesuits.http.request.JsonAbsRequest). Callers write
// new JsonAbsRequest<T>(url) {}; T is read from that anonymous subclass.
package com.litesuits.http.request;

import com.litesuits.http.LiteHttp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonAbsRequest<T> extends AbstractRequest<T> {
    public JsonAbsRequest(String url) {
        super(url);
    }

    @Override
    public T toResult(OutputStream out, LiteHttp liteHttp) throws Exception {
        Type type = getClass().getGenericSuperclass();
        type = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        String json = ((ByteArrayOutputStream) out).toString("UTF-8");
        return liteHttp.getConfig().getJsonConvertor().toObject(json, type);
    }
}
