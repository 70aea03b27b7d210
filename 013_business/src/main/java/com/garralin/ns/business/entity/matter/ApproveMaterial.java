/*
 * MyBatis-Plus row for one required application material of a matter, stored in
 * tb_matter_approve_material and linked through approveId.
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
 * 申请材料
 */
@Data
@ApiModel("tb_matter_approve_material")
@TableName("tb_matter_approve_material")
public class ApproveMaterial implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key column is material_id, and its value is generated on insert when left null.
     */
    @TableId(value = "material_id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String materialId;

    @ApiModelProperty("事项ID")
    private String approveId;

    @ApiModelProperty("材料名称")
    private String materialTitle;

    @ApiModelProperty("材料要求")
    private String acceptStandard;

    @ApiModelProperty("来源渠道")
    private String sourceChannel;

    @ApiModelProperty("法律依据")
    private String bylaw;

    @ApiModelProperty("材料类型")
    private String materialType;

    @ApiModelProperty("材料形式")
    private String materialStandard;

    @ApiModelProperty("填报须知")
    private String materialExplain;

    /**
     * The number of copies is stored as text, so it has to be parsed before doing any arithmetic.
     */
    @ApiModelProperty("份数")
    private String copiesNum;

    @ApiModelProperty("提交方式")
    private String commitWay;

    @ApiModelProperty("排序号")
    private Integer orderNum;
}
