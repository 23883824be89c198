/*
 * Handles one incoming message as a background MDTask: it turns the message info into MsgData,
 * then either records a text, leaves the files pending, or downloads each file into
 * Constants.DOWNLOAD_PATH. doInBackground calls getFileInfo to fill parallel arrays (fileNames,
 * urls, fileSizes, md5s, localPaths) and inherited fields such as msgType and contextMsg. It then
 * calls download once per file, which updates curSize and networkSpeed and publishes a percentage.
 * onProgressUpdate and onPostExecute pass those state changes to the MDTaskListener, which reads
 * the task through its getters. Cancelling sets interrupt, which the file loop checks between
 * files.
 */
package com.gardavex.net;

import android.content.Context;

import com.gardavex.PushApplication;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileInfo;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.push.ServerHelper;
import com.gardavex.task.MDTask;
import com.gardavex.task.MDTaskListener;
import com.gardavex.utils.Constants;
import com.gardavex.utils.FileUtils;
import com.gardavex.utils.L;
import com.gardavex.utils.MediaUtil;
import com.gardavex.utils.NotificationHelper;
import com.gardavex.utils.SPUtils;
import com.gardavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class FileDownLoadAsyncTask extends MDTask {

    private static final String TAG = "MDPP_FileDownLoadAsyncTask";


    private String[] urls;
    private String[] fileNames;

    private Throwable error = null;
    private boolean interrupt = false;
    private Context context;
    private MDTaskListener listener;
    private String mInfo;
    private boolean mDownloadAgain;
    private int mMessageId;

    private long downloadSize;
    private String curFile;
    private long curSize;
    private long downloadPercent;
    private long previousFileSize;
    private long totalSize;
    private long previousTime;
    private long totalTime;
    int downLoadFileSize;
    int fileSize;



    /**
     * A messageId of -1 means info is used as given. Any other value makes doInBackground replace
     * info with the server's copy of that message. downloadAgain skips the already-exists check
     * and forces an immediate download.
     */
    public FileDownLoadAsyncTask(Context context, String info,
                                 MDTaskListener taskListener,
                                 boolean downloadAgain, long id, int messageId) {
        this.context = context;
        mInfo = info;
        listener = taskListener;
        mDownloadAgain = downloadAgain;
        this.id = id;
        mMessageId = messageId;
    }

    @Override
    public String[] getUrl() {
        return urls;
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

    @Override
    protected void onPreExecute() {
    }

    /**
     * Returns "" when the message has nothing to display or an exception is caught, "ex" for an
     * existing message or failed file setup, "interrupt" on cancel, "ok" on success, or download's
     * own failure string.
     */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        try {
            SPUtils util = PushApplication.getInstance().getSpUtil();
            // The server's "result" object is wrapped under "custom_content" before it is stored
            // back in mInfo, which getMsgData then parses the same way as a locally supplied
            // string.
            if (mMessageId != -1) {
                mInfo = ServerHelper.GetMessageInfo(util.getSessionId(), mMessageId);
                JSONObject infoJsonObject = new JSONObject(mInfo).getJSONObject("result");
                JSONObject infoJson = new JSONObject();
                infoJson.put("custom_content", infoJsonObject);
                mInfo = infoJson.toString();
            }
            MsgData msgData = MsgDataManager.getInstance().getMsgData(mInfo);

            if (!msgData.isHasDisPlayContent()) {
                return result;
            }
            // mHasExists also mutes progress callbacks in onProgressUpdate for this task.
            if (!mDownloadAgain && MsgDataManager.getInstance().exists(msgData)) {
                mHasExists = true;
                return "ex";
            }

            sendate = msgData.getSendDate();
            if (mDownloadAgain) {
                listener.pre(this);
            }

            // Files are deferred when receiving is Wi-Fi only and Wi-Fi is inactive, or when
            // auto-download is off. For example, Wi-Fi-only on, mobile data in use and
            // auto-download on gives needPre true. A repeat download ignores both settings.
            needPre = false;
            if ((PushApplication.getInstance().getSpUtil().getOnlyWifi_receive()
                    && !Utils.isWiFiActive(context))
                    || !util.isAutoDownload()) {
                needPre = true;
            }
            if (mDownloadAgain) {
                needPre = false;
            }

            // A failed setup is reported to the listener as an error. It then returns "ex", and
            // onPostExecute still calls finish.
            if (getFileInfo(msgData, needPre) != "ok") {
                if (listener != null) {
                    listener.error(this, error);
                }
                return "ex";
            }
            //文字消息
            if (msgType == 1) {
                // a text is recorded at once; only files wait for their download
                needPre = false;
                result = "ok";
            } else if (interrupt) {
                return "interrupt";
            } else {

                if (listener != null) {
                    listener.pre(this);
                }
                // When files are deferred, nothing is fetched here. getFileInfo has already marked
                // the message DOWNLOAD_PRE, and only a notification is shown.
                if (!needPre) {
                    for (int i = 0; i < urls.length; i++) {
                        // curFile holds the local target path, not the remote name, while that
                        // file is downloading.
                        curFile = localPaths[i];
                        result = download(urls[i], localPaths[i]);

                        // Cancellation is seen only after download returns, so the file in
                        // progress runs to completion or failure first.
                        if (interrupt) {
                            success = false;
                            return "interrupt";
                        }
                        if (!("ok").equals(result)) {
                            success = false;
                            return result;
                        }
                    }
                    // success becomes true only after every file returns "ok"; onPostExecute
                    // passes this flag to the listener.
                    success = true;
                    // Repeat downloads finish without the completion notification.
                    if (!mDownloadAgain) {
                        NotificationHelper.notification(context, "通知", "下载完成");
                    }
                    return result;
                } else {
                    NotificationHelper.notification(context, "通知", "收到一个文件消息");
                    result = "ok";
                }
            }
        } catch (Exception e) {
            L.e(e);
            e.printStackTrace();
            if (listener != null) {
                listener.error(this, e);
            }
        }
        return result;
    }

    /**
     * Returns "ok" or "ex". The arrays are sized to the message's file list and filled index by
     * index. The first text item returns at once with msgType 1, so urls and localPaths are not
     * set for a text.
     */
    private String getFileInfo(MsgData msgData, boolean needPre) {
        if (msgData != null) {
            List<MsgFileInfo> list = msgData.getFileList();
            int size = list.size();
            setDeviceId(msgData.getDevice().getDeviceId());
            setDeviceName(msgData.getDevice().getDeviceName());
            deviceType = msgData.getDevice().getDeviceType();
            fileNames = new String[size];
            urls = new String[size];
            fileSizes = new long[size];
            md5s=new String[size];
            for (int i = 0; i < size; i++) {
                //如果文字消息则不走下载
                if (list.get(i).getMessageType() == 1) {
                    msgType = 1;

                    contextMsg = list.get(i).getContent();
                    NotificationHelper.notification(context, "通知", "收到一条文本");
                    return "ok";
                }
                fileNames[i] = list.get(i).getFileName();
                //是否走外网
                if (msgData.isWan()) {
                    urls[i] = list.get(i).getContent();
                } else if (!needPre) {
                    urls[i] = ServerHelper.GetServerFileUrl(list.get(i).getContent());
                }
                fileSizes[i] = list.get(i).getFileSize();
                // md5s receives the same content string as the URL source.
                md5s[i]= list.get(i).getContent();
            }
            msgType = 2;
            String path = Constants.DOWNLOAD_PATH;
            // Each name must resolve inside the download directory; a name such as "../x"
            // canonicalizes outside it and makes the whole message fail with "ex". Otherwise the
            // local path is whatever FileUtils.getUniquePath returns for directory plus name.
            localPaths = new String[fileNames.length];
            if (FileUtils.createDirectory(path)) {
                for (int i = 0; i < fileNames.length; i++) {
                    if (!isInsideDirectory(path, path + fileNames[i])) {
                        L.e(TAG, "file name outside download directory: " + fileNames[i]);
                        return "ex";
                    }
                    localPaths[i] = FileUtils.getUniquePath(path + fileNames[i]);
                }

                if (needPre) {
                    msgData.setStatus(MsgFileStatus.DOWNLOAD_PRE);
                }else{
                    NotificationHelper.notification(context, "通知", "开始下载文件");
                }
                return "ok";
            }
            L.e(TAG, "createDirectory error");
            return "ex";
        }
        L.e(TAG, "msgData is null");
        return "ex";
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling such as "/dl2/f" from matching the base "/dl". An IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(String dir, String target) {
        try {
            String base = new File(dir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(target).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns "ok", "closeex" when closing or the media insert fails, or "ex" for any other
     * failure, including a server that sends no content length.
     */
    private String download(String url, String targFileName) {
        String ret = "ex";
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            fileSize = conn.getContentLength();
            if (fileSize < 0) {
                throw new RuntimeException("unknown file size");
            }

            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            fos = new FileOutputStream(targFileName);
            byte[] buf = new byte[1024];

            int numread;
            downLoadFileSize = 0;
            while (true) {
                long time = System.currentTimeMillis();
                numread = is.read(buf);
                if (numread == -1) {
                    break;
                }

                fos.write(buf, 0, numread);
                downLoadFileSize += numread;
                curSize = downLoadFileSize;
                // For example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50 percent.
                int result = downLoadFileSize * 100 / fileSize;
                // Speed is measured per read, not averaged: 1024 bytes in 2 ms gives 1024 * 1000 /
                // 2 = 512000 bytes per second. A read under 1 ms counts as 1 ms to avoid dividing
                // by zero.
                long currtime = System.currentTimeMillis() - time;
                if (currtime == 0) {
                    currtime = 1;
                }
                networkSpeed = numread * 1000 / currtime;
                publishProgress(result);
            }
            try {
                is.close();
                fos.close();
                // The file is handed to MediaUtil only after both streams are closed.
                MediaUtil.insertMediaDb(context, targFileName);
                ret = "ok";
            } catch (Exception ex) {
                L.e(ex);
                ex.printStackTrace();
                ret = "closeex";
            }
        } catch (Exception e) {
            L.e(e);
            // A failed download closes its streams and leaves no partial file behind.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                    // The delete runs only when the output file was opened, so a failure before
                    // that leaves nothing to remove.
                    new File(targFileName).delete();
                }
            } catch (IOException ex) {
                L.e(ex);
            }
        }
        return ret;
    }

    /**
     * The progress value is ignored; the listener reads current state through getCurFile,
     * getCurSize and the other getters.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (!mHasExists) {
            if (listener != null) {
                listener.updateProcess(this);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.finish(this, success);
        }
    }

    /**
     * Only sets the flag that doInBackground polls; it does not stop a read already in progress.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        interrupt = true;
    }

    /**
     * Reads the whole stream into a buffer that starts at contentLength bytes, or 4096 when the
     * length is negative. It closes the stream even on failure and returns null for a null stream.
     */
    public byte[] toByteArray(final InputStream instream, int contentLength) throws IOException {
        if (instream == null) {
            return null;
        } else {
            byte[] bytes;
            try {
                int i = contentLength < 0 ? 4096 : contentLength;
                ByteArrayBuffer buffer = new ByteArrayBuffer(i);
                byte[] tmp = new byte[4096];

                int l;
                while((l = instream.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }

                bytes = buffer.toByteArray();
            } finally {
                instream.close();
            }

            return bytes;
        }
    }

}
