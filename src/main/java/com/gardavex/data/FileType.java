package com.gardavex.data;

public enum FileType {
	FILE, PICTURE, MUSIC, VIDEO
}
