/*
 * Holds shared constants: a lookup key string, the comma used to split lists, and the integers 1
 * and 0 that stand for true and false.
 */
package com.garralin.ns.zyfx.constant;

public class ConstConstant {

    /**
     * 读取试图服务代理地址
     */
    public static final String PROXY_SERVICE_URL = "proxy_service_url";

    /**
     * 逗号分隔符
     */
    public static final String SPILT_CHAR = ",";

    /**
     * 真的int值
     */
    public static final int TRUE_NUMBER_VALUE = 1;

    /**
     * 假的int值
     */
    public static final int FALSE_NUMBER_VALUE = 0;

}
