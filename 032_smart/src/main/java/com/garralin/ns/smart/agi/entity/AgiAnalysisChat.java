/*
 * Maps one row of tb_agi_analysis_chat, with column names given per field. Lombok supplies a
 * builder alongside the no-arg constructor MyBatis-Plus needs for reading rows.
 */
package com.garralin.ns.smart.agi.entity;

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

/** 智能分析会话 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_agi_analysis_chat", autoResultMap = true)
public class AgiAnalysisChat implements Serializable {

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills a generated UUID string on insert when id is null. An
     * id set through the builder is kept.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_name")
    private String name;

    @TableField("f_type")
    private String type;

    @TableField("f_collect")
    private Integer collect;

    @TableField("f_workspace")
    private String workspace;

    @TableField("f_chat_slug")
    private String chatSlug;

    /**
     * The annotation sets no fill strategy, so the caller sets createTime before insert.
     */
    @TableField("f_create_time")
    private Date createTime;
}
