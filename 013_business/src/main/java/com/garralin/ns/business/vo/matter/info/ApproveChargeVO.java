/*
 * Describes one fee item of an approval matter as a plain data holder, with Lombok @Data supplying
 * accessors and equality and Swagger annotations labelling each field.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @ClassName ApproveChargeVO
 */
@ApiModel("收费表vo")
@Data
public class ApproveChargeVO {

    @Schema(name = "收费id")
    @ApiModelProperty(value = "收费id", example = "0")
    private String id;

    /**
     * Links the fee to its matter by id.
     */
    @Schema(name = "事项id")
    @ApiModelProperty(value = "事项id", example = "0")
    private String approveId;

    @Schema(name = "收费项目名称")
    @ApiModelProperty(value = "收费项目名称")
    private String feeName;

    @Schema(name = "收费标准")
    @ApiModelProperty(value = "收费标准")
    private String feeStand;

    @Schema(name = "收费依据")
    @ApiModelProperty(value = "收费依据")
    private String bylaw;

    /**
     * A string flag where "1" allows a reduction and "0" forbids it, so test it by comparing
     * strings.
     */
    @Schema(name = "是否允许减免（1:是,0:否）")
    @ApiModelProperty(value = "是否允许减免（1:是,0:否）")
    private String isDesc;

    @Schema(name = "允许减免依据")
    @ApiModelProperty(value = "允许减免依据")
    private String descExplain;
}
