/*
 * Maps a service application header in tb_share4_service_apply, including its review state,
 * service end time, call frequency and IP scope. The detail and attachment lists ride along
 * without being columns and are filled separately. Every date field is written to JSON as
 * "yyyy-MM-dd HH:mm:ss" in GMT+8.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 服务申请主表；明细与附件另存
 */
@Data
@TableName(value = "tb_share4_service_apply")
public class ShareServiceApplyInfo implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_name")
    private String name;
    @TableField(value = "f_userid")
    private String userId;
    @TableField(value = "f_username")
    private String userName;
    @TableField(value = "f_department")
    private String department;
    @TableField(value = "f_checkstatus")
    private Integer checkStatus;
    @TableField(value = "f_checkpersonid")
    private String checkPersonid;
    @TableField(value = "f_checkdate")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date checkDate;
    /**
     * The property is named serviceendTime, with a lower-case e, and that spelling is also its
     * JSON key.
     */
    @TableField(value = "f_serviceendtime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date serviceendTime;
    /**
     * Frequency and IP scope are free-form strings; nothing here parses them.
     */
    @TableField(value = "f_frequency")
    private String frequency;
    @TableField(value = "f_ipscope")
    private String ipScope;
    /**
     * These two flags are what ServiceApplyFilterDTO matches when its value is not null or -1.
     */
    @TableField(value = "f_hasreadapply")
    private Integer hasReadApply;
    @TableField(value = "f_hasreadcheck")
    private Integer hasReadCheck;
    @TableField(value = "f_createtime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;

    /**
     * The list is not a column and has to be loaded from its own table.
     */
    @TableField(exist = false)
    private List<ShareServiceApplyDetail> detail;

    /**
     * The list is not a column; its rows link back here through
     * ShareServiceApplyAttachment.applyId.
     */
    @TableField(exist = false)
    private List<ShareServiceApplyAttachment> attachments;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
