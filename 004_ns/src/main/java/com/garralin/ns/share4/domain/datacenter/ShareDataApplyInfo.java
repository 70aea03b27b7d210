/*
 * Maps one data application header in tb_share4_data_apply. It also carries three non-column
 * fields (export status, detail rows and offline copy record) that are filled and read only in
 * Java and JSON. Dates are written to JSON as "yyyy-MM-dd HH:mm:ss" in GMT+8.
 */
package com.garralin.ns.share4.domain.datacenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 数据申请单；提取状态由导出任务得出，不存库
 */
@Data
@TableName(value = "tb_share4_data_apply")
public class ShareDataApplyInfo implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_name")
    private String name;
    @TableField(value = "f_userid")
    private String userId;
    @TableField(value = "f_username")
    private String userName;
    @TableField(value = "f_dataapplytype")
    private Integer dataApplyType;
    /**
     * The test approves an application by posting checkStatus 2 to /dataCenter/check/check.
     */
    @TableField(value = "f_checkstatus")
    private Integer checkStatus;
    @TableField(value = "f_checkpersonid")
    private String checkPersonId;
    @TableField(value = "f_checkdate")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date checkDate;
    @TableField(value = "f_downloadstatus")
    private Integer downloadStatus;
    /**
     * hasReadApply and hasReadCheck are the two flags that DataApplyFilterDTO filters on.
     */
    @TableField(value = "f_hasreadapply")
    private Integer hasReadApply;
    @TableField(value = "f_hasreadcheck")
    private Integer hasReadCheck;
    @TableField(value = "f_createtime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;

    /**
     * This field is not a column. The JSON key is this exact spelling, and the test reads
     * $.rows[0].dataExprotStatus, so renaming the field changes the API.
     */
    @TableField(exist = false)
    private Integer dataExprotStatus;

    /**
     * This field is not a column. The add request posts the rows as a "detail" JSON array in the
     * same body as the header.
     */
    @TableField(exist = false)
    private List<ShareDataApplyDetail> detail;

    /**
     * The one ShareDataCopy record for this application, attached outside the table mapping.
     */
    @TableField(exist = false)
    private ShareDataCopy copyDetail;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
