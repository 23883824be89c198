/*
 * Lists devices in a list view, showing each device's name with a PC icon or a mobile icon. Rows
 * are inflated once and then recycled, with their view lookups kept in a ViewHolder tag. A
 * separate list of selected ids can be toggled, filled or cleared; every one of these calls except
 * select and unselect also redraws the list.
 */
package com.gardavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.R;
import com.gardavex.data.Device;
import com.gardavex.data.DeviceType;
import com.gardavex.data.MsgData;
import com.gardavex.manager.MsgDataManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MsgDeviceAdapter extends BaseAdapter{

	private Context mContext;
	private List<Device> devices;
	private int type;
	private List<Long> mSelect;

	public MsgDeviceAdapter(Context mContext, List<Device> devices) {
		super();
		this.mContext = mContext;
		this.devices = devices;
		mSelect =  new ArrayList<Long>();
	}
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Device; callers that need device data use
		// getDeviceId or getDeviceName with the same position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = View.inflate(mContext.getApplicationContext(),R.layout.activity_msg_deviceitem, null);
			holder = new ViewHolder(convertView);
		}
		// For a new row the ViewHolder constructor has already stored itself as the tag, so this
		// one read serves fresh and recycled rows alike.
		holder = (ViewHolder) convertView.getTag();
		Device device = devices.get(position);
		holder.tv_devicename.setText(device.getDeviceName());
		// Only DeviceType.PC gets the PC icon; every other type falls through to the mobile icon.
		if (device.getDeviceType().equals(DeviceType.PC)) {
			holder.im_deviceImg.setImageResource(R.drawable.pc_icon);
		}else {
			holder.im_deviceImg.setImageResource(R.drawable.mobile_icon);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_devicename;
		ImageView im_deviceImg;
		
		public ViewHolder(View v) {
			tv_devicename = (TextView) v.findViewById(R.id.devicename);
			im_deviceImg = (ImageView) v.findViewById(R.id.deviceimg);
			v.setTag(this);
		}
	}
	/**
	 * get deviceId
	 * @param position
	 * @return deviceId
	 */
	public int getDeviceId(int position) {
		return devices.get(position).getDeviceId();
	}

	public void setType(int type){
		this.type =  type;
		mSelect.clear();
		notifyDataSetChanged();
	}

	public void select(Long id) {
		mSelect.add(id);
	}

	public void unselect(Long id) {
		mSelect.remove(id);
	}
	
	public int getType(){
		return this.type;
	}
	public void changeSelect(long id) {

		  // The primitive id is boxed to Long here, so contains and remove compare by value and
		  // never treat it as a list index.
		  if (mSelect.contains(id)) {
			  mSelect.remove(id);
		  }else {
			  mSelect.add(id);
		  }
		  notifyDataSetChanged();
	  }
	
	public void selectAll() {
		mSelect.clear();
		// The selection is filled with the ids of every message held by MsgDataManager, not with
		// ids from the device list.
		ArrayList<MsgData> msglist = MsgDataManager.getInstance().getMsgData();
		for (int i = 0; i < msglist.size(); i++) {
			mSelect.add(msglist.get(i).getId());
		}
		notifyDataSetChanged();
	}

	public void unSelectAll() {
		mSelect .clear();
		notifyDataSetChanged();
	}
	public List<Long> getSelectList() {
		return mSelect;
	}
	public String getDeviceName(int pos){
		return devices.get(pos).getDeviceName();
	}
}
