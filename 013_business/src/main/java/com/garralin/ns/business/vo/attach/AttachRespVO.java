package com.garralin.ns.business.vo.attach;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * attachRespVO：
 *
 */

@Data
public class AttachRespVO {
    /**
     * 材料实例ID
     */
    @ApiModelProperty(value = "材料实例ID",example = "1234567890")
    private String businessId;

    /**
     * 附件名称
     */
    @Schema(name = "附件名称")
    @ApiModelProperty(value = "附件名称",example = "附件名称")
    private String attachName;

    /**
     * 附件类型（取文件的后缀，如 “.png ， .doc”）
     */
    @ApiModelProperty(value = "附件类型（取文件的后缀，如 “.png ， .doc”）",example = ".doc")
    private String attachType;

    /**
     * 附件存储路径
     */
    @Schema(name = "附件存储路径")
    @ApiModelProperty(value = "附件存储路径",example = "附件存储路径")
    private String attachPath;

    /**
     * 附件大小（M)
     */
    @Schema(name = "附件大小（M)")
    @ApiModelProperty(value = "附件大小（M)",example = "1.2")
    private BigDecimal attachSize;
}
