/*
 * Holds the statistics time units, daily at 0 and all-time total at 2, with NotSupport at -1.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 统计单位(day-日, all-总时长)
 */
public enum StatisticUnit {
	NotSupport("不支持", -1),
	DAY("日", 0),
	ALL("总",2);
	
	public String description;
	public int value;
	StatisticUnit(String description, int value) {
		this.description = description;
		this.value = value;
	}
}
