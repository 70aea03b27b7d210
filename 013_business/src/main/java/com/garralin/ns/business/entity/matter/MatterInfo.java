/*
 * MyBatis-Plus row for tb_matter_info. Only the key is mapped, and it is generated on insert when
 * left null.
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
 * 事项信息
 */
@Data
@ApiModel("tb_matter_info")
@TableName("tb_matter_info")
public class MatterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;
}
