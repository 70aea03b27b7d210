/*
 * Maps one query run of tb_cloud_query_record_new under a taskId: its type, rid and cid, status,
 * message, total, success and failed counts, result ids as text, start and end times, and cost.
 */
package com.garralin.ns.smart.zntsnew.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 任务式云查询的单次查询记录: status 0查询中 1成功 -1失败 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query_record_new", autoResultMap = true)
public class CloudQueryRecordNew implements Serializable {

    /**
     * ASSIGN_UUID fills the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_task_id")
    private String taskId;

    @TableField("f_type")
    private Integer type;

    @TableField("f_rid")
    private String rid;

    @TableField("f_cid")
    private String cid;

    @TableField("f_status")
    private Integer status;

    @TableField("f_message")
    private String message;

    /**
     * The three counts are stored independently; no field here is derived from the others.
     */
    @TableField("f_total")
    private Integer total;

    @TableField("f_success")
    private Integer success;

    @TableField("f_failed")
    private Integer failed;

    /**
     * Stored as a single text column.
     */
    @TableField("f_result_ids")
    private String resultIds;

    @TableField("f_start_time")
    private Date startTime;

    @TableField("f_end_time")
    private Date endTime;

    @TableField("f_cost")
    private Double cost;
}
