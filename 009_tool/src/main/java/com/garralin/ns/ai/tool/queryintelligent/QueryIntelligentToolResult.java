/*
 * Carries the structured output of one QueryIntelligent call: the keyword, the matched scheme id
 * and name (null when no scheme matched), and the geometry lookup result.
 */
package com.garralin.ns.ai.tool.queryintelligent;

import com.garralin.ns.ai.base.tool.AiToolCallResult;
import com.garralin.ns.ai.tool.aigeometry.AiGeometryToolCallResult;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper false, equality and hashing ignore inherited fields such as toolName.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
public class QueryIntelligentToolResult extends AiToolCallResult {
    /**
     * 查询关键字
     */
    private String queryKeyword;

    /**
     * 查询方案id
     */
    private Long querySchemeId;

    /**
     * 查询方案名称
     */
    private String querySchemeName;

    /**
     * 地址查询结果
     */
    private AiGeometryToolCallResult geometry;

    /**
     * Stamps the inherited toolName with the same constant the definition reports.
     */
    public QueryIntelligentToolResult(){
        this.toolName = QueryIntelligentToolDefinition.TOOL_NAME;
    }
}
