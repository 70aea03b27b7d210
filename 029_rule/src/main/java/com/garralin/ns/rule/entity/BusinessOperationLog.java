/*
 * MyBatis-Plus entity for tb_business_operation_log: one row per change to a business or rule,
 * recording who made it, what changed and when. The builder serves code that writes logs, while
 * the no-args constructor and setters serve binding. Once @NoArgsConstructor is present, Lombok's
 * @Builder needs the explicit @AllArgsConstructor.
 */
package com.garralin.ns.rule.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.rule.annotation.BeanExportField;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 业务操作日志表
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@TableName("tb_business_operation_log")
public class BusinessOperationLog {

    /**
     * MyBatis-Plus fills this with a UUID string on insert when it is left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /** 被操作的业务或规则id */
    @TableField("f_pid")
    private String pid;

    /**
     * Null when the access token matched no user; the row is still written.
     */
    @TableField("f_user_id")
    private String userId;

    @TableField("f_user_name")
    private String userName;

    @BeanExportField(fieldDesc = "操作人")
    @TableField("f_alis_name")
    private String alisName;

    @BeanExportField(fieldDesc = "业务名称")
    @TableField("f_business_name")
    private String businessName;

    @BeanExportField(fieldDesc = "规则名称")
    @TableField("f_rule_name")
    private String ruleName;

    /**
     * The tests read 1 for creating a business, 2 for editing it and 3 for deleting it.
     */
    @BeanExportField(fieldDesc = "操作类型")
    @TableField("f_type")
    private Integer type;

    @BeanExportField(fieldDesc = "操作时间")
    @TableField("f_operating_time")
    private Date operatingTime;

    /**
     * For edits this is JSON text holding beforeModify and afterModify values, so a rename shows
     * both the old and new names.
     */
    @BeanExportField(fieldDesc = "修改内容")
    @TableField("f_modify_content")
    private String modifyContent;

    /**
     * Query range bounds bound from request text in yyyy-MM-dd HH:mm:ss format; they map to no
     * column.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(exist = false)
    private Date startQueryDate;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(exist = false)
    private Date endQueryDate;

    /**
     * page and rows are paging inputs of list requests.
     */
    @TableField(exist = false)
    private Integer page;

    @TableField(exist = false)
    private Integer rows;
}
