/*
 * Maps one row of tb_onemap4_data_analysis: the remote server and model an analysis runs on, the
 * task it started and that task's state, plus the diagram and open-parameter settings kept as JSON
 * text.
 */
package com.garralin.ns.onemap.analysis.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 数据分析（ginsight 服务）；f_store 为显示位置
 */
@Data
@TableName("tb_onemap4_data_analysis")
public class TbBizDataAnalysis implements Serializable {

    /**
     * ASSIGN_UUID makes MyBatis-Plus generate a UUID string key on insert when fid is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String fid;

    @TableField("f_server_id")
    private String fserverId;

    @TableField("f_server_name")
    private String fserverName;

    @TableField("f_server_model_id")
    private String fserverModelId;

    @TableField("f_server_task_id")
    private String fserverTaskId;

    @TableField("f_server_task_state")
    private String fserverTaskState;

    /**
     * Raw JSON text; nothing in this class parses or checks it.
     */
    @TableField("f_diagramjson")
    private String fdiagramjson;

    @TableField("f_openparammetas")
    private String fopenparammetas;

    @TableField("f_store")
    private Integer fstore;

    @TableField("f_create_time")
    private LocalDateTime fcreateTime;

    @TableField("f_update_time")
    private LocalDateTime fupdateTime;
}
