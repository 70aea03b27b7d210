/*
 * MyBatis-Plus row for a matter in the implementation list (tb_matter_approve_info). Its approveId
 * is the key that the charge, FAQ, flowchart, material and guide rows refer to.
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
 * 事项信息(实施清单)
 */
@Data
@ApiModel("tb_matter_approve_info")
@TableName("tb_matter_approve_info")
public class ApproveInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key column is approve_id, and its value is generated on insert when left null.
     */
    @TableId(value = "approve_id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String approveId;

    /**
     * The field has the same name as RightsInfo's key field.
     */
    @ApiModelProperty("目录ID")
    private String rightsId;

    @ApiModelProperty("基本编码")
    private String rightsCode;

    @ApiModelProperty("事项编码")
    private String approveCode;

    @ApiModelProperty("事项名称")
    private String approveName;

    @ApiModelProperty("机构名称")
    private String orgName;

    @ApiModelProperty("事项类型")
    private String typeCode;

    @ApiModelProperty("办件类型")
    private String transType;

    @ApiModelProperty("行使层级")
    private String approveSource;

    @ApiModelProperty("办理深度")
    private String transactLevel;

    @ApiModelProperty("最少次数")
    private Integer minSeq;

    /**
     * Several service objects are joined with '^'. String.split treats '^' as a regex anchor, so
     * splitting needs "\\^".
     */
    @ApiModelProperty("服务对象,多个用^隔开")
    private String serveObject;

    @ApiModelProperty("事项状态")
    private String approveState;

    @ApiModelProperty("受理条件")
    private String acceptanceCondition;

    /**
     * The charge and online flags are the strings "1" and "0", not booleans.
     */
    @ApiModelProperty("是否收费（1是，0否）")
    private String isCharge;

    @ApiModelProperty("是否网办（1是，0否）")
    private String isOnline;

    /**
     * The column name remark3 stays as it is, while the value holds the service category.
     */
    @ApiModelProperty("服务类别")
    private String remark3;

    @ApiModelProperty("数据来源")
    private String source;
}
