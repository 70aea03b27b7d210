/*
 * Column mappings for a service application, covering applicant details, requested service ids and
 * names, review status, end time and xzq limit, plus two unmapped fields for the related review
 * and users; the class declares no @TableName of its own.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 服务申请公共字段
 */
@Data
public class RestServiceApplyInfo {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Short type;
    /**
     * Each of these three is a single string column; this class does not split them or check them
     * against each other.
     */
    @TableField("f_serviceids")
    private String serviceIds;
    @TableField("f_servicenames")
    private String serviceNames;
    @TableField("f_servicegroupnames")
    private String serviceGroupNames;
    @TableField("f_userid")
    private String userId;
    @TableField("f_username")
    private String userName;
    @TableField("f_department")
    private String department;
    @TableField("f_leadername")
    private String leaderName;
    @TableField("f_address")
    private String address;
    @TableField("f_email")
    private String email;
    @TableField("f_tel")
    private String tel;
    @TableField("f_desc")
    private String desc;
    /**
     * checkStatus is held here as well as in RestServiceCheckInfo; nothing here keeps the two
     * copies equal.
     */
    @TableField("f_checkstatus")
    private Integer checkStatus;
    @TableField("f_serviceendtime")
    private Date serviceEndTime;
    @TableField("f_xzqlimit")
    private String xzqLimit;
    @TableField("f_xzqlimitname")
    private String xzqLimitName;
    @TableField("f_createtime")
    private Date createTime;
    /** 审核结果消息是否已读：1 已读 */
    @TableField("f_hasread")
    private Integer hasRead;
    /**
     * restServiceCheck and shareServiceUserList are exist=false, so MyBatis-Plus never loads them
     * and they stay null until code sets them.
     */
    @TableField(exist = false)
    private RestServiceCheck restServiceCheck;
    @TableField(exist = false)
    private List<ShareServiceUser> shareServiceUserList;
}
