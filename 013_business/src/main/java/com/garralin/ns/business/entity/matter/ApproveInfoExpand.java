/*
 * Maps one row of table tb_matter_approve_info_expand through MyBatis-Plus, holding extra settings
 * for one matter, linked by approveId. Lombok generates the accessors, equals/hashCode, a builder,
 * and both no-argument and all-argument constructors.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 事项扩展信息
 */
@ApiModel(value = "tb_matter_approve_info_expand")
@TableName(value = "tb_matter_approve_info_expand")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApproveInfoExpand implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, MyBatis-Plus generates a string id when a row is inserted with id null.
     */
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "主键id")
    private String id;

    @ApiModelProperty(value = "事项id")
    private String approveId;

    @ApiModelProperty(value = "事项名称")
    private String approveName;

    /**
     * Several values are joined with ^ in one column; String.split treats ^ as a regex anchor, so
     * it must be escaped when splitting.
     */
    @ApiModelProperty(value = "业务类型:多个用^隔开")
    private String businessType;

    @ApiModelProperty(value = "责任处室:多个用^隔开")
    private String responsibilityOffice;

    /**
     * Codes are kept as strings, so compare them with "1", not the number 1.
     */
    @ApiModelProperty(value = "表单类型:1 嵌入 2 跳转 3 通用")
    private String formType;

    @ApiModelProperty(value = "受理系统:1 一体化 2 两个大厅")
    private String acceptSystem;

    @ApiModelProperty(value = "对接系统:1 政务平台 2 长规")
    private String dockSystem;

    @ApiModelProperty(value = "受理人员名称")
    private String acceptUserName;

    @ApiModelProperty(value = "受理人员id")
    private String acceptUserId;

    @ApiModelProperty(value = "受理表单地址")
    private String acceptUrl;

    @ApiModelProperty(value = "申请表单地址")
    private String applyUrl;

    @ApiModelProperty(value = "事项库与第三方系统的关联code")
    private String approveRelationCode;
}
