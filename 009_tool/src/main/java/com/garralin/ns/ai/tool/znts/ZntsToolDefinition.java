/*
 * Describes the cloud-query analysis tool to the model. It gives a fixed name, a description text,
 * and a function-call JSON schema with location, radius, groups and is_final_tool. The description
 * ends with the allowed group and item rules, rebuilt for the current request's user from the same
 * cloud-query config that ZntsTool uses to turn names into service ids. So the names the model is
 * told to pick are exactly the serviceAlias values that later resolve to ids.
 */
package com.garralin.ns.ai.tool.znts;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.smart.znts.service.ProvincialCloudQueryService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ZntsToolDefinition implements AiToolDefinition {
    /**
     * Used both by name() and as the function name inside the schema, so the two always agree.
     */
    public static final String TOOL_NAME = "znts";

    /**
     * The beans are resolved lazily on first getter use, through class initialization of this
     * holder.
     */
    private static class ServiceHolder {
        private static final LoginUserService LOGIN_USER_SERVICE =
                cn.hutool.extra.spring.SpringUtil.getBean(LoginUserService.class);

        private static final ProvincialCloudQueryService PROVINCIAL_CLOUD_QUERY_SERVICE =
                cn.hutool.extra.spring.SpringUtil.getBean(ProvincialCloudQueryService.class);
    }

    public LoginUserService getLoginUserService() {
        return ServiceHolder.LOGIN_USER_SERVICE;
    }

    public ProvincialCloudQueryService getProvincialCloudQueryService() {
        return ServiceHolder.PROVINCIAL_CLOUD_QUERY_SERVICE;
    }

    @Override
    public String name() {
        return TOOL_NAME;
    }

    @Override
    public String description() {
        // getAnalysis runs on every call, so each description (and each schema, which embeds it)
        // queries the user's config again.
        return "智能图审工具(这类工具都是最后一个工具调用)，是一款基于地理空间位置的专业分析工具，可以根据指定地点或空间位置进行多维度和多主题的空间数据查询和分析，能够整合查询包括土地分类、三区三线、土地利用现状等在内的内容，支持通过灵活分组（基础查询、规划查询、历年现状等）组合所需分析项，为土地资源评估、规划合规性审查、生态保护监管、历史变迁分析等提供高效且全面的空间数据支持与决策辅助，同时支持生成报告。返回的分析项必须要存在于分组规则中，规则如下：" + getAnalysis();
    }

    @Override
    public String inputSchema() {
        // The text block's two %s placeholders are filled with name() and description(). Only
        // is_final_tool is required; location, radius and groups may be left out by the model.
        return """
                {
                \t"type": "function",
                \t"function": {
                \t\t"name": "%s",
                \t\t"description": "%s",
                \t\t"parameters": {
                \t\t\t"type": "object",
                \t\t\t"properties": {
                \t\t\t\t"location": {
                \t\t\t\t\t"type": "string",
                \t\t\t\t\t"description": "分析点位地址（如：银川市马兰花广场）"
                \t\t\t\t},
                \t\t\t\t"radius": {
                \t\t\t\t\t"type": "integer",
                \t\t\t\t\t"description": "分析点位半径（单位：米 ，默认100米）",
                \t\t\t\t\t"default": 100
                \t\t\t\t},
                \t\t\t\t"groups": {
                \t\t\t\t\t"type": "array",
                \t\t\t\t\t"description": "分析组配置，注意：根据对话内容将分析项需按分组规则选择",
                \t\t\t\t\t"items": {
                \t\t\t\t\t\t"type": "object",
                \t\t\t\t\t\t"properties": {
                \t\t\t\t\t\t\t"name": {
                \t\t\t\t\t\t\t\t"type": "string",
                \t\t\t\t\t\t\t\t"description": "分组类型"
                \t\t\t\t\t\t\t},
                \t\t\t\t\t\t\t"items": {
                \t\t\t\t\t\t\t\t"type": "array",
                \t\t\t\t\t\t\t\t"items": {
                \t\t\t\t\t\t\t\t\t"type": "string"
                \t\t\t\t\t\t\t\t}
                \t\t\t\t\t\t\t}
                \t\t\t\t\t\t},
                \t\t\t\t\t\t"required": ["name", "items"]
                \t\t\t\t\t}
                \t\t\t\t},
                \t\t\t\t"is_final_tool": {
                \t\t\t\t\t"type": "boolean",
                \t\t\t\t\t"description": "是否是最后一个被调用的工具,使用默认值",
                \t\t\t\t\t"default": true
                \t\t\t\t}
                \t\t\t},
                \t\t\t"required": ["is_final_tool"],
                \t\t\t"examples": [{
                \t\t\t\t"location": "银川市马兰花广场",
                \t\t\t\t"radius": 100,
                \t\t\t\t"groups": [{
                \t\t\t\t\t\t"name": "基础查询",
                \t\t\t\t\t\t"items": ["土地分类", "永久基本农田"]
                \t\t\t\t\t},
                \t\t\t\t\t{
                \t\t\t\t\t\t"name": "土地管理",
                \t\t\t\t\t\t"items": ["土地供应"]
                \t\t\t\t\t}
                \t\t\t\t]
                \t\t\t}]
                \t\t}
                \t}
                }""".formatted(name(), description());
    }

    /**
     * Renders one rule per config entry as groupType, then "包含", then the serviceAlias values
     * joined by "、", then "；". For example, group "基础查询" with aliases "土地分类" and "永久基本农田" becomes
     * "基础查询包含土地分类、永久基本农田；".
     */
    private String getAnalysis() {
        try {
            //获取用户信息
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            LoginUserInfo loginUserInfo = getLoginUserService().getUserInfo(requestAttributes.getRequest());
            List<Map<String, Object>> mapList =
                    getProvincialCloudQueryService().getCloudQueryConfig(null, loginUserInfo.getUserId());
            StringBuilder sbr = new StringBuilder();
            for (Map<String, Object> map : mapList) {
                // A missing groupType or services entry throws here, which the catch below turns
                // into an empty rule list.
                String type = map.get("groupType").toString();
                sbr.append(type).append("包含");
                List<JSONObject> services = (List<JSONObject>) map.get("services");
                List<String> names = services.stream().map(m -> m.getString("serviceAlias")).collect(Collectors.toList());
                sbr.append(String.join("、", names));
                sbr.append("；");
            }
            return sbr.toString();
        } catch (Exception e) {
            // Any failure, including having no bound request, yields an empty string, so the
            // description ends right after its rules prefix.
            return "";
        }
    }
}
