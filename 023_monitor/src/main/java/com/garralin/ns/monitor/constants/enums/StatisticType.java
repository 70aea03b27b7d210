/*
 * Names the two statistics groupings, by access object or by service resource, with NotSupport at
 * -1.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 统计类型
 */
public enum StatisticType {
	NotSupport("不支持", -1),
	ACCESS("根据访问对象统计", 0),
	SERIVICE("根据服务资源统计", 1);
	
	public String description;
	/**
	 * The constructor never assigns type, so it is null on every constant.
	 */
	public String type;
	public int value;
	StatisticType(String description, int value) {
		this.description = description;
		this.value = value;
	}
}
