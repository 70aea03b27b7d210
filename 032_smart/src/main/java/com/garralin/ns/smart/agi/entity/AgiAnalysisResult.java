/*
 * Maps one row of tb_agi_analysis_result, holding an id and a JSON result. autoResultMap=true lets
 * the Jackson handler convert the result column when rows are read back.
 */
package com.garralin.ns.smart.agi.entity;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 智能分析结果 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_agi_analysis_result", autoResultMap = true)
public class AgiAnalysisResult implements Serializable {

    /**
     * IdType.INPUT makes MyBatis-Plus generate nothing, so the caller must set id before insert.
     */
    @TableId(value = "f_id", type = IdType.INPUT)
    private String id;

    /**
     * The fastjson2 JSONObject is written and read through Jackson.
     */
    @TableField(value = "f_result", typeHandler = JacksonTypeHandler.class)
    private com.alibaba.fastjson2.JSONObject result;
}
