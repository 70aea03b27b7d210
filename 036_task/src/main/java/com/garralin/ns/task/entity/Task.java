/*
 * MyBatis-Plus entity for tb_biz_task with a Lombok builder, mapping each field to an f_ column.
 * MyBatis-Plus generates the string id as a UUID on insert when it is unset, while jobId is an
 * integer set separately. Dates are serialised to JSON as "yyyy-MM-dd HH:mm:ss" in GMT+8.
 */
package com.garralin.ns.task.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分析引擎调度任务：id 为本地主键，jobId 为调度端启动后返回的任务号
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_biz_task")
public class Task {

    /**
     * ASSIGN_UUID fills the id on insert only when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_jobid")
    private Integer jobId;

    @TableField("f_name")
    private String name;

    @TableField("f_group")
    private String group;

    @TableField("f_handler")
    private String handler;

    @TableField("f_param")
    private String param;

    @TableField("f_author")
    private String author;

    @TableField("f_desc")
    private String desc;

    @TableField("f_status")
    private Integer status;

    /**
     * Stored as an integer, whereas the callback DTO carries progress as text; the callback test
     * expects "100" to come back as 100.
     */
    @TableField("f_progress")
    private Integer progress;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField("f_createtime")
    private Date createTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField("f_starttime")
    private Date startTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField("f_endtime")
    private Date endTime;
}
