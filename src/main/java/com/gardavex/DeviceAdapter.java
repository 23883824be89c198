/*
 * Shows devices as rows with a name and a PC or mobile icon, for both the closed view and the
 * drop-down view of a list or spinner. It keeps the list it was given in devices. addDevice,
 * removeDevice and renameDevice edit that list directly, then call changeIndex to store in shared
 * preferences the position of the device whose id matches the saved target id. The most recently
 * constructed adapter is reachable through a static accessor.
 */
package com.gardavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.data.Device;
import com.gardavex.data.DeviceType;
import com.gardavex.utils.L;
import com.gardavex.utils.SPUtils;

import java.util.Iterator;
import java.util.List;

public class DeviceAdapter extends ArrayAdapter<Device>{

	Context context; 
    int viewId;
    public List<Device> devices;
    
    
    /**
     * Overwritten by each constructor call and never cleared; it is null until the first adapter
     * is built.
     */
    private static  DeviceAdapter mInstance;
    
    public static  DeviceAdapter getInstance(){
    	return mInstance;
    }
    public DeviceAdapter(Context context, int textViewResourceId,
            List<Device> objects)
    {
                super(context, textViewResourceId, objects);
        this.context = context; 
        this.viewId=textViewResourceId; 
        this.devices=objects;
        mInstance=this;
    } 
    @Override 
    public View getView(int position, View convertView,ViewGroup parent) 
    {
        View v = convertView;
        if (v == null) 
        {
            LayoutInflater inflater = 
            (LayoutInflater) 
            context.getSystemService ( 
            Context.LAYOUT_INFLATER_SERVICE ); 
            v = inflater.inflate ( viewId, parent, false ); 
        }
        // A position past the end falls back to the first device. For example, position 3 with two
        // devices shows devices.get(0).
        if(position>=devices.size()) {
        	L.e("DeviceAdapter","position>=devices.size()");
        	position=0;
        }
        Device device = devices.get(position);
        
        if (device != null) { 
            TextView txtview = (TextView)v.findViewById(R.id.tvDeviceName); 
            if (txtview != null) 
            	txtview.setText(device.getDeviceName()); 
            ImageView img = (ImageView)v.findViewById(R.id.tvDeviceImg); 
            if (img != null) {
            	// Only DeviceType.PC gets the PC icon; every other type shows the mobile icon.
            	if(device.getDeviceType()==DeviceType.PC)
            	{
            		 img.setImageResource(R.drawable.pc_icon);
            	}else{
            		 img.setImageResource(R.drawable.mobile_icon); 
            	}
            }             
        } 
        return v;
    } 

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		 View v = convertView;
	        if (v == null) 
	        {
	            LayoutInflater inflater = 
	            (LayoutInflater) 
	            context.getSystemService ( 
	            Context.LAYOUT_INFLATER_SERVICE ); 
	            v = inflater.inflate ( viewId, parent, false ); 
	        }
	        if(position>=devices.size()) {
	        	L.e("DeviceAdapter","position>=devices.size()");
	        	position=0;
	        }
	        Device device = devices.get(position);
	        
	        if (device != null) { 
	            TextView txtview = (TextView)v.findViewById(R.id.tvDeviceName); 
	            if (txtview != null) 
	            	txtview.setText(device.getDeviceName()); 
	            ImageView img = (ImageView)v.findViewById(R.id.tvDeviceImg); 
	            if (img != null) {
	            	if(device.getDeviceType()==DeviceType.PC)
	            	{
	            		 img.setImageResource(R.drawable.pc_icon);
	            	}else{
	            		 img.setImageResource(R.drawable.mobile_icon); 
	            	}
	            }             
	        } 
	        return v;
	}

	/**
	 * deviceType is an ordinal into DeviceType.values(). An out-of-range value throws, is caught
	 * and logged, and nothing is added. Adding straight to the list does not notify the adapter,
	 * so the view refreshes only when notifyDataSetChanged is called.
	 */
	public void addDevice(int deviceId, String deviceName, int deviceType) {
		try {
			DeviceType dt=DeviceType.values()[deviceType];
			Device device = new Device(deviceId, deviceName, dt);
			devices.add(device);
			changeIndex();
		} catch (Exception e) {
			L.e("DeviceAdapter","addDevice error");
			L.e(e);
			e.printStackTrace();
		}

	}

	/**
	 * Removes every device with this id, not just the first. The iterator's remove is used so that
	 * removing during the loop is allowed.
	 */
	public void removeDevice(int deviceId) {
		try {
			for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
				if (it.next().getDeviceId() == deviceId) {
					it.remove();
				}
			}
			changeIndex();
		} catch (Exception e) {
			L.e("DeviceAdapter","removeDevice error");
			L.e(e);
			e.printStackTrace();
		}

	}

	public void renameDevice(int deviceId, String dname) {
		try {
			for (Device d : devices) {
				if (d.getDeviceId() == deviceId) {
					d.setDeviceName(dname);
				}
			}
			changeIndex();
		} catch (Exception e) {
			L.e("DeviceAdapter","renameDevice error");
			L.e(e);
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes the index of each device that matches the saved target id, so with duplicates the
	 * last match wins. If nothing matches, the stored index stays unchanged. For example, target
	 * id 7 at position 2 stores 2.
	 */
	void changeIndex(){
		SPUtils sp=PushApplication.getInstance().getSpUtil();
		for(int i=0;i<devices.size();i++){
			if(devices.get(i).getDeviceId()==sp.getToDeviceId()){
				
				sp.setToDeviceIndex(i);
			}
		}
	}
	
	@Override 
	public void clear() {
		// ArrayAdapter.clear empties the same list that devices refers to.
		super.clear(); 
	} 
  }
