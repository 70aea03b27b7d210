/*
 * Defines the authorization kinds, proactive grant (ZD, 0) and user application (SQ, 1), plus a
 * NotSupport fallback at -1. Three linear lookups resolve a constant from its name, its two-letter
 * code or its number, and each returns NotSupport when nothing matches.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 授权类型
 */
public enum AuthorizeType {
	NotSupport("不支持","WZ", -1),
	ZD("主动授权","ZD",0),
	SQ("用户申请","SQ",1);
	
	public String description;
	/**
	 * 此处设定超型
	 */
	public String type;
	public int value;
	AuthorizeType(String description, String type, int value) {
		this.description = description;
		this.type = type;
		this.value = value;
	}
	
	/**
	 * 通过枚举类型字符串转枚举对象
	 * @param enumStr 枚举名称
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static AuthorizeType getByEnumStr(String enumStr) {
		for(AuthorizeType authorizeTypeEnum: AuthorizeType.values()) {
			// Compares against the constant name, so case must match exactly: "ZD" resolves, while
			// "zd" or null falls through to NotSupport.
			if(authorizeTypeEnum.toString().equals(enumStr)) {
				return authorizeTypeEnum;
			}
		}
		return AuthorizeType.NotSupport;
	}
	
	/**
	 * 通过type转枚举对象
	 * @param type 类型编码
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static AuthorizeType getByType(String type) {
		for(AuthorizeType authorizeTypeEnum: AuthorizeType.values()) {
			// Calls equals on the stored code, so a null argument simply fails to match, and
			// passing "WZ" returns NotSupport itself.
			if(authorizeTypeEnum.type.equals(type)) {
				return authorizeTypeEnum;
			}
		}
		return AuthorizeType.NotSupport;
	}
	
	/**
	 * 通过value转枚举对象
	 * @param value 枚举值
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static AuthorizeType getByValue(int value) {
		for(AuthorizeType authorizeTypeEnum: AuthorizeType.values()) {
			// For example, getByValue(1) returns SQ, while an unlisted number such as 2 falls back
			// to NotSupport.
			if(authorizeTypeEnum.value == value) {
				return authorizeTypeEnum;
			}
		}
		return AuthorizeType.NotSupport;
	}
}
