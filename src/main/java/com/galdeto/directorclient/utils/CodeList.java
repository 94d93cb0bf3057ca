/*
 * Holds the integer codes shared across the app: request kinds, the day-or-month switch used by
 * CalendarUtil, and status values for errors and results.
 */
package com.galdeto.directorclient.utils;

/*
 * 常用数值常量
 */
public class CodeList {

	public static final int MODIFY = 2;
	public static final int POST_NEW = 1;

	/*
	 * 日历编辑
	 */
	public static final int OUTPUT_DAY = 2; // 日历天数
	public static final int OUTPUT_MONTH = 1; // 日历月份

	/*
	 * 提示代码值
	 */
	public static final int NETWORK_ERROR = 101; // 网络连接问题
	public static final int PWD_ERROR = 100; // 登录密码问题
	public static final int OUT_OF_VERSION = 102; // 版本问题
	public static final int DATA_EQUAL_NULL = 103; // 数据为null
	public static final int DATA_IS_EMPTY = 104; // 数据为空

	/*
	 * 结果代码值
	 */
	public static final int LOGIN_SUCCESS = 200; // 登录成功
	/**
	 * upload starts its result as this value in string form, "0", and keeps it unless the server
	 * reports Result 1 or an exception occurs.
	 */
	public static final int NO_DATE = 0;
	public static final int VERIFY_OK = 201; // 验证成功
	public static final int FIRST_TIME_LOGIN = 301; // 首次登录
	public static final int AUTO_LOGIN = 302; // 自动登录
}
