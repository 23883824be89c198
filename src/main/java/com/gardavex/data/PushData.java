/*
 * Holds one static, process-wide message list; addMsg appends to it and getData returns that same
 * list.
 */
package com.gardavex.data;

import java.util.ArrayList;
import java.util.List;

public class PushData {
	
	private static List<MsgData> dataList = new ArrayList<MsgData>();

	public static List<MsgData> getData() {
		return dataList;
	}

	public static void addMsg(MsgData msg) {
		dataList.add(msg);
	}
}
