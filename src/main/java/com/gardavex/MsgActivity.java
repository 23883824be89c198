package com.gardavex;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.gardavex.adapter.GroupViewHolder;
import com.gardavex.adapter.MsgExAdapter;
import com.gardavex.data.Device;
import com.gardavex.data.FileType;
import com.gardavex.data.MsgFileInfo;
import com.gardavex.manager.MDServiceManager;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.manager.MsgViewHelper;
import com.gardavex.manager.PushManager;
import com.gardavex.net.PushMsgAsyncTask;
import com.gardavex.photo.util.Bimp;
import com.gardavex.utils.FileUtils;
import com.gardavex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: the target device, the message history, the text box, and the way to the other screens.
 */
public class MsgActivity extends BaseActivity {
	private Spinner mDeviceSpinner;
	private ExpandableListView mMsgList;
	private MsgExAdapter mMsgExAdapter;
	private EditText mInput;
	private ArrayList<Device> mDevices;

	// 消息列表刷新
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mMsgExAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg);
		SPUtils sp = PushApplication.getInstance().getSpUtil();

		MsgViewHelper.getInstance().initHandler(mHandler);
		MsgViewHelper.getInstance().loadData(this);
		mMsgExAdapter = new MsgExAdapter(this, MsgDataManager.getInstance().getMsgData(), sp.getDeviceId());
		mMsgList = (ExpandableListView) findViewById(R.id.msg_list);
		mMsgList.setAdapter(mMsgExAdapter);
		mMsgList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (mMsgExAdapter.getType() == 1) {
					mMsgExAdapter.changeSelectBypos(groupPosition);
					return true;
				}
				if (((GroupViewHolder) v.getTag()).isText) {
					mMsgExAdapter.showAllPosition(groupPosition);
					mMsgExAdapter.notifyDataSetChanged();
					return true;
				}
				return false;
			}
		});
		mMsgExAdapter.setOnSelectDeleteItem(new MsgExAdapter.OnSelectDeleteItem() {
			@Override
			public void select(int position) {
				mMsgExAdapter.changeSelectBypos(position);
			}
		});
		mMsgExAdapter.setOnCilickChildItem(new MsgExAdapter.OnCilickChildItem() {
			@Override
			public void click(int groupPosition, int position) {
				openFile(groupPosition, position);
			}
		});

		mDeviceSpinner = (Spinner) findViewById(R.id.msg_devices);
		PushManager.getInstance().GetDevices(mDevicesHandler);

		mInput = (EditText) findViewById(R.id.msg_input);
		findViewById(R.id.msg_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mInput.getText().toString();
				if (text.length() > 0) {
					new PushMsgAsyncTask(MsgActivity.this, -1L).execute("", text);
					mInput.setText("");
				}
			}
		});
		findViewById(R.id.msg_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRecords();
			}
		});
		startOnClick(R.id.msg_about, AboutActivity.class);
		startOnClick(R.id.msg_feedback, FeedbackActivity.class);
		startOnClick(R.id.msg_setting, NotifiationAppSettingActivity.class);

		MDServiceManager.getInstance().init(this);
		MDServiceManager.getInstance().startService(this);

		// 分享进来的文件: 选择目标设备
		if (getIntent().getBooleanExtra("isShare", false)) {
			Intent intent = new Intent(this, ForwardActivity.class);
			intent.putExtra("msgid", -1L);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		MDServiceManager.getInstance().unbindService(this);
		super.onDestroy();
	}

	private Handler mDevicesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDevices = (ArrayList<Device>) msg.obj;
			DeviceAdapter adapter = new DeviceAdapter(MsgActivity.this, R.layout.device_view, mDevices);
			mDeviceSpinner.setAdapter(adapter);
			// registered after the spinner's own observer, so it runs first and the spinner keeps its choice
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					showTarget();
				}
			});
			showTarget();
			mDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					setTarget(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		showTarget();
	}

	/**
	 * The box shows the stored target: the device with its id, else the one at its index, which
	 * then becomes the target.
	 */
	private void showTarget() {
		if (mDevices == null || mDevices.isEmpty()) {
			return;
		}
		((DeviceAdapter) mDeviceSpinner.getAdapter()).changeIndex();
		int position = Math.min(PushApplication.getInstance().getSpUtil().getToDeviceIndex(), mDevices.size() - 1);
		mDeviceSpinner.setSelection(position);
		setTarget(position);
	}

	private void setTarget(int position) {
		Device d = mDevices.get(position);
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		sp.setToDeviceId(d.getDeviceId());
		sp.setToDeviceName(d.getDeviceName());
		sp.setToDeviceType(d.getDeviceType().ordinal());
		sp.setToDeviceIndex(position);
	}

	/**
	 * A picture opens in the gallery among the message's pictures, another file in the detail
	 * list.
	 */
	private void openFile(int groupPosition, int position) {
		List<MsgFileInfo> files = MsgDataManager.getInstance().getMsgData().get(groupPosition).getFileList();
		if (FileUtils.getFileType(files.get(position).getLocalPath()) == FileType.PICTURE) {
			ArrayList<String> pictures = new ArrayList<String>();
			int current = 0;
			for (int i = 0; i < files.size(); i++) {
				if (i == position) {
					current = pictures.size();
				}
				if (FileUtils.getFileType(files.get(i).getLocalPath()) == FileType.PICTURE) {
					pictures.add(files.get(i).getLocalPath());
				}
			}
			Bimp.imagePaths = pictures.toArray(new String[pictures.size()]);
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("position", current);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MsgdetailActivity.class);
			intent.putExtra("index", groupPosition);
			startActivity(intent);
		}
	}

	// 删除记录: the first tap starts selecting, the next asks to delete the selected records
	private void deleteRecords() {
		if (mMsgExAdapter.getType() != 1) {
			mMsgExAdapter.setType(1);
			return;
		}
		if (mMsgExAdapter.getSelectList().isEmpty()) {
			mMsgExAdapter.setType(0);
			return;
		}
		showDialog(getString(R.string.msg_delete), getString(R.string.delete_confirm), new DialogLister() {
			@Override
			public void ok() {
				for (Long id : new ArrayList<Long>(mMsgExAdapter.getSelectList())) {
					MsgDataManager.getInstance().deleteById(id, true);
				}
				mMsgExAdapter.setType(0);
			}

			@Override
			public void cancel() {
			}
		});
	}

	private void startOnClick(int viewId, final Class<?> screen) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MsgActivity.this, screen));
			}
		});
	}
}
