/*
 * MyBatis-Plus row for one flowchart file of a matter, stored in tb_matter_approve_flowchart and
 * linked through approveId.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 办理流程图
 */
@Data
@ApiModel("tb_matter_approve_flowchart")
@TableName("tb_matter_approve_flowchart")
public class ApproveFlowchart implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;

    @ApiModelProperty("事项ID")
    private String approveId;

    @ApiModelProperty("流程图名称")
    private String flowchartName;

    /**
     * Stores the flowchart file's path as text.
     */
    @ApiModelProperty("流程图路径")
    private String flowchartPath;

    @ApiModelProperty("排序号")
    private Integer orderNum;
}
