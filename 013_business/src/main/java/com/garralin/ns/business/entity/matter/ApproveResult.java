/*
 * MyBatis-Plus row for an attachment or licence template (tb_matter_approve_result), with its key
 * column attach_id.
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
 * 材料附件(证照模板)
 */
@Data
@ApiModel("tb_matter_approve_result")
@TableName("tb_matter_approve_result")
public class ApproveResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "attach_id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String attachId;

    /**
     * Holds the id of the parent row that this attachment belongs to.
     */
    @ApiModelProperty("父表ID")
    private String businessId;

    @ApiModelProperty("附件名称")
    private String attachName;

    @ApiModelProperty("附件路径")
    private String attachPath;
}
