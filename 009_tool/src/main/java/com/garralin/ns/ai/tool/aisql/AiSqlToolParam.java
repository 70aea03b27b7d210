/*
 * AiSql tool input: the base parameters plus the question text.
 */
package com.garralin.ns.ai.tool.aisql;

import com.garralin.ns.ai.base.tool.AIToolParam;

import lombok.Data;

@Data
public class AiSqlToolParam extends AIToolParam {
    /** 要转换为sql的用户问题 */
    private String message;
}
