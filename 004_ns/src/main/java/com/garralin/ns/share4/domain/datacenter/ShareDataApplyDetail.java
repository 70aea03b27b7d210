/*
 * Maps one row of tb_share4_data_apply_detail through MyBatis-Plus, where each row is one dataset
 * requested inside a data application and links back to it through applyId. Lombok @Data generates
 * accessors, equals and hashCode over every field. In the test, dataId has the form
 * "default:s4_share4_data" and xzqLimit carries a district item code.
 */
package com.garralin.ns.share4.domain.datacenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据申请明细：一条数据集及其提取条件（行政区、格式、裁切、过滤、字段、切片级别）
 */
@Data
@TableName(value = "tb_share4_data_apply_detail")
public class ShareDataApplyDetail implements Serializable {
    @TableId(value = "f_id")
    private String id;
    /**
     * Holds the id of the owning ShareDataApplyInfo row.
     */
    @TableField(value = "f_applyid")
    private String applyId;
    @TableField(value = "f_dataid")
    private String dataId;
    @TableField(value = "f_dataname")
    private String dataName;
    @TableField(value = "f_datatype")
    private Integer dataType;
    /**
     * Stored as a single string; the test sends one district item code here.
     */
    @TableField(value = "f_xzqlimit")
    private String xzqLimit;
    @TableField(value = "f_orgtype")
    private String orgType;
    @TableField(value = "f_exportformat")
    private String exportFormat;
    @TableField(value = "f_clip")
    private Integer clip;
    @TableField(value = "f_filter")
    private String filter;
    @TableField(value = "f_fields")
    private String fields;
    /**
     * minLevel and maxLevel are nullable Integers, so a request may omit either one.
     */
    @TableField(value = "f_minlevel")
    private Integer minLevel;
    @TableField(value = "f_maxlevel")
    private Integer maxLevel;

    /**
     * Excluded from column mapping so MyBatis-Plus never treats it as a table field.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
