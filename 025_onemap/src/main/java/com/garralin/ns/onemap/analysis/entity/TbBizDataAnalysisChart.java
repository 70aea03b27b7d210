/*
 * Maps one chart of an analysis in tb_onemap4_data_analysis_chart, keeping the chart definition as
 * JSON text.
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
 * 数据分析图表
 */
@Data
@TableName("tb_onemap4_data_analysis_chart")
public class TbBizDataAnalysisChart implements Serializable {

    /**
     * UUID string key, generated on insert when fid is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String fid;

    /**
     * Holds the fid of the TbBizDataAnalysis row the chart belongs to; no relation is declared, so
     * the link is kept only by this value.
     */
    @TableField("f_data_analysis_id")
    private String fdataAnalysisId;

    @TableField("f_name")
    private String fname;

    @TableField("f_chartjson")
    private String fchartjson;

    @TableField("f_create_time")
    private LocalDateTime fcreateTime;

    @TableField("f_update_time")
    private LocalDateTime fupdateTime;
}
