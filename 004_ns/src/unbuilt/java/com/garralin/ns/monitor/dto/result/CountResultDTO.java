/*
 * Lombok @Data bean of portal statistics: access totals and total and today's counts of users,
 * departments and applications, plus a month-over-month figure and a date.
 */
package com.garralin.ns.monitor.dto.result;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 门户统计数据
 *
 */
@Data
public class CountResultDTO {

	/**
	 * Counters start at zero from their initializers; monthCompared and accessTime stay null until
	 * set, and Jackson writes accessTime as yyyy-MM-dd in GMT+8.
	 */
	public CountResultDTO() {

	}

	// 总访问量
	private Long accessCount = 0L;

	// 今日总访问量
	private Long todayAccessCount = 0L;

	// 总注册用户数
	private Integer users = 0;

	// 总注册部门数
	private Integer departments = 0;

	// 总注册应用数
	private Integer applications = 0;

	// 今日新增用户数
	private Integer todayUsers = 0;

	// 今日新增部门数
	private Integer todayDepartments = 0;

	// 今日新增应用数
	private Integer todayApplications = 0;

	// 本月同比上月
	private BigDecimal monthCompared;

	/**
	 * 访问时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd", timezone="GMT+8")
	private Date accessTime;
}
