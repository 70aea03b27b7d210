/*
 * One message record of tb_ai_chat_history, tied to its chat session through pid. autoResultMap
 * makes MyBatis-Plus apply the type handler on messages when it reads rows, not only when it
 * writes them.
 */
package com.garralin.ns.ai.chat.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.ai.base.chat.message.AiMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * AI消息历史表: type 1问 2答, status 0进行中 1完成 -1失败
 */
@Data
@TableName(value = "tb_ai_chat_history", autoResultMap = true)
public class AiChatHistory {
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("pid")
    private String pid;
    @TableField("application")
    private String application;
    @TableField("type")
    private Integer type;
    @TableField("status")
    private Integer status;
    @TableField("create_time")
    private Date createTime;
    /**
     * Stored as JSON text through AiMessageListTypeHandler. It starts as an empty list, so a new
     * record saves an empty JSON array rather than null.
     */
    @TableField(value = "messages", typeHandler = AiMessageListTypeHandler.class)
    private List<AiMessage> messages = new ArrayList<>();
}
