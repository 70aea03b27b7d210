/*
 * One chat session row of tb_ai_chat. With ASSIGN_ID, MyBatis-Plus generates the id on insert when
 * it is null, and the tests read it back through getId right after save.
 */
package com.garralin.ns.ai.chat.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * AI会话表
 */
@Data
@TableName("tb_ai_chat")
public class AiChat {
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("user_id")
    private String userId;
    @TableField("name")
    private String name;
    @TableField("collect")
    private Integer collect;
    @TableField("create_time")
    private Date createTime;
}
