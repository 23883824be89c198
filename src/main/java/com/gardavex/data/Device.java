package com.gardavex.data;

public class Device {
	private int deviceId;
	private String deviceName;
	private DeviceType deviceType;

	public Device(int id, String name, DeviceType type) {
		deviceId = id;
		deviceName = name;
		deviceType = type;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
}
