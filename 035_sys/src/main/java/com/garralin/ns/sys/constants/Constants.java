/*
 * Second constant holder: boxed open and close flags, the same OK, FAILURE and 200 values found in
 * CommonConstants, Chinese messages for token, account and password checks, and a geometry spatial
 * reference id. Because the two classes repeat these values, a change to one must be mirrored in
 * the other to keep them in step.
 */
package com.garralin.ns.sys.constants;

public abstract class Constants {


    /**
     * 基本数据类型：状态开
     */
    public static final Integer STATUS_OPEN = 1;
    /**
     * 基本数据类型：状态关
     */
    public static final Integer STATUS_CLOSE = 0;
    /**
     * 基本数据类型：0
     */
    public static final Integer ZERO = 0;
    /**
     * 基本数据类型：1
     */
    public static final Integer ONE = 1;

    /**
     * 约定：成功标识
     */
    public static final String SUCCESS_OK = "OK";

    /**
     * 基本常量： 成功 代码
     */
    public static final Integer SUCCESS_OK_CODE = 200;

    /**
     * 错误
     */
    public static final String ERROR_FAILURE = "FAILURE";

    /**
     * 无效token或token已过期
     */
    public static final String FAIL_TOKEN = "无效token或token已过期";

    /**
     * Header中token为空
     */
    public static final String NO_TOKEN = "Header中token为空";

    /**
     * 错误
     */
    public static final String NO_ACCOUNT = "账号为空";

    /**
     * 错误
     */
    public static final String NO_PASSWORD = "密码为空";


    /**
     * Spatial reference id for geometry values, stored as a boxed Integer like the flags above.
     */
    public static final Integer GEOMETRY_SRID = 4490;



}
