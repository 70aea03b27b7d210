/*
 * Holds shared constants for response status strings, the keys of status fields in response data,
 * and numeric status codes. The class is abstract and has only static fields, so it is used
 * without instances.
 */
package com.garralin.ns.proxy.constant;

/**
 * @description 系统通用常量
 */
public abstract class CommonConstants {

        /**
         * 响应状态
         */
        public static final String RESPONSE_STATUS_OK = "OK";
        public static final String RESPONSE_STATUS_FAILURE = "FAILURE";
        public static final String RESPONSE_STATUS_LOGINOUT = "NEEDLOGIN";

        /**
         *服务请求响应状态数据字段属性
         */
        public static final String STAUTS = "status";
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
        /**
         * 统一 status 状态码
         */
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_FALL = 1000;
        public static final int RUN_STATUS_FALL = 500;

}
