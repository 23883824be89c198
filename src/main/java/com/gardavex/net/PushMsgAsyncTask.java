package com.gardavex.net;

import android.content.Context;
import android.os.AsyncTask;

import com.gardavex.PushApplication;
import com.gardavex.R;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.data.StatisticAction;
import com.gardavex.manager.MsgViewHelper;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.SPUtils;

public class PushMsgAsyncTask extends AsyncTask<String, Void, String> {
	private Context context;
	private long id;
	private long taskId;
	private String sendInfo;

	private int targetDeviceId;
	private String targetDeviceName;

	public PushMsgAsyncTask(Context context,long id) {
		this.context = context;
		this.id = id;

	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {

		String title = params[0];
		String content = params[1];

		taskId= System.currentTimeMillis();
		
		SPUtils sp = PushApplication.getInstance().getSpUtil();

		if (sp.showHelp()) {
			sp.setShowHelp(false);
		}

		targetDeviceId = sp.getToDeviceId();
		targetDeviceName = sp.getToDeviceName();
		int targetDeviceType = sp.getToDeviceType();

		sendInfo = content;
		
		
		if(this.id==-1){
		MsgViewHelper.getInstance().insertText(taskId, sendInfo,
				targetDeviceName, targetDeviceId, targetDeviceType,
				MsgFileStatus.UPLOAD_TEXTING, -1L);
		}else{
			taskId=this.id;
			MsgViewHelper.getInstance().updateMsgStatus(taskId, MsgFileStatus.UPLOAD_TEXTING);
		}
		
		boolean result = ServerHelper.PushMessage(sp.getUserId(), targetDeviceId, title, content);
		
		return (result) ? "true" : "false";
	}

	@Override
	protected void onPostExecute(String result) {

		MsgFileStatus status=MsgFileStatus.UPLOAD_TEXTSUCCESS;
		
		String info=context.getString(R.string.statistic_success);
		
		if (result == "true") {
			status=MsgFileStatus.UPLOAD_TEXTSUCCESS;
		
		} else {
		status=MsgFileStatus.UPLOAD_TEXTFAIL;
		info=context.getString(R.string.statistic_fail);
		}
		NdAnalyticsHelper.onEvent(context, StatisticAction.PushText.value(), context.getString(R.string.statistic_pushtext)+info);
		
		MsgViewHelper.getInstance().updateMsgStatus(taskId, status);
	}

}
