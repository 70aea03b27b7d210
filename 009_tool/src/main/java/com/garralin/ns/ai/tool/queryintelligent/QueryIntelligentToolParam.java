/*
 * Arguments the model passes to QueryIntelligent; either field may be null, because the schema
 * doesn't require them.
 */
package com.garralin.ns.ai.tool.queryintelligent;

import com.garralin.ns.ai.base.tool.AIToolParam;
import lombok.Data;

@Data
public class QueryIntelligentToolParam extends AIToolParam{
    /**
     * 关键词
     */
    private String queryKeyword;

    /**
     * 查询方案
     */
    private String queryScheme;
}
