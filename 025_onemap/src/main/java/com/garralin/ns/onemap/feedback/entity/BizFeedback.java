/*
 * Maps tb_onemap4_feedback, which holds two kinds of record: user feedback, filled with content,
 * contacts, a diagnostic log and a handling result, and pushed messages, filled with update
 * details and a receiver. Files holds comma-joined attachment paths for both kinds.
 */
package com.garralin.ns.onemap.feedback.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 意见反馈（type 1）与消息推送（type 2）
 */
@Data
@TableName("tb_onemap4_feedback")
public class BizFeedback implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * Feedback is saved with 1; saveMessage stores whatever type its caller passes.
     */
    @TableField("f_type")
    private Integer type;

    @TableField("f_content")
    private String content;

    @TableField("f_phone")
    private String phone;

    @TableField("f_email")
    private String email;

    @TableField("f_has_diagnostic_log")
    private Integer hasDiagnosticLog;

    @TableField("f_diagnostic_log_content")
    private String diagnosticLogContent;

    /**
     * Comma-separated file-server paths, or null when there are no attachments.
     */
    @TableField("f_files")
    private String files;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_createtime")
    private Date createtime;

    /**
     * 0 when feedback is saved, 1 once handleFeedback records a result; message rows leave it
     * null.
     */
    @TableField("f_status")
    private Integer status;

    @TableField("f_handle_result")
    private String handleResult;

    @TableField("f_handle_time")
    private Date handleTime;

    /**
     * 0 unread, 1 read; every insert in the service starts at 0.
     */
    @TableField("f_is_read")
    private Integer isRead;

    @TableField("f_update_type")
    private String updateType;

    @TableField("f_update_source")
    private String updateSource;

    @TableField("f_update_ip")
    private String updateIp;

    @TableField("f_update_desc")
    private String updateDesc;

    /**
     * Free text from the caller, unlike the Date columns.
     */
    @TableField("f_update_time")
    private String updateTime;

    @TableField("f_receiver")
    private String receiver;

    @TableField("f_receiver_id")
    private String receiverId;
}
