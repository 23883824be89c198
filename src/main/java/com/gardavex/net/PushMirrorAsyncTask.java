package com.gardavex.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.gardavex.PushApplication;
import com.gardavex.R;
import com.gardavex.data.Device;
import com.gardavex.data.DeviceType;
import com.gardavex.data.StatisticAction;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.L;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.SPUtils;
import com.gardavex.utils.TelephoneUtil;

import java.util.ArrayList;

public class PushMirrorAsyncTask extends AsyncTask<String, Void, String> {
	private Context context;

	public PushMirrorAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {

		String title = params[0];
		String content = params[1];
		String packname = params[2];
		String phone = params[3];
		int type = Integer.valueOf(params[4]);
		long serno = Long.valueOf(params[5]);
		String name="";
		String display_name="";

		if (type == 0) {
			PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
			try {
				PackageInfo pkg_info = pm.getPackageInfo(packname, 0);
				display_name = pm.getApplicationLabel(pkg_info.applicationInfo).toString();
			} catch (Exception e) {
				L.e(e);
				e.printStackTrace();
			}
		} else {
			name = TelephoneUtil.queryNameByNum(phone, context);
			if (name == null) {
				name = "";
			}
			if (packname.equals("com.android.phone")) {
				display_name = context.getString(R.string.phone);
			} else if (packname.equals("com.android.sms")) {
				display_name = context.getString(R.string.sms);
			}
		}

		SPUtils sp = PushApplication.getInstance().getSpUtil();
		
		ArrayList<Device> devices = ServerHelper.GetDevices(sp.getUserId());
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (!devices.get(i).getDeviceType().equals(DeviceType.PC)||devices.get(i).getDeviceId()==sp.getDeviceId()) {
				devices.remove(i);
			}
		}
		
		boolean result = ServerHelper.PushMirrorMessage(context, sp.getUserId(), devices, title, content, packname, display_name, name, phone, type, serno);
		L.d("PushMirrorAsyncTask", "sendmesage result:" + result);
	
		
		NdAnalyticsHelper.init(context);
		NdAnalyticsHelper.onEvent(context, StatisticAction.PushMirror.value(), context.getString(R.string.statistic_pushmirror));
		return (result) ? "true" : "false";
	}

	@Override
	protected void onPostExecute(String result) {

	}

	public interface PushMirrorAsyncTaskLister {
		public void finish();
	}

	PushMirrorAsyncTaskLister mPushMirrorAsyncTaskLister;

	public void setOnPushMirrorAsyncTaskLister(PushMirrorAsyncTaskLister o) {
		mPushMirrorAsyncTaskLister = o;
	}
}
