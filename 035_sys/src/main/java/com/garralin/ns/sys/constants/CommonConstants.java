/*
 * Constant holder for response conventions: status strings, field names and numeric codes for
 * response maps, Chinese failure messages, date patterns, and integer success and fail flags.
 * Every member is static and the class is abstract, so it is read by reference and cannot be
 * instantiated directly; UserController uses RESPONSE_STATUS_FAILURE as its failure status.
 */
package com.garralin.ns.sys.constants;

/**
 * 常量池对象
 */
public abstract class CommonConstants {

	/**
	 * 成功状态码
	 */
	public static final String RESPONSE_STATUS_OK = "OK";

	/**
	 * 失败状态码
	 */
	public static final String RESPONSE_STATUS_FAILURE = "FAILURE";

	/**
	 * 未登陆
	 */
	public static final String RESPONSE_STATUS_LOGINOUT = "NEEDLOGIN";

	/**
	 * 基本数据类型：回应数据状态码字段名
	 */
	public static final String STAUTS = "status";

	/**
	 * 基本数据类型：回应数据状态码字段名
	 */
	public static final String CODE = "code";

	/**
	 * 基本数据类型：回应数据消息字段名
	 */
	public static final String MESSAGE = "message";

	/**
	 * 基本数据类型：回应数据状态码：正常
	 */
	public static final int STATUS_SUCCESS = 200;

	/**
	 * 基本数据类型：回应数据状态码：异常
	 */
	public static final int STATUS_FALL = 1000;

	/**
	 * Failure messages for add, update, delete and any other operation, kept as display-ready
	 * Chinese text.
	 */
	public static final String ADD_FAIL = "添加失败";

	public static final String UPDATE_FAIL = "修改失败";

	public static final String DELETE_FAIL = "删除失败";

	public static final String OPERATION_FAIL = "操作失败";

	//分析引擎名称
	public static final String GEO_SERVER = "分析服务引擎";

	//一张图名称
	public static final String ONE_MAP = "一张图";
	//日期格式化
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Date-only pattern, the same layout as the one above without the time part.
	 */
	public static final String YYYY_MM_DD = "yyyy-MM-dd";

	/**
	 * Boxed Integer flags, so compare them with equals rather than relying on object identity.
	 */
	public static final Integer SUCCESS = 1;

	public static final Integer FAIL = 0;
}
