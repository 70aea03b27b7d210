/*
 * Maps one row of tb_cloud_query_statistics that ties a task id, a query id and a data id together
 * with a type, a parameter text and a creation time; the builder fills rows in code.
 */
package com.garralin.ns.smart.znts.entity;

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

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query_statistics", autoResultMap = true)
public class CloudQueryStatistics implements Serializable {

    /**
     * ASSIGN_UUID fills the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_task_id")
    private String taskId;

    @TableField("f_query_id")
    private String queryId;

    @TableField("f_data_id")
    private String dataId;

    @TableField("f_type")
    private Integer type;

    @TableField("f_param")
    private String param;

    @TableField("f_create_time")
    private Date createTime;
}
