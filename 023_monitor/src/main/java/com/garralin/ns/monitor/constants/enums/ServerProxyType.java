/*
 * Lists the service proxy kinds, each with a label, a number from 0 to 2 and a short text code;
 * there are no lookup methods.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 服务代理类型
 */
public enum ServerProxyType {
	
	NotSupport("不支持",0, ""),
	PROXY_MODEL("平台内部代理", 1, "PT"),
	/**
	 * Both this constant and NotSupport carry an empty text, so text alone cannot tell them apart.
	 */
	PROXY_SERVER("对外服务代理",2, "");
	
	public String name;
	public Integer value;
	public String text;
	
	ServerProxyType(String name, Integer value, String text) {
		this.value = value;
		this.name = name;
		this.text = text;
	}
}
