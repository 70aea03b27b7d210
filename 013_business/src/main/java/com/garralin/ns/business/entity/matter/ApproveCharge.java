/*
 * MyBatis-Plus row for one fee item of an approval matter, stored in tb_matter_approve_charge and
 * linked to the matter through approveId.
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
 * 收费项目
 */
@Data
@ApiModel("tb_matter_approve_charge")
@TableName("tb_matter_approve_charge")
public class ApproveCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String id;

    @ApiModelProperty("事项ID")
    private String approveId;

    @ApiModelProperty("收费项目名称")
    private String feeName;

    @ApiModelProperty("收费标准")
    private String feeStand;

    @ApiModelProperty("收费依据")
    private String bylaw;

    /**
     * The flag is a string, so compare it with "1" or "0" rather than a number or boolean.
     */
    @ApiModelProperty("是否允许减免（1:是,0:否）")
    private String isDesc;

    @ApiModelProperty("允许减免依据")
    private String descExplain;

    /**
     * Holds the position of this fee item among a matter's items.
     */
    @ApiModelProperty("排序号")
    private Integer orderNum;
}
