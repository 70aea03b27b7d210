/*
 * One log row of tb_ai_chat_log, holding the question and answer of a call together with its tool
 * name, parameters, result, error text and costs. pid and sessionId tie the row to its records.
 */
package com.garralin.ns.ai.chat.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * AI会话日志: 每次大模型/工具调用一条, sessionId为回答记录id
 */
@Data
@TableName("tb_ai_chat_log")
public class AiChatLog {
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("pid")
    private String pid;
    @TableField("session_id")
    private String sessionId;
    @TableField("name")
    private String name;
    @TableField("question")
    private String question;
    @TableField("answer")
    private String answer;
    /**
     * Both costs are Long objects, so a row can leave either one null when that step did not take
     * place.
     */
    @TableField("chat_cost")
    private Long chatCost;
    @TableField("tool_cost")
    private Long toolCost;
    @TableField("tool_name")
    private String toolName;
    @TableField("tool_params")
    private String toolParams;
    @TableField("tool_result")
    private String toolResult;
    @TableField("error_msg")
    private String errorMsg;
    @TableField("create_time")
    private Date createTime;
}
