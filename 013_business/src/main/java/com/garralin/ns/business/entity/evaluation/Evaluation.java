/*
 * MyBatis-Plus row for tb_evaluation. Its string id is generated on insert when left null, and the
 * camel-case fields map to snake_case columns.
 */
package com.garralin.ns.business.entity.evaluation;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 评价
 */
@Data
@ApiModel("tb_evaluation")
@TableName("tb_evaluation")
public class Evaluation implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;

    @ApiModelProperty("办件编号")
    private String instanceCode;

    /**
     * The result is stored as free text, and no set of allowed values is enforced here.
     */
    @ApiModelProperty("评价结果")
    private String evaluationResult;
}
