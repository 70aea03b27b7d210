/*
 * Holds one attachment record, with Lombok generating its accessors, equals, hashCode and
 * toString. Validation marks the ID, instance, name, type and path strings as required and
 * length-capped, and the size as non-null and non-negative. The batch, operation, timestamp and
 * remark fields carry no constraints. These checks run only when a validator is applied to the
 * object. lastUpdateTime uses the same yyyy-MM-dd HH:mm:ss pattern for JSON and request binding.
 */
package com.garralin.ns.business.dto.process.attach.result;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 附件信息 Base DTO
 *
 */
@Data
public class AttachResultBaseDTO {
    @Schema(name = "附件ID")
    @ApiModelProperty(value = "附件ID", required = true, example = "1234567890")
    @NotBlank(message = "附件ID不能为空")
    @Size(max = 64, message = "附件ID长度不能超过64个字符")
    private String attachId;


    /**
     * Identifies the case the attachment belongs to; it is required and capped at 64 characters
     * like attachId.
     */
    @Schema(name = "办件ID")
    @ApiModelProperty(value = "办件ID", required = true, example = "1234567890")
    @NotBlank(message = "办件ID不能为空")
    @Size(max = 64, message = "办件ID长度不能超过64个字符")
    private String instanceId;


    @Schema(name = "附件名称")
    @ApiModelProperty(value = "附件名称", required = true, example = "1234567890")
    @NotBlank(message = "附件名称不能为空")
    @Size(max = 512, message = "附件名称长度不能超过512个字符")
    private String attachName;


    /**
     * Holds the file suffix with its dot, for example ".png", which counts 4 characters against
     * the 64 limit.
     */
    @Schema(name = "附件类型（取文件的后缀，如 “.png ， .doc”）")
    @ApiModelProperty(value = "附件类型（取文件的后缀，如 “.png ， .doc”）", required = true, example = "1234567890")
    @NotBlank(message = "附件类型不能为空")
    @Size(max = 64, message = "附件类型长度不能超过64个字符")
    private String attachType;


    /**
     * The storage path must fit in 256 characters, which is half the 512 allowed for attachName.
     */
    @Schema(name = "附件存储路径")
    @ApiModelProperty(value = "附件存储路径", required = true, example = "地方目录编码")
    @NotBlank(message = "附件存储路径不能为空")
    @Size(max = 256, message = "附件存储路径长度不能超过256个字符")
    private String attachPath;


    @Schema(name = "附件大小（M)")
    @ApiModelProperty(value = "附件大小（M)", example = "地方实施编码")
    @NotNull(message = "附件大小不能为空")
    @DecimalMin("0")
    private BigDecimal attachSize;
    /**
     * 批次号，年（4位）月（2位）日（2位）批次（2位），如：2022080301
     */

    @ApiModelProperty(value = "批次号", example = "2022080301")
    private String cdBatch;

    /**
     * I-插入，U-更新，D-删除
     */

    @ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
    private String cdOperation;

    /**
     * 最新变更时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;


    /**
     * 备用字段1
     */

    @ApiModelProperty(value = "备用字段1", example = "I")
    private String remark1;


    /**
     * 备用字段2
     */

    @ApiModelProperty(value = "备用字段2", example = "I")
    private String remark2;

    /**
     * 备用字段3
     */

    @ApiModelProperty(value = "备用字段3", example = "I")
    private String remark3;


    /**
     * 备用字段4
     */

    @ApiModelProperty(value = "备用字段4", example = "I")
    private String remark4;


    /**
     * 备用字段5
     */

    @ApiModelProperty(value = "备用字段5", example = "I")
    private String remark5;
}
