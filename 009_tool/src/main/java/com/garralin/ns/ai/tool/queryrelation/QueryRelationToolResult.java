/*
 * Packages the queried feature, the analysis details and the chosen scheme for the caller,
 * labelled with the queryRelation tool name.
 */
package com.garralin.ns.ai.tool.queryrelation;

import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.ns.ai.base.tool.AiToolCallResult;
import com.garralin.ns.onemap.glfx.dto.GLFXResultDetail;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;
import lombok.Data;

import java.util.List;

@Data
public class QueryRelationToolResult extends AiToolCallResult {
    DataQueryResult baseInfo;
    List<GLFXResultDetail> relInfo;
    TbGLFX relSchema;

    /**
     * Sets the inherited toolName from TOOL_NAME, so every instance carries the same name as the
     * schema's function.
     */
    public QueryRelationToolResult() {
        this.toolName = QueryRelationToolDefinition.TOOL_NAME;
    }
}
