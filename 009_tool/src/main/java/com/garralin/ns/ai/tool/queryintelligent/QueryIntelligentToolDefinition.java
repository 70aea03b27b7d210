/*
 * Describes the tool to the model: a fixed name, a short description, and a JSON function schema.
 * The schema's description is rebuilt on every call from the enabled query schemes the service
 * returns, so the model sees the current scheme list each time.
 */
package com.garralin.ns.ai.tool.queryintelligent;

import cn.hutool.core.util.StrUtil;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;
import com.garralin.ns.onemap.zncx.service.TbZNCXService;

import java.util.List;
import java.util.stream.Collectors;

public class QueryIntelligentToolDefinition implements AiToolDefinition {
    /**
     * Also set as toolName by every result's constructor and repeated literally as "name" inside
     * the schema, so the two must change together.
     */
    public static final String TOOL_NAME = "QueryIntelligent";

    @Override
    public String name() {
        return TOOL_NAME;
    }

    @Override
    public String description() {
        return "智能查询工具,获取或查询符合用户语义的图斑信息";
    }

    @Override
    public String inputSchema() {
        // 定义工具的输入参数schema
        String inputSchema = "{\n\t\"type\": \"function\",\n\t\"function\": {\n\t\t\"name\": \"QueryIntelligent\",\n\t\t\"description\": \"从用户的自然语言中提取查询方案和关键字，首选工具，查询方案为完美契合特定需求场景（但场景覆盖有限）。当前可用查询方案：%s。需严格匹配查询方案,未匹配到查询方案时，则用queryonline工具进行查询。\",\n\t\t\"parameters\": {\n\t\t\t\"type\": \"object\",\n\t\t\t\"properties\": {\n\t\t\t\t\"queryKeyword\": {\n\t\t\t\t\t\"type\": \"string\",\n\t\t\t\t\t\"description\": \"从用户输入中识别核心查询词汇，只能是一个词\"\n\t\t\t\t},\n\t\t\t\t\"is_final_tool\": {\n\t\t\t\t\t\"type\": \"boolean\",\n\t\t\t\t\t\"description\": \"是否是最后一个被调用的工具\"\n\t\t\t\t},\n\t\t\t\t\"queryScheme\": {\n\t\t\t\t\t\"type\": \"string\",\n\t\t\t\t\t\"description\": \"从用户输入中识别出查询方案\"\n\t\t\t\t}\n\t\t\t},\n\t\t\t\"required\": [\n\t\t\t\t\"is_final_tool\"\n\t\t\t]\n\t\t}\n\t}\n}";
        TbZNCXService tbZNCXService =  SpringContextUtil.getBean(TbZNCXService.class);
        //获取已启用的图斑查询方案
        List<TbZNCX> zncxSchemas =  tbZNCXService.search("").stream().filter(f->f.getStatus()).collect(Collectors.toList());
        //拼接所有查询方案名称和描述
        String schemaInfo = String.join(";", zncxSchemas.stream().map(f -> f.getName()+(StrUtil.isBlank(f.getDesc())?"":"(" + f.getDesc() + ")")).collect(Collectors.toList()));
        // The template has a single %s, inside the function description. Its required list names
        // only is_final_tool, so queryKeyword and queryScheme may be missing from a call.
        inputSchema = String.format(inputSchema, schemaInfo);
        return inputSchema;
    }
}
