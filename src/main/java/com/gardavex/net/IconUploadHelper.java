package com.gardavex.net;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Uploads an app icon file to the URL the server gave for it, the way files are uploaded.
 */
public class IconUploadHelper {

    private static IconUploadHelper mIconUploadHelper;

    public static IconUploadHelper getInstance() {
        if (mIconUploadHelper == null) {
            mIconUploadHelper = new IconUploadHelper();
        }
        return mIconUploadHelper;
    }

    /**
     * Returns 1 on HTTP 200, 0 otherwise.
     */
    public int upload(String url, String path) {
        MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
        entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entitys.setCharset(Charset.forName("UTF-8"));
        entitys.addPart("file", new FileBody(new File(path)));
        ProgressOutHttpEntity entity = new ProgressOutHttpEntity(entitys.build(), new ProgressListener() {
            @Override
            public void transferred(long num, long delta) {
            }
        });
        return "ok".equals(FileUploadAsyncTask.uploadFile(url, entity)) ? 1 : 0;
    }
}
