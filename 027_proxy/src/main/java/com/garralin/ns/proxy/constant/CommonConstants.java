/*
 * Collects shared constants for responses and formatting. They cover the response status strings,
 * the map keys status, code and message, the numeric return codes 200 and 1000, Chinese failure
 * messages for add, update, delete and general operations, two display names, and date patterns
 * for date formatters.
 */
package com.garralin.ns.proxy.constant;

/**
 * 常量类
 *
 */
public abstract class CommonConstants
{
    /**
     * 普通返回字符串
     */
    public static final String RESPONSE_STATUS_OK = "OK";

    /**
     * 异常返回字符串
     */
    public static final String RESPONSE_STATUS_FAILURE = "FAILURE";

    /**
     * 登录过期
     */
    public static final String RESPONSE_STATUS_LOGINOUT = "NEEDLOGIN";

    /**
     * 返回分析结果时状态码
     */
    public static final String STAUTS = "status";

    /**
     * 返回map 数据时的错误码
     */
    public static final String CODE = "code";

    /**
     * 返回提示文字
     */
    public static final String MESSAGE = "message";

    /**
     * 正常调用返回码
     */
    public static final int STATUS_SUCCESS = 200;

    /**
     * 异常调用返回码
     */
    public static final int STATUS_FALL = 1000;

    /**
     * 添加失败
     */
    public static final String ADD_FAIL = "添加失败";

    /**
     * 修改失败
     */
    public static final String UPDATE_FAIL = "修改失败";

    /**
     * 删除失败
     */
    public static final String DELETE_FAIL = "删除失败";

    /**
     * 操作失败
     */
    public static final String OPERATION_FAIL = "操作失败";
    /**
     * geoserver
     */
    public static final String GEO_SERVER = "分析服务引擎";

    /**
     * 一张图
     */
    public static final String ONE_MAP = "一张图";

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * yyyy-MM-dd
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";


    /**
     * These integer flags use 1 for success and 0 for failure; they are boxed Integer values, so
     * compare them with equals.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer FAIL = 0;
}
