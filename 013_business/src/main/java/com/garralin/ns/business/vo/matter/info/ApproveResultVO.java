/*
 * Describes one attachment as a Lombok @Data holder, documented under both annotation sets;
 * ApproveMaterialVO lists these in its attachments.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 办结结果 附件表VO
 *
 */
@Data
@ApiModel("附件表vo")
public class ApproveResultVO {

    @Schema(name = "附件id")
    @ApiModelProperty(value = "附件id", example = "0")
    private String attachId;

    /**
     * Points to the owning record's id, kept as a string.
     */
    @Schema(name = "父表ID")
    @ApiModelProperty(value = "父表ID", example = "0")
    private String businessId;

    @Schema(name = "附件名称")
    @ApiModelProperty(value = "附件名称")
    private String attachName;

    @Schema(name = "附件路径")
    @ApiModelProperty(value = "附件路径")
    private String attachPath;

}
