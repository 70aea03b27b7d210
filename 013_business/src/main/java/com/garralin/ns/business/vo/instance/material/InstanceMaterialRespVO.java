/*
 * Holds one material of a case instance for API responses; Lombok @Data generates accessors,
 * equals, hashCode and toString, and the Swagger annotations document each field.
 */
package com.garralin.ns.business.vo.instance.material;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.business.vo.attach.AttachRespVO;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * @ClassName InstanceMaterialRespVO
 */
@Data
public class InstanceMaterialRespVO {

    @ApiModelProperty(value = "办件实例主键ID", example = "1234567890")
    private String instanceId;

    @Schema(name = "材料名称")
    @ApiModelProperty(value = "材料名称", example = "1234567890")
    private String materialName;

    @ApiModelProperty(value = "材料份数", example = "1")
    private Integer copiesNum;

    /**
     * JSON output writes this time as yyyy-MM-dd HH:mm:ss in GMT+8 whatever the server zone is,
     * while form binding parses the same pattern with no zone given.
     */
    @ApiModelProperty(value = "提交时间（YYYY-MM-DD hh:mm:ss）", example = "01")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date submitTime;

    @Schema(name = "排序")
    @ApiModelProperty(value = "排序", example = "1")
    private Integer orderNum;

    @Schema(name = "提交状态")
    @ApiModelProperty(value = "提交状态", example = "1")
    private String submitState;

    /**
     * Several paths share one string joined by ASCII commas, so readers must split it.
     */
    @Schema(name = "附件路径")
    @ApiModelProperty(value = "附件在省文件服务器的存储路径，多个路径用英文逗号隔开", example = "1234567890")
    private String materialPath;

    /**
     * Has no Swagger annotation, so API docs show it undescribed.
     */
    private List<AttachRespVO> attachRespVOList;

}
