// Stand-in for LiteHttp's download request (com.litesuits.http.request.FileRequest): writes the body
// to the given path, making its folder.
package com.litesuits.http.request;

import com.litesuits.http.LiteHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileRequest extends AbstractRequest<File> {
    private final String savePath;

    public FileRequest(String url, String savePath) {
        super(url);
        this.savePath = savePath;
    }

    @Override
    public OutputStream openOutput() throws IOException {
        File file = new File(savePath);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        return new FileOutputStream(file);
    }

    @Override
    public File toResult(OutputStream out, LiteHttp liteHttp) {
        return new File(savePath);
    }

    @Override
    public void discard() {
        if (savePath != null) {
            new File(savePath).delete();
        }
    }
}
