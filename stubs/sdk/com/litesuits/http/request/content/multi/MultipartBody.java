// Stand-in for LiteHttp's multipart/form-data body (com.litesuits.http.request.content.multi.MultipartBody).
package com.litesuits.http.request.content.multi;

import com.litesuits.http.request.content.HttpBody;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipartBody extends HttpBody {
    private final String boundary = "----LiteBoundary" + Long.toHexString(System.nanoTime());
    private final List<FilePart> parts = new ArrayList<FilePart>();

    public MultipartBody addPart(FilePart part) {
        parts.add(part);
        return this;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (FilePart part : parts) {
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + part.key + "\"; filename=\"" + part.file.getName() + "\"\r\n"
                    + "Content-Type: " + part.mimeType + "\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            InputStream in = new FileInputStream(part.file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
