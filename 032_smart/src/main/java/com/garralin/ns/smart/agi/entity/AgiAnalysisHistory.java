/*
 * Maps one row of tb_agi_analysis_history, with two columns stored as serialized data through type
 * handlers. autoResultMap=true makes MyBatis-Plus build a result map that applies those handlers
 * on read as well as on write. Without it, content and messages would not be converted back when
 * loaded.
 */
package com.garralin.ns.smart.agi.entity;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.garralin.ns.ai.chat.entity.AiMessageListTypeHandler;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.Data;

/** 智能分析记录: type 1问 2答, status 0分析中 1完成 -1失败 */
@Data
@TableName(value = "tb_agi_analysis_history", autoResultMap = true)
public class AgiAnalysisHistory implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_pid")
    private String pid;

    @TableField("f_type")
    private Integer type;

    @TableField("f_status")
    private Integer status;

    @TableField("f_relation")
    private String relation;

    /**
     * The field type is fastjson2's JSONObject even though fastjson's JSONObject is imported.
     * JacksonTypeHandler serializes it with Jackson into the column.
     */
    @TableField(value = "f_content", typeHandler = JacksonTypeHandler.class)
    private com.alibaba.fastjson2.JSONObject content;

    @TableField("f_msg")
    private String msg;

    @TableField("f_key")
    private String key;

    @TableField("f_thinks")
    private String thinks;

    @TableField("f_error")
    private String error;

    @TableField("f_cost")
    private Double cost;

    @TableField("f_voice")
    private String voice;

    /**
     * The initializer gives a record made with new an empty, mutable list, so callers can add
     * messages without a null check. A row read from the database gets whatever the handler
     * produces.
     */
    @TableField(value = "f_messages", typeHandler = AiMessageListTypeHandler.class)
    private List<com.garralin.ns.ai.base.chat.message.AiMessage> messages = new java.util.ArrayList<>();

    @TableField("f_create_time")
    private Date createTime;
}
