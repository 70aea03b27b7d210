/*
 * Enumerates the service resource kinds. Each carries a description, a two-letter code, an alias,
 * a primary number from 0 to 3 and a second number from 4 to 7, and NotSupport uses -1 for both
 * numbers. The static lookups scan the constants in declaration order and return the first match.
 * getByValues converts the second numbering into the primary one.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 服务资源类型
 */
public enum ServiceType {

	NotSupport("不支持","WZ", "not",-1, -1),
	MAP("数据服务","SJ","mapService", 0,4),
	ANALYS("分析服务","FX", "analysService",1, 5),
	COMPONENT("组件服务","ZJ", "compentService", 2, 6),
	CLOUD("云资源服务","YUN","cloudService", 3, 7);

	public String description;
	/** 枚举别名 */
	public String alias;
	/**
	 * 此处设定超型
	 */
	public String type;
	public int value;
	/** 另一套编号, 可通过getByValues换算为value */
	public int values;
	/**
	 * The second parameter is the code and the third is the alias, the reverse of the field order
	 * above, so new constants must follow the parameter order.
	 */
	ServiceType(String description, String type,String alias, int value, int values) {
		this.description = description;
		this.type = type;
		this.alias = alias;
		this.value = value;
		this.values = values;
	}

	/**
	 * 通过枚举类型字符串转枚举对象
	 * @param enumStr 枚举名称
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static ServiceType getByEnumStr(String enumStr) {
		for(ServiceType serviceTypeEnum: ServiceType.values()) {
			// Matches on the constant name, such as "MAP"; the code "SJ" or the alias "mapService"
			// does not match here.
			if(serviceTypeEnum.toString().equals(enumStr)) {
				return serviceTypeEnum;
			}
		}
		return ServiceType.NotSupport;
	}

	/**
	 * 通过type转枚举对象
	 * @param type 类型编码
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static ServiceType getByType(String type) {
		for(ServiceType serviceTypeEnum: ServiceType.values()) {
			// Matches the two-letter code, so getByType("FX") returns ANALYS.
			if(serviceTypeEnum.type.equals(type)) {
				return serviceTypeEnum;
			}
		}
		return ServiceType.NotSupport;
	}

	/**
	 * 通过value转枚举对象
	 * @param value 枚举值
	 * @return 匹配的枚举对象, 无匹配时为NotSupport
	 */
	public static ServiceType getByValue(int value) {
		for(ServiceType serviceTypeEnum: ServiceType.values()) {
			// getByValue(3) returns CLOUD, and any unlisted number gives NotSupport.
			if(serviceTypeEnum.value == value) {
				return serviceTypeEnum;
			}
		}
		return ServiceType.NotSupport;
	}

	/**
	 * 通过values获取对应的value
	 * @param values values编号
	 * @return 对应的value, 无匹配时为NotSupport的values
	 */
	public static Integer getByValues(int values) {
		// Returns a number, not a constant: getByValues(6) finds COMPONENT and returns its value
		// 2.
		for(ServiceType serviceTypeEnum: ServiceType.values()) {
			if(serviceTypeEnum.values == values) {
				return serviceTypeEnum.value;
			}
		}
		// NotSupport.values is -1, the same as NotSupport.value, so an unmatched input such as 8
		// yields -1.
		return ServiceType.NotSupport.values;
	}
}
