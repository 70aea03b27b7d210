/*
 * Holds constants shared by the service: response status words, key names such as MESSAGE used
 * with ResponseDataBaseDto.put, and two numeric status codes.
 */
package com.garralin.ns.rule.constant;

/**
 * @description: 常用常量
 */
public abstract class CommonConstant {

	/**
	 * 正常响应
	 */
	public static final String RESPONSE_STATUS_OK = "OK";

	/**
	 * 响应错误
	 */
	public static final String RESPONSE_STATUS_FAILURE = "FAILURE";
	
	/**
	 * 需要登录
	 */
	public static final String RESPONSE_STATUS_LOGINOUT = "NEEDLOGIN";
	
	/**
	 * 状态
	 */
	public static final String STAUTS = "status";
	
	/**
	 * 编码
	 */
	public static final String CODE = "code";
	
	/**
	 * 消息
	 */
	public static final String MESSAGE = "message";
	
	/**
	 * 状态
	 */
	public static final int STATUS_SUCCESS = 200;
	
	public static final int STATUS_FALL = 1000;
	
	
}
