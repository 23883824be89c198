/*
 * Uploads a list of local files one by one as a background MDTask. For each path, doInBackground
 * asks ServerHelper.GetServerFileInfo for an upload URL: an empty answer skips the file and
 * "error" stops the task. Otherwise it builds a multipart body and wraps it in
 * ProgressOutHttpEntity, whose ProgressListener updates curSize, downloadSize and networkSpeed and
 * publishes a percentage while uploadFile posts it. The listener gets pre before the work starts,
 * updateProcess on each progress step, error on an exception, and finish with the final success
 * flag.
 */
package com.gardavex.net;

import android.content.Context;

import com.gardavex.push.ServerHelper;
import com.gardavex.task.MDTask;
import com.gardavex.task.MDTaskListener;
import com.gardavex.utils.L;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class FileUploadAsyncTask extends MDTask {

    private static final String TAG = "MDPP_FileUploadAsyncTask";
    private String[] urls;
    private String[]  fileNames;
    private Throwable error = null;
    private boolean interrupt = false;
    private Context context;
    private MDTaskListener listener;

    private long downloadSize;
    private String curFile;
    private long curSize;
    private long downloadPercent;
    private long previousFileSize;
    private long totalSize;
    private long previousTime;
    private long totalTime;

    /**
     * urls starts with one empty slot per file; doInBackground fills each slot when it reaches
     * that file.
     */
    public FileUploadAsyncTask(Context context, String[] fileNames, MDTaskListener listener, long id){
        this.urls = new String[fileNames.length];
        this.fileNames = fileNames;
        this.listener = listener;
        this.id=id;
    }

    @Override
    public String[] getUrl() {
        return this.urls;
    }

    @Override
    public String[] getFileNames() {
        return fileNames;
    }

    @Override
    public boolean isInterrupt() {
        return interrupt;
    }

    @Override
    public MDTaskListener getListener() {
        return listener;
    }

    @Override
    public String getCurFile() {
        return curFile;
    }

    @Override
    public long getCurSize() {
        return curSize;
    }

    /**
     * Unlike the download task, the upload always signals pre on the main thread before any
     * background work.
     */
    @Override
    protected void onPreExecute() {
        if(listener!=null){
            listener.pre(this);
        }
    }

    /**
     * Returns "ok", "error", "interrupt", or the failure text from uploadFile. Cancellation is
     * checked before the URL lookup, before the body is built, before the post and after it.
     */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        downloadSize = 0;
        try{
            success = true;
            previousTime = System.currentTimeMillis();
            for(int i = 0; i < fileNames.length;i++) {

                if (interrupt) {
                    success = false;
                    return "interrupt";
                }
                urls[i] = ServerHelper.GetServerFileInfo(fileNames[i]);
                // A skipped file leaves success unchanged, so a list where every lookup is empty
                // still ends as "ok".
                if(urls[i].isEmpty()) {
                    continue;
                } else if(urls[i].equalsIgnoreCase("error")){
                    success = false;
                    return "error";
                }

                if (interrupt) {
                    success = false;
                    return "interrupt";
                }
                MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
                // One part named "file" carries the file, in browser-compatible mode with UTF-8
                // for headers.
                entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entitys.setCharset(Charset.forName("UTF-8"));
                curFile = fileNames[i];
                File file = new File(fileNames[i]);
                entitys.addPart("file", new FileBody(file));

                HttpEntity httpEntity = entitys.build();
                // totalSize is the whole multipart length, boundaries included, so the percentage
                // counts those bytes too. For example, 250 of 1000 bytes gives 25.
                totalSize = httpEntity.getContentLength();
                ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
                    @Override
                    public void transferred(long transferedBytes, long delta) {
                        try {
                            curSize = transferedBytes;
                            downloadSize += delta;
                            // previousTime is set once per task, so for later files the elapsed
                            // time includes earlier uploads and the speed is an average. If no
                            // millisecond has passed, the long division throws and the catch keeps
                            // the previous speed.
                            totalTime = System.currentTimeMillis() - previousTime;
                            networkSpeed = curSize * 1000 / totalTime;
                        } catch (Exception e) {
                            L.e(e);
                            e.printStackTrace();
                        }
                        int value = (int) (transferedBytes * 100 / totalSize);
                        publishProgress(value);
                    }
                });


                if (interrupt) {
                    success = false;
                    return "interrupt";
                }

                result = uploadFile(urls[i], progressHttpEntity);
                L.d("FileUploadAsyncTask", "curFile=" + curFile + "__uploadFile result=" + result);
                if (interrupt) {
                    success = false;
                    return "interrupt";
                }

                if (!("ok").equals(result)) {
                    success = false;
                    return result;
                }
            }
            // Reaching the end of the loop means no early return fired; the task returns "ok" when
            // success is still true and "error" otherwise.
            return success ? "ok" : "error";
        } catch (Exception e){
            // After the error callback the task still returns "error", so onPostExecute also calls
            // finish with false.
            success = false;
            L.e(e);
            e.printStackTrace();
            if(listener!=null){
                listener.error(this,e);
            }
            result = "error";
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if(listener!=null){
            // Holds the listener's monitor, so this call cannot overlap any other block that
            // synchronizes on the same listener object.
            synchronized (listener) {
                listener.updateProcess(this);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // success is worked out again from the result string, so only an exact "ok" counts as
        // success.
        if (result.equals("ok")) {
            success = true;
        } else {
            success = false;
        }
        if(listener!=null){
            listener.finish(this, success);
        }

    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        interrupt = true;
    }

    /**
     * Uses a new client for each call, with HTTP/1.1 and a 5000 ms connection timeout. Only status
     * 200 gives "ok". Any other status or any exception gives the same failure text, and the
     * connection manager is shut down in finally on every path.
     */
    public static String uploadFile(String url, ProgressOutHttpEntity entity) {

        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);//设置连接超时
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entity);
        try{
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                return "ok";
            } else {
                return "文件上传失败";
            }

        } catch(ClientProtocolException e1) {
            L.e(e1);
            e1.printStackTrace();
        }catch(ConnectTimeoutException e2) {
            //连接超时
            L.e(e2);
            e2.printStackTrace();
        }catch (Exception e) {
            L.e(e);
            e.printStackTrace();
        }finally {
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }

        }
        return "文件上传失败";
    }
}
