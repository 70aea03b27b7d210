/*
 * Holds constant error messages for an invalid, expired or missing token and for an empty account
 * or password.
 */
package com.garralin.ns.business.dto.base;

/**
 * @ClassName ResultMsg
 */
public class ResultMsg {
    public static final String FAIL_TOKEN = "无效token或token已过期";
    public static final String NO_TOKEN = "Header中token为空";
    public static final String NO_ACCOUNT = "账号为空";
    public static final String NO_PASSWORD = "密码为空";
}
