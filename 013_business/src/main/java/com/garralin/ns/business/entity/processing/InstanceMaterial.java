/*
 * Entity for tb_processing_instance_material, with only a string primary key that MyBatis-Plus can
 * generate.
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
 * 办件材料基本信息
 */
@Data
@ApiModel("tb_processing_instance_material")
@TableName("tb_processing_instance_material")
public class InstanceMaterial implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID applies only when the id is null at insert time, so an id already set is written
     * as given.
     */
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;
}
