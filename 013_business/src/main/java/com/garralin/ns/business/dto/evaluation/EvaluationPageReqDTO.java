/*
 * Requests one page of cases awaiting evaluation, adding filters to the paging fields inherited
 * from PageParam. With callSuper, equals and hashCode also compare those inherited fields.
 */
package com.garralin.ns.business.dto.evaluation;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 待评价分页查询请求
 */
@ApiModel("管理后台 - 待评价分页查询 Request DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class EvaluationPageReqDTO extends PageParam {

    /**
     * Hidden from the API docs, so its example never shows there.
     */
    @ApiModelProperty(value = "用户证件号", example = "123456", hidden = true)
    private String certificateNum;
    @ApiModelProperty(value = "关键字")
    private String search;
    @ApiModelProperty(value = "事项id")
    private String approveId;
    @ApiModelProperty(value = "评价结果（5，很满意；4，满意；3基本满意；2不满意；1很不满意）")
    private String evaluationResult;
}
