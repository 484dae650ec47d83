// Stand-in for LiteHttp's request body base (com.litesuits.http.request.content.HttpBody).
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpBody {
    public abstract String getContentType();

    public abstract void writeTo(OutputStream out) throws IOException;
}
