/*
 * Resolves a geometry from the user's raw input, then finds the query scheme the model named among
 * all stored schemes. It packs the keyword, the matched scheme id and name, and the geometry into
 * a structured result. A short text echoing the scheme and keyword goes back to the model.
 */
package com.garralin.ns.ai.tool.queryintelligent;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.tool.aigeometry.AiGeometryToolCallResult;
import com.garralin.ns.ai.tool.util.AIGeometryToolUtil;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;
import com.garralin.ns.onemap.zncx.service.TbZNCXService;

import java.util.List;

public class QueryIntelligentTool extends AiBaseTool<QueryIntelligentToolParam,QueryIntelligentToolDefinition> {

    @Override
    protected AiToolResult call(QueryIntelligentToolParam param) {
        QueryIntelligentToolResult zncxToolResult = new QueryIntelligentToolResult();
        // The geometry comes from the full user input in the tool context, not from the model's
        // parameters, and is attached whether or not a scheme matches.
        AiGeometryToolCallResult aiGeometryToolCallResult = AIGeometryToolUtil.getGeometry(aiToolContext.getUserInput(), this.aiToolContext, this.aiMessageConsumer);
        zncxToolResult.setQueryKeyword(param.getQueryKeyword());
        TbZNCXService tbZNCXService = SpringContextUtil.getBean(TbZNCXService.class);
        //获取所有图斑查询方案
        List<TbZNCX> zncxSchemas = tbZNCXService.search("");
        // Names are compared ignoring case, and status is not checked, so a disabled scheme still
        // matches here. With duplicate names any one may be picked; with no match the scheme id
        // and name stay null.
        TbZNCX zncxSchema = zncxSchemas.stream().filter(f->f.getName().equalsIgnoreCase(param.getQueryScheme())).findAny().orElse(null);
        if (zncxSchema != null) {
            zncxToolResult.setQuerySchemeName(zncxSchema.getName());
            zncxToolResult.setQuerySchemeId(zncxSchema.getId());
        }
        zncxToolResult.setGeometry(aiGeometryToolCallResult);
        // Echoes the model's own values, so a scheme given as "Parcel" appears as "Parcel" even
        // when it is stored as "parcel" or matches nothing.
        String modelResult = String.format("查询方案为：%s;查询关键字为：%s", param.getQueryScheme(), param.getQueryKeyword());
        // Forces the final-tool flag on, whatever the model sent for is_final_tool.
        param.set_final_tool(true);
        return new AiToolResult(modelResult,zncxToolResult, param);
    }
}
