/*
 * Reports total, online and offline probe counts with an online rate; the class only stores what
 * callers set.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="地灾探头")
public class VideoCountVo {
	/**
	 * The four values are independent: nothing keeps total equal to online plus offline or derives
	 * the rate, so a caller setting total 10 and online 7 must also set offline 3 and the rate
	 * itself.
	 */
	@ApiModelProperty(value="总数")
	private Integer totalCount;
	
	@ApiModelProperty(value="在线数")
	private Integer onlineCount;

	@ApiModelProperty(value="离线数")
	private Integer offLineCount;

	@ApiModelProperty(value="在线率")
	private Double onlineRate;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(Integer onlineCount) {
		this.onlineCount = onlineCount;
	}

	public Integer getOffLineCount() {
		return offLineCount;
	}

	public void setOffLineCount(Integer offLineCount) {
		this.offLineCount = offLineCount;
	}

	public Double getOnlineRate() {
		return onlineRate;
	}

	public void setOnlineRate(Double onlineRate) {
		this.onlineRate = onlineRate;
	}
}
