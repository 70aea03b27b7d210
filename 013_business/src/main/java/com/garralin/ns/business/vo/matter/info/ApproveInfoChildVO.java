/*
 * Describes one approval matter as it appears inside a catalog entry's list. It holds the matter's
 * identity, flags for guide availability, favorite status and which applicants may use it, and
 * coded fields for how its form is embedded and which systems accept and dock it. Lombok @Data
 * generates accessors and value equality over every field.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 事项处理子项vo
 *
 */
@Data
@ApiModel(value = "事项处理子项vo")
public class ApproveInfoChildVO {
    @Schema(name = "事项id")
    @ApiModelProperty(value = "事项id", example = "0")
    private String approveId;

    @Schema(name = "事项名称")
    @ApiModelProperty(value = "事项名称", example = "0")
    private String approveName;

    @Schema(name = "事项编码")
    @ApiModelProperty(value = "事项名称", example = "0")
    private String approveCode;

    @Schema(name = "是否有办事指南")
    @ApiModelProperty(value = "是否有办事指南: 1 是 0 否", example = "0")
    private Integer isGuide;

    @Schema(name = "办事指南唯一id")
    @ApiModelProperty(value = "办事指南唯一id", example = "0")
    private String guideId;

    /**
     * Value 3 covers both individuals and legal persons, so a filter for either kind of applicant
     * must accept 3 as well as 1 or 2.
     */
    @Schema(name = "服务主体")
    @ApiModelProperty(value = "服务主体：1 仅个人 2 仅法人 3 个人法人都可以办理", example = "1")
    private Integer serveObject;

    @Schema(name = "事项数量")
    @ApiModelProperty(value = "是否收藏 0:否 1:是", example = "0")
    private Integer isFavorite;

    @Schema(name = "业务类型")
    @ApiModelProperty(value = "业务类型", example = "1")
    private String businessType;

    /**
     * formType, acceptSystem and dockSystem hold numeric codes as String, so compare them with
     * "1", not the integer 1. The Integer fields isGuide, serveObject and isFavorite can be null
     * when unset.
     */
    @Schema(name = "表单嵌入方式")
    @ApiModelProperty(value = "表单的嵌入方式：1 嵌入 2 跳转 3 通用", example = "1")
    private String formType;

    @Schema(name = "责任处室")
    @ApiModelProperty(value = "责任处室", example = "1")
    private String responsibilityOffice;

    @Schema(name = "受理系统")
    @ApiModelProperty(value = "受理系统:1 一体化 2 两个大厅", example = "1")
    private String acceptSystem;

    @Schema(name = "对接系统")
    @ApiModelProperty(value = "对接系统:1 政务平台 2 长规", example = "1")
    private String dockSystem;


}
