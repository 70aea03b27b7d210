package com.garralin.ns.sys.constants;

/**
 * 常量池对象
 */
public class StatusConstants {
    /**
     *  状态： 正常
     */
    public static final int SUCCESS = 200;

    /**
     * 基本数据类型：回应数据状态码：异常
     */
    public static final int FAILURE = 1000;

    /**
     * 基本数据类型：回应数据状态码：未登录
     */
    public static final int NOLOGIN = 1001;

    /**
     * 基本数据类型：回应数据状态码：没有权限
     */
    public static final int NOPERMISSON = 1002;
}
