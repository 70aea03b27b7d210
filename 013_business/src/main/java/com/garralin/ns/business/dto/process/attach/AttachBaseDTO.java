/*
 * Carries one attachment record: its identifiers, implementing department code, area code, file
 * name, file suffix, storage path and size, plus batch, sync-operation and last-update metadata
 * and five spare text fields. Bean Validation annotations make the core fields mandatory and cap
 * several lengths, and the Swagger annotations describe the same fields for the API documentation.
 * Lombok @Data generates the accessors, equals, hashCode and toString, so the class has no
 * hand-written methods.
 */
package com.garralin.ns.business.dto.process.attach;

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

@Data
public class AttachBaseDTO {

    @Schema(name = "附件ID")
    @ApiModelProperty(value = "附件ID",required = true, example = "1234567890")
    @NotBlank(message = "附件ID不能为空")
    @Size(max = 64, message = "附件ID长度不能超过64个字符")
    private String attachId;

    /**
     * This field has only a non-blank rule with no length cap, so a 40-character code passes here
     * even though the page request's deptCode filter rejects anything over 32 characters.
     */
    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码",required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String  deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码",required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String  areaCode;

    @Schema(name = "材料实例ID")
    @ApiModelProperty(value = "材料实例ID",required = true, example = "1234567890")
    @NotBlank(message = "材料实例ID不能为空")
    @Size(max = 64, message = "材料实例ID长度不能超过64个字符")
    private String businessId;

    @Schema(name = "附件名称")
    @ApiModelProperty(value = "附件名称",required = true, example = "附件名称")
    @NotBlank(message = "附件名称不能为空")
    @Size(max = 512, message = "附件名称长度不能超过512个字符")
    private String attachName;

    @Schema(name = "附件类型（取文件的后缀，如 “.png ， .doc”）")
    @ApiModelProperty(value = "附件类型（取文件的后缀，如 “.png ， .doc”）",required = true, example = ".doc")
    @NotBlank(message = "附件类型不能为空")
    @Size(max = 64, message = "附件类型长度不能超过64个字符")
    private String attachType;

    @Schema(name = "附件存储路径")
    @ApiModelProperty(value = "附件存储路径",required = true, example = "附件存储路径")
    @NotBlank(message = "附件存储路径不能为空")
    @Size(max = 256, message = "附件存储路径长度不能超过256个字符")
    private String attachPath;

    @Schema(name = "附件大小（M)")
    @ApiModelProperty(value = "附件大小（M)", example = "1.2")
    @NotNull(message = "附件大小不能为空")
    @DecimalMin("0")
    private BigDecimal attachSize;

    /**
     * 批次号
     */
    @ApiModelProperty(value = "批次号", example = "2022080301")
    private String cdBatch;
    /**
     * 同步类型：I-插入，U-更新，D-删除
     */
    @ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
    private String cdOperation;
    /**
     * 最后更新时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;

    /**
     * None of the five remark fields has a validation constraint, so any value, including null, is
     * accepted.
     */
    @ApiModelProperty(value = "备用字段1", example = "I")
    private String remark1;
    @ApiModelProperty(value = "备用字段2", example = "I")
    private String remark2;
    @ApiModelProperty(value = "备用字段3", example = "I")
    private String remark3;
    @ApiModelProperty(value = "备用字段4", example = "I")
    private String remark4;
    @ApiModelProperty(value = "备用字段5", example = "I")
    private String remark5;



}
