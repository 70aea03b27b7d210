package com.garralin.ns.business.dto.matter.services.guide;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 办事指南基本信息 分页 Request DTO
 *
 */
@ApiModel("管理后台 - 办件基本信息分页列表 Request DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class ServicesGuideQueryReqDTO extends CommonQueryParam {
    /**
     * 记录唯一标识
     */
    @ApiModelProperty(value = "记录唯一标识", example = "1")
    private String rowGuid;
}
