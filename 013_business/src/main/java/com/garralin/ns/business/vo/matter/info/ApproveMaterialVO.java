/*
 * Carries one application material's details to API clients as a plain data holder. Lombok @Data
 * supplies its accessors, equals, hashCode and toString, and each field has both a Swagger 2 and
 * an OpenAPI 3 annotation, so either documentation generator shows the same labels.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 申请材料VO
 *
 */
@Data
@ApiModel("申请材料vo")
public class ApproveMaterialVO {

    /**
     * Ids are kept as strings; the example "0" only affects the generated API docs.
     */
    @Schema(name = "材料id")
    @ApiModelProperty(value = "材料id", example = "0")
    private String materialId;

    @Schema(name = "事项id")
    @ApiModelProperty(value = "事项id", example = "0")
    private String approveId;

    @Schema(name = "材料名称")
    @ApiModelProperty(value = "材料名称")
    private String materialTitle;

    @Schema(name = "材料要求")
    @ApiModelProperty(value = "材料要求")
    private String acceptStandard;

    @Schema(name = "来源渠道")
    @ApiModelProperty(value = "来源渠道")
    private String sourceChannel;

    @Schema(name = "法律依据")
    @ApiModelProperty(value = "法律依据")
    private String bylaw;

    @Schema(name = "材料类型")
    @ApiModelProperty(value = "材料类型")
    private String materialType;

    @Schema(name = "材料形式")
    @ApiModelProperty(value = "材料形式")
    private String materialStandard;

    @Schema(name = "填报须知")
    @ApiModelProperty(value = "填报须知")
    private String materialExplain;

    /**
     * Holds nested attachment entries; it stays null unless set, since no default list is
     * assigned.
     */
    @Schema(name = "附件列表")
    @ApiModelProperty(value = "附件列表")
    private List<ApproveResultVO> attachList;

    @Schema(name = "份数")
    @ApiModelProperty(value = "份数")
    private String copiesNum;

    @Schema(name = "提交方式")
    @ApiModelProperty(value = "提交方式")
    private String commitWay;


}
