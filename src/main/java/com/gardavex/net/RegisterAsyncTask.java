package com.gardavex.net;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.gardavex.LoginActivity;
import com.gardavex.MsgActivity;
import com.gardavex.PushApplication;
import com.gardavex.data.StatisticAction;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.SPUtils;

public class RegisterAsyncTask extends AsyncTask<String, Void, String> {
	private Context context;
	private boolean isShare;

	public RegisterAsyncTask(Context context, boolean isShare) {
		this.context = context;
		this.isShare = isShare;
	}

	@Override
	protected void onPreExecute() {
	
	}

	@Override
	protected String doInBackground(String... params) {

		String deviceName = params[0];
		Boolean result=ServerHelper.RegisterAndAuthorize(deviceName);
		NdAnalyticsHelper.onEvent(context, StatisticAction.Login.value(), (result)?"登陆成功":"登陆失败");
		
		return (result) ? "true" : "false";
	}

	@Override
	protected void onPostExecute(String result) {
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		LoginActivity activity=(LoginActivity)context;
		if (result == "true") {
			sp.setLogined(true);

			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), MsgActivity.class);
			if (isShare) {
				intent.putExtra("isShare", true);
				intent.putExtra("msgid", -1);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
			activity.setLogining(false, "登录成功");
			activity.finish();
		} else {
			sp.setLogined(false);
			activity.setLogining(false, "登录失败");
		}
	}

}
