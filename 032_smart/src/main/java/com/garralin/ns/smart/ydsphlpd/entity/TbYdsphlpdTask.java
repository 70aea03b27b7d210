/*
 * Maps one analysis task row of tb_smart_ydsphlpd_task: the user id and name, a task name, status,
 * a uniqueTaskId, a message, the numeric fields dkzmj, yzzmj and yzbl, cost, analysis time and
 * creation time.
 */
package com.garralin.ns.smart.ydsphlpd.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/** 用地审批核发及占补平衡预审帮办导则分析任务 */
@Data
@TableName(value = "tb_smart_ydsphlpd_task", autoResultMap = true)
public class TbYdsphlpdTask implements Serializable {

    /**
     * ASSIGN_UUID fills the id on insert when it is null; uniqueTaskId is a separate column and
     * gets no such generation.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_user_name")
    private String userName;

    @TableField("f_name")
    private String name;

    /**
     * status has no default here; a new object leaves it null until it is set.
     */
    @TableField("f_status")
    private Integer status;

    @TableField("f_unique_task_id")
    private String uniqueTaskId;

    @TableField("f_msg")
    private String msg;

    @TableField("f_dkzmj")
    private Double dkzmj;

    @TableField("f_yzzmj")
    private Double yzzmj;

    @TableField("f_yzbl")
    private Double yzbl;

    @TableField("f_cost")
    private Double cost;

    @TableField("f_analysis_time")
    private Date analysisTime;

    @TableField("f_create_time")
    private Date createTime;
}
