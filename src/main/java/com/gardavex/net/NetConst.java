/*
 * Integer constants for operation results: zero and positive values mean success, local-data
 * success or cancel, negative values mean failures. ERROR_CODE_SOFT_UNEXIST is a separate error
 * code.
 */
package com.gardavex.net;

public class NetConst {

	/** 操作结果-执行成功 */
	public static final int RESULT_CODE_SUCCESS= 0;
	/** 操作结果-成功加载本地数据 */
	public static final int RESULT_CODE_LOCAL_SUCCESS= 1;
	/** 操作结果-取消 */
	public static final int RESULT_CODE_CANCEL= 2;
	/** 操作结果-执行失败 */
	public static final int RESULT_CODE_ERROR= -100;
	/** 操作结果-因服务端原因，执行失败 */
	public static final int RESULT_CODE_SERVER_SIDE_FALIED= -99;
	/** 操作结果-因解析失败，执行失败 */
	public static final int RESULT_CODE_PARSE_FAILED= -98;

	/**
	 * 错误码
	 */
	public static final int ERROR_CODE_SOFT_UNEXIST= 1001; // 软件信息不存在

}
