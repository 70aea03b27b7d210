/*
 * Maps a row of tb_share4_data_copy, which records the offline copy status of one data
 * application. ShareDataApplyInfo.copyDetail holds this type, which ties the two together through
 * applyId.
 */
package com.garralin.ns.share4.domain.datacenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 数据申请的线下拷贝信息（每个申请一条）
 */
@Data
@TableName(value = "tb_share4_data_copy")
public class ShareDataCopy implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_applyid")
    private String applyId;
    @TableField(value = "f_status")
    private Integer status;
    /**
     * Serialized as "yyyy-MM-dd HH:mm:ss" in GMT+8, matching the application's own dates.
     */
    @TableField(value = "f_copydate")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date copyDate;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
