/*
 * Entity for tb_processing_process_opinion; the table is mapped through its primary key alone.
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
 * 审批过程信息
 */
@Data
@ApiModel("tb_processing_process_opinion")
@TableName("tb_processing_process_opinion")
public class ProcessOpinion implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is a String filled by the MyBatis-Plus id generator on insert when null; a value
     * already set is kept.
     */
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;
}
