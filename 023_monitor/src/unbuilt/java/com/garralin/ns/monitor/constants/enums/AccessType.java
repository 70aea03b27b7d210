/*
 * Defines the access object kinds, user, department and application, each with a two-letter code
 * and a number from 0 to 2, plus NotSupport at -1. Three lookups find a constant by name, by code
 * or by number, and each falls back to NotSupport.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 访问对象类型
 */
public enum AccessType {
	NotSupport("不支持","WZ", -1),
	USER("用户","YH",0),
	DEPARTMENT("部门","BM",1),
	APPLICATION("应用","YY",2);
	
	public String description;
	/**
	 * 此处设定超型
	 */
	public String type;
	/**
	 * A boxed Integer here, unlike the int value in AuthorizeType.
	 */
	public Integer value;
	AccessType(String description, String type, Integer value) {
		this.description = description;
		this.type = type;
		this.value = value;
	}
	
	/**
	 * 通过枚举类型字符串转枚举对象
	 * @param enumStr 枚举名称
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static AccessType getByEnumStr(String enumStr) {
		for(AccessType accessTypeEnum: AccessType.values()) {
			// The name match is exact, so "USER" resolves while "YH" does not.
			if(accessTypeEnum.toString().equals(enumStr)) {
				return accessTypeEnum;
			}
		}
		return AccessType.NotSupport;
	}
	
	/**
	 * 通过type转枚举对象
	 * @param type 类型编码
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static AccessType getByType(String type) {
		for(AccessType accessTypeEnum: AccessType.values()) {
			// Matches the two-letter code, so "BM" returns DEPARTMENT, and a null argument matches
			// nothing.
			if(accessTypeEnum.type.equals(type)) {
				return accessTypeEnum;
			}
		}
		return AccessType.NotSupport;
	}
	
	/**
	 * 通过value转枚举对象
	 * @param value 枚举值
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static AccessType getByValue(int value) {
		for(AccessType accessTypeEnum: AccessType.values()) {
			// The Integer field is unboxed and compared with the int numerically, so getByValue(2)
			// returns APPLICATION.
			if(accessTypeEnum.value == value) {
				return accessTypeEnum;
			}
		}
		return AccessType.NotSupport;
	}
}
