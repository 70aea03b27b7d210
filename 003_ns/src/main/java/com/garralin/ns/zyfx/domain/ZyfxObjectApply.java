/*
 * MyBatis-Plus entity for tb_zyfx_object_apply. Each row is one resource application with the
 * applicant's contact details, check, export and download status codes, and an expiry time. Fields
 * marked exist = false are never read or written by MyBatis-Plus. They carry related records and
 * task state, and they stay null after a load until other code sets them.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资源申请项
 */
@Data
@TableName("tb_zyfx_object_apply")
public class ZyfxObjectApply implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_params")
    private String params;

    @TableField("f_objectname")
    private String objectname;

    @TableField("f_objectid")
    private String objectid;

    @TableField("f_createtime")
    private Date createtime;

    @TableField("f_checkstatus")
    private Integer checkstatus;

    /**
     * This is a Short rather than an Integer, so values are limited to the short range and
     * comparisons with int literals need unboxing.
     */
    @TableField("f_grouptype")
    private Short grouptype;

    @TableField("f_userid")
    private String userid;

    @TableField("f_dataapplytype")
    private Integer dataApplyType;

    @TableField("f_orderid")
    private String orderid;

    @TableField("f_dataexprotstatus")
    private Integer dataExprotStatus;

    @TableField("f_downloadstatus")
    private Integer downloadstatus;

    /**
     * Related records are held beside the row, and none of these three fields is a column.
     */
    @TableField(exist = false)
    private ZyfxDataApply dataDetail;

    @TableField(exist = false)
    private ZyfxApplyToken serviceDetail;

    @TableField(exist = false)
    private List<ZyfxObjectApproval> approvals;

    @TableField("f_username")
    private String username;

    @TableField("f_expiretime")
    private Date expiretime;

    @TableField(exist = false)
    private ZyfxObject originalDataInfo;

    /**
     * This field and the task fields after it are not columns, so they stay null after a load
     * until other code sets them.
     */
    @TableField(exist = false)
    private String currentTaskId;

    @TableField(exist = false)
    private String currentTaskName;

    @TableField(exist = false)
    private Date taskCreateTime;

    @TableField(exist = false)
    private String processInstanceId;

    @TableField(exist = false)
    private String currentAssignee;

    /**
     * A nested type of ShareFlowService is referenced by its fully qualified name, so this entity
     * depends on that flowable service class.
     */
    @TableField(exist = false)
    private com.garralin.ns.flowable.service.ShareFlowService.NextNodeAssignee currentNodeAssignee;

    @TableField(exist = false)
    private Boolean flowEnabled;

    @TableField("f_tel")
    private String tel;

    @TableField("f_email")
    private String email;

    @TableField("f_dwmc")
    private String dwmc;

    @TableField("f_purpose")
    private String purpose;

    @TableField("f_bz")
    private String bz;

    @TableField("f_gxlx")
    private Integer gxlx;

    @TableField("f_hjdwid")
    private String hjdwid;

    /**
     * Fully qualified list types are used here instead of imports, and neither this list nor
     * nextNodeAssignees is persisted.
     */
    @TableField(exist = false)
    private List<com.garralin.adf.gbpm.flow.entity.GbpmTbTaskComment> comments;

    @TableField(exist = false)
    private List<com.garralin.ns.flowable.service.ShareFlowService.NextNodeAssignee> nextNodeAssignees;
}
