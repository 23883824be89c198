/*
 * Lets the user pick a target device, either to forward a stored message or to share, depending on
 * whether the launching intent carries a "msgid" extra. The device list is copied from the
 * DeviceAdapter singleton when it exists. Otherwise it is requested from PushManager and filled in
 * when devicesHandler receives the result. Tapping a device first writes its name, type ordinal,
 * index and ID to SPUtils, and only then makes the push or resend call. The activity returns -10
 * when it is dismissed and 1 after a device was chosen.
 */
package com.gardavex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.adapter.MsgDeviceAdapter;
import com.gardavex.data.Device;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileInfo;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.manager.MDServiceManager;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.manager.PushManager;
import com.gardavex.net.PushMsgAsyncTask;
import com.gardavex.utils.L;
import com.gardavex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardActivity extends Activity{
	private ListView mDeviceList;
	/**
	 * -1 means no message was passed and puts the screen in share mode. Any other value, for
	 * example 42 from the intent, selects forward mode for the MsgData whose ID is 42.
	 */
	private long msgID = -1;
	private MsgDeviceAdapter mMsgDeviceAdapter;
	private ArrayList<Device> devices;
	private final String tag="MDPP_Forward";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forward);
		
		TextView tvForwardTitle = (TextView)findViewById(R.id.tvForwardTitle);
		tvForwardTitle
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// -10 tells the caller the screen was dismissed without choosing a device,
						// the same code the back key returns.
						setResult(-10);
						finish();
					}
				});
		
		Intent intent =getIntent();
		devices = new ArrayList<Device>();
		if(intent != null){
			// A missing extra yields the -1 default, so an intent without "msgid" still ends in
			// share mode.
			msgID= intent.getLongExtra("msgid", -1);
		}
		if(msgID!=-1)
		{
			tvForwardTitle.setText(R.string.forward);
		}
		else{
			tvForwardTitle.setText(R.string.share);
		}
		
		mDeviceList = (ListView) findViewById(R.id.forward_devicelist);
		initDeviceList();
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				L.i("ForwardActivity devicelist clicked");
				// The adapter position is mapped to a device ID, which share and forward look up
				// again in DeviceAdapter's list, so that list must contain the ID for anything to
				// be sent.
				if(msgID!=-1){
					forward(mMsgDeviceAdapter.getDeviceId(position));
				}else{
					share(mMsgDeviceAdapter.getDeviceId(position));
				}
				// The result is 1 whether or not the lookup found a device, since share and
				// forward return silently on a miss.
				setResult(1);
				finish();
				L.i("ForwardActivity finish");
			}
		});
	}
	
	/**
	 * Finds the device by a linear search on its ID. If DeviceAdapter has no instance or no device
	 * matches, nothing is stored and no push starts.
	 */
	protected void share(int toDeviceID) {
		L.i("share called");
		int position = -1;
		SPUtils util = PushApplication.getInstance().getSpUtil();
		if (DeviceAdapter.getInstance() != null) {
			List<Device> allDevices = DeviceAdapter.getInstance().devices;
			for (int j = 0; j < allDevices.size(); j++) {
				if (allDevices.get(j).getDeviceId() == toDeviceID) {
					position = j;
					break;
				}
			}

			if (position != -1) {
				Device d = allDevices.get(position);
				util.setToDeviceName(d.getDeviceName());
				// Stored as the enum ordinal, so reordering the device type constants changes what
				// saved values mean.
				util.setToDeviceType(d.getDeviceType().ordinal());
				// The index is the position in DeviceAdapter's list, not in this screen's adapter.
				util.setToDeviceIndex(position);
				util.setToDeviceId(d.getDeviceId());

				PushManager.getInstance().push(this);
			}
			return;
		}
	}

	/**
	 * Does the same device lookup and SPUtils writes as share, then resends the message whose ID
	 * equals msgID. Any exception inside is caught and only logged, so the activity still
	 * finishes.
	 */
	protected void forward(int toDeviceID) {
		try{
		L.i("forward called");
		int position = -1;
		SPUtils util = PushApplication.getInstance().getSpUtil();
		if (DeviceAdapter.getInstance() != null) {
			List<Device> allDevices = DeviceAdapter.getInstance().devices;
			for (int j = 0; j < allDevices.size(); j++) {
				if (allDevices.get(j).getDeviceId() == toDeviceID) {
					position = j;
					break;
				}
			}

			if (position != -1) {
				Device d = allDevices.get(position);
				util.setToDeviceName(d.getDeviceName());
				util.setToDeviceType(d.getDeviceType().ordinal());
				util.setToDeviceIndex(position);
				util.setToDeviceId(d.getDeviceId());

				
					ArrayList<MsgData> list = MsgDataManager.getInstance()
							.getMsgData();

					for (int i = 0; i < list.size(); i++) {
						MsgData data = list.get(i);

						if (data.getId() == msgID) {
							// Text messages are re-sent as text; others re-upload their files
							if (data.getStatus().equals(MsgFileStatus.DOWNLOAD_TEXT)
									|| data.getStatus().equals(
											MsgFileStatus.UPLOAD_TEXTFAIL)||data.getStatus().equals(MsgFileStatus.UPLOAD_TEXTING)||data.getStatus().equals(MsgFileStatus.UPLOAD_TEXTSUCCESS)) {
								// Only the first file entry's content is sent, after an empty
								// first element. For example, a text message holding "hi" is
								// pushed as {"", "hi"}.
								String[] sp = { "",
										data.getFileList().get(0).getContent()
												.toString() };
								new PushMsgAsyncTask(this,-1L).execute(sp);
							} else {
								int size = data.getFileList().size();
								String[] fileNames = new String[size];
								 // Each file's local path is collected in list order, so a message
								 // with three files yields a three-element array handed to one
								 // upload task.
								 for (int j = 0; j < size; j++) {

										fileNames[j] = data.getFileList().get(j)
												.getLocalPath();

									}
								 MDServiceManager.getInstance().addMdppTask(this, 6, "upload",fileNames);
							}
							// the send inserts its own row into this list, so stop at the match
							break;
						}
					}
				}

		}
		}catch(Exception e){
			L.e(e);
			e.printStackTrace();
		}
	}
	
	Handler devicesHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A message without an object keeps the current list, and the adapter is rebuilt only
			// when the resulting list is non-empty.
			if (msg != null && msg.obj != null) {
				devices = (ArrayList<Device>) msg.obj;
			}
			if (devices != null && !devices.isEmpty()) {
				new DeviceAdapter(getApplicationContext(), R.layout.device_view,
						devices);
				mMsgDeviceAdapter = new MsgDeviceAdapter(ForwardActivity.this,devices);
				mDeviceList.setAdapter(mMsgDeviceAdapter);
			}
		};
	};
	
	private void initDeviceList(){
		// Cleared first so repeated calls don't duplicate entries. Because the entries are copied
		// into a separate list, later additions or removals in DeviceAdapter's list don't reach
		// this screen's adapter.
		devices.clear();
		if(DeviceAdapter.getInstance() != null && DeviceAdapter.getInstance().devices != null){
			for(int i = 0; i < DeviceAdapter.getInstance().devices.size(); i ++){
				devices.add(DeviceAdapter.getInstance().devices.get(i));
			}
			mMsgDeviceAdapter = new MsgDeviceAdapter(this,devices);
			mDeviceList.setAdapter(mMsgDeviceAdapter);
		}else
		{
			
			// The list is filled asynchronously through devicesHandler.
			PushManager.getInstance().GetDevices(devicesHandler);
		}
	
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handle = true;

		// Only a press of the back key is consumed here; every other key falls through to the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(-10);
			finish();
		} else {
			handle = super.onKeyDown(keycode, event);
		}

		return handle;
	}
}
