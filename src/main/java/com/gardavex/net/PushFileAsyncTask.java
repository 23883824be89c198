/*
 * Sends a push message for the given params to one target device in the background, through
 * ServerHelper.PushFileMessage with the stored user id. The boolean answer comes back as a string.
 * onPostExecute then reports UPLOAD_SUCCESS or UPLOAD_FAIL as an ordinal to the callback under
 * this task's id, and clears the file selection only on success.
 */
package com.gardavex.net;

import android.content.Context;
import android.os.AsyncTask;

import com.gardavex.BXFileManager;
import com.gardavex.PushApplication;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.push.ServerHelper;
import com.gardavex.task.IMDTaskCallBack;
import com.gardavex.utils.L;
import com.gardavex.utils.SPUtils;

public class PushFileAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;

    private int targetDeviceId = -1;


    private IMDTaskCallBack mMDTaskCallBack;
    private long id;

    public PushFileAsyncTask(Context context, int targetDeviceId, IMDTaskCallBack mCallBack, long id){
        this.context = context;
        this.targetDeviceId = targetDeviceId;
        mMDTaskCallBack = mCallBack;
        this.id = id;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        SPUtils sp = PushApplication.getInstance().getSpUtil();
        // -1 means the caller chose no device, so the target stored in SPUtils is used.
        if(targetDeviceId==-1){
            targetDeviceId=sp.getToDeviceId();
        }
        Boolean result = ServerHelper.PushFileMessage(sp.getUserId(), targetDeviceId, params);

        // Boolean.toString gives "true" or "false", which onPostExecute compares with "true".
        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {


        if(mMDTaskCallBack!=null){
            try {
                // The status goes to the callback as the enum ordinal, so the receiver must map
                // the int back through MsgFileStatus order.
                if (result.equals("true")) {
                    mMDTaskCallBack.updateStatus(id, MsgFileStatus.UPLOAD_SUCCESS.ordinal());
                } else {

                    mMDTaskCallBack.updateStatus(id, MsgFileStatus.UPLOAD_FAIL.ordinal());
                }
            }   catch (Exception e) {
                L.e(e);
                e.printStackTrace();
            }
        }

        // After a failed push the chosen files stay selected, so the user can send them again.
        if(result.equals("true")){
            BXFileManager.getInstance().clear();
        }
    }
}
