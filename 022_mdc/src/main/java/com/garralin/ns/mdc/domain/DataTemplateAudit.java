/*
 * Maps one row of tb_mdc_template_audit: a template application with its applicant and type, the
 * request it concerns (url, method, params, results), and the audit outcome with auditor, remark
 * and time.
 */
package com.garralin.ns.mdc.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("tb_mdc_template_audit")
public class DataTemplateAudit implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_template_name")
    private String templateName;

    @TableField("f_apply_type")
    private String applyType;

    @TableField("f_applicant")
    private String applicant;

    @TableField("f_apply_time")
    private Date applyTime;

    @TableField("f_url")
    private String url;

    @TableField("f_method")
    private String method;

    @TableField("f_params")
    private String params;

    @TableField("f_results")
    private String results;

    @TableField("f_audit_status")
    private String auditStatus;

    @TableField("f_auditor")
    private String auditor;

    @TableField("f_audit_remark")
    private String auditRemark;

    @TableField("f_audit_time")
    private Date auditTime;

    @TableField("f_create_time")
    private Date createTime;
}
