/*
 * Entity for tb_processing_instance: an application's own code, the id of its matter, and a source
 * code; the online-count endpoint reads rows of this table.
 */
package com.garralin.ns.business.entity.processing;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 办件基本信息
 */
@Data
@ApiModel("tb_processing_instance")
@TableName("tb_processing_instance")
public class Instance implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert when null; the controller tests give their own "t013-" ids so they can
     * count their rows.
     */
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;

    @ApiModelProperty("办件编号")
    private String instanceCode;

    @ApiModelProperty("事项ID")
    private String approveId;

    /**
     * Kept as a string, so filters compare against '1' or '2' text; ApproveInfoControllerTest
     * counts only the '2' rows as online applications.
     */
    @ApiModelProperty("办件来源：1 一体化 2 网上申请")
    private String source;
}
