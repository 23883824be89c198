package com.gardavex.data;

/**
 * The ordinal is the server's device_type number: 1 a PC, 3 an Android phone.
 */
public enum DeviceType {
	Unknown, PC, iOS, Android
}
