/*
 * MyBatis-Plus row for tb_evaluation_dic. Only the key is mapped, and it is generated on insert
 * when left null.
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
 * 评价字典
 */
@Data
@ApiModel("tb_evaluation_dic")
@TableName("tb_evaluation_dic")
public class EvaluationDic implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;
}
