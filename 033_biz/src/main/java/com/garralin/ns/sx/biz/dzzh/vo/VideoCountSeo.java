/*
 * Holds one service-provider string in an object carrying Swagger model metadata; it stays null
 * until setSpService is called.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="地灾探头SEO")
public class VideoCountSeo {
	@ApiModelProperty(value="服务提供商")
	private String spService;
	
	public String getSpService() {
		return spService;
	}

	public void setSpService(String spService) {
		this.spService = spService;
	}
	
}
