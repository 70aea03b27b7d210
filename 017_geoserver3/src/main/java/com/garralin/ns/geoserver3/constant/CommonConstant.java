/*
 * Holds shared static keys for response maps and task JSON, status codes and Long flag values, so
 * that callers use the same key strings.
 */
package com.garralin.ns.geoserver3.constant;

public abstract class CommonConstant {
    /*****存所有的属性变量******/
    //应用程序
    public static final String APPLICATIONGUID = "ApplicationGUID";
    //分析中心调图获取数据
    public static final String ANALYSISID = "AnalysisID";
    //分析中心传过来的唯一参数值
    public static final String GUID = "GUID";
    //Begin：分析中心配图请求
    public static final String UniqueTaskID = "UniqueTaskID";
    public static final String STATUSCODE = "StatusCode";
    public static final String MESSAGE = "Message";
    /**
     * BaseResponseData writes STATUS_SUCCESS as the default StatusCode, and its error overloads
     * that take no code use STATUS_FAIL.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAIL = 500;
    public static final String Results = "Results";
    //End：分析中心配图请求

    //区域分析对应的json
    public static final String SUBTASK = "subtask";
    public static final String SAVERECORD = "saverecord";
    public static final String TaskName = "taskName";
    public static final String TaskDesc = "taskDesc";
    public static final String YEARMONTH = "yearMonth";

    /**
     * These flags are boxed Long 1 and 0, not booleans, so compare them with equals.
     */
    public static final Long TRUE_VALUE = 1L;
    public static final Long FALSE_VALUE = 0L;
}
