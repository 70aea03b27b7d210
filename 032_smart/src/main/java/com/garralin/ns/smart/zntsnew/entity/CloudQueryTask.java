/*
 * Maps one cloud query task row of tb_cloud_query_task: the user, name, tag, parameter text,
 * status, message, sort value, address, area, point and creation time. CloudQueryRecordNew carries
 * a taskId column for the runs under a task.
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

/** 云查询任务: status 0进行中 1完成 -1失败 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query_task", autoResultMap = true)
public class CloudQueryTask implements Serializable {

    /**
     * ASSIGN_UUID fills the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_name")
    private String name;

    @TableField("f_tag")
    private String tag;

    /**
     * param is stored as text exactly as given; this class does not parse it.
     */
    @TableField("f_param")
    private String param;

    @TableField("f_status")
    private Integer status;

    @TableField("f_message")
    private String message;

    @TableField("f_sort")
    private Integer sort;

    @TableField("f_address")
    private String address;

    @TableField("f_area")
    private Double area;

    @TableField("f_lon")
    private Double lon;

    @TableField("f_lat")
    private Double lat;

    @TableField("f_create_time")
    private Date createTime;
}
