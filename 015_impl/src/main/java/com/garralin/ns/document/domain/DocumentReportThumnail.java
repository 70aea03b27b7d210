/*
 * MyBatis-Plus row of tb_document_report_thumnail pairing a string key with thumbnail image bytes
 * kept in column f_thumail.
 */
package com.garralin.ns.document.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 成果报告图片的缩略图
 */
@Data
@TableName("tb_document_report_thumnail")
public class DocumentReportThumnail {
    @TableId("f_id")
    private String id;
    @TableField("f_thumail")
    private byte[] thumail;
}
