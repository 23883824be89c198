package com.gardavex.utils;

public interface DownFileLister {
	void result(boolean success, String fileRealPath);

	void proccess(int allsize, int downsize);
}
