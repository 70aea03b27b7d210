/*
 * Carries one authorization: the granting party, the applicants, the service resource ids, a type
 * number and the access end time. Lombok generates the accessors, a builder and both constructors.
 */
package com.garralin.ns.monitor.dto.authorize;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 授权信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthDTO {

	/** 授权人信息 */
	private InfoDTO auther;

	/** 申请人信息列表 */
	private List<InfoDTO> applyers;

	/** 服务资源id列表 */
	private List<String> serviceIds;


	/**
	 * As a primitive int, this defaults to 0 when it is not set through the builder or left unset.
	 */
	private int type;

	/** 服务资源访问截止时间 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date serviceEndTime;
}
