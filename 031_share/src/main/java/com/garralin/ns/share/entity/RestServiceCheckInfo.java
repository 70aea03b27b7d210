/*
 * Column mappings for a service review, covering the application it refers to, the reviewer,
 * comments, date, authorization settings, end time, IP scope, frequency and xzq limit, plus
 * unmapped extraction info and a get type.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 服务审核公共字段
 */
@Data
public class RestServiceCheckInfo {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_type")
    private Short type;
    /**
     * applyId holds the id of a RestServiceApplyInfo row as a plain string; no foreign key is
     * declared here.
     */
    @TableField("f_applyid")
    private String applyId;
    @TableField("f_serviceids")
    private String serviceIds;
    @TableField("f_checkstatus")
    private Integer checkStatus;
    @TableField("f_checkpersonid")
    private String checkPersonId;
    @TableField("f_checkcomments")
    private String checkComments;
    @TableField("f_checkdate")
    private Date checkDate;
    /**
     * authorizeWay and authorizerType are bare Integer codes; this class defines no values for
     * them.
     */
    @TableField("f_authorizeway")
    private Integer authorizeWay;
    @TableField("f_authorizertype")
    private Integer authorizerType;
    @TableField("f_serviceendtime")
    private Date serviceEndTime;
    @TableField("f_ipscope")
    private String ipScope;
    @TableField("f_frequency")
    private String frequency;
    @TableField("f_xzqlimit")
    private String xzqLimit;
    @TableField("f_xzqlimitname")
    private String xzqLimitName;
    @TableField("f_createtime")
    private Date createTime;
    /**
     * extractInfo and extractInfos are both unmapped, and this class does not keep the single one
     * in the list.
     */
    @TableField(exist = false)
    private RestDataExtractInfo extractInfo;
    @TableField(exist = false)
    private List<RestDataExtractInfo> extractInfos;
    /** 获取方式：0 线下拷贝，1 线上下载 */
    @TableField(exist = false)
    private Integer getType;
}
