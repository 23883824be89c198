package com.gardavex.net;

import com.gardavex.utils.L;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Uploads an app icon file to the URL the server gave for it.
 */
public class IconUploadHelper {

    private static final String TAG = "MDPP_IconUploadHelper";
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

        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entitys.build());
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            L.d(TAG, "upload " + path + " status=" + statusCode);
            return statusCode == HttpStatus.SC_OK ? 1 : 0;
        } catch (Exception e) {
            L.e(e);
            return 0;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
