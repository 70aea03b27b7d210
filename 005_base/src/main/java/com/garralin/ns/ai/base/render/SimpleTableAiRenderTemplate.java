/*
 * Turns a result map into table text. A JSON configuration names the map key that holds the rows
 * and lists the fields to show. The constructor parses that configuration once, and every render
 * call reads it. render builds the template model from rows, fields and messageId and renders it
 * with a Hutool template engine that loads templates from the classpath folder templates. A
 * missing key or no usable rows gives a fixed no-result message instead of a table.
 */
package com.garralin.ns.ai.base.render;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateEngine;
import cn.hutool.extra.template.TemplateUtil;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same flow as the bar and pie templates: rows from the configured key, nulls dropped, then
 * rendered with simpletable.ftl as a table of the configured fields.
 */
class SimpleTableAiRenderTemplate implements AiRenderTemplate {
    private SimpleTableAiRenderTemplateConfig simpleTableAiRenderTemplateConfig;

    public SimpleTableAiRenderTemplate(String simpleTableRenderTemplateConfigJson) {
        // Parsed once per instance; the same config object serves every later render call.
        simpleTableAiRenderTemplateConfig = JSONObject.parseObject(simpleTableRenderTemplateConfigJson, SimpleTableAiRenderTemplateConfig.class);
    }

    @Override
    public String render(Map data) {
        Map<String, Object> renderMap = new HashMap<>();
        List rows = new ArrayList<>();
        // A missing key returns the no-result text before any template work. A key that is present
        // with a null value goes on and is dropped by removeNull below.
        if (!data.containsKey(simpleTableAiRenderTemplateConfig.getData())) {
            return "未查询到结果";
        }
        // A list value is taken as the rows. Any other value becomes a one-row list; for example,
        // a config data of "item" and a map {item: {a: 1}} give rows [{a: 1}].
        if (data.get(simpleTableAiRenderTemplateConfig.getData()) instanceof List) {
            rows = (List) data.get(simpleTableAiRenderTemplateConfig.getData());
        } else {
            rows.add(data.get(simpleTableAiRenderTemplateConfig.getData()));
        }
        rows = CollectionUtil.removeNull(rows);
        // An empty list, or one that held only nulls, also ends with the no-result text.
        if (CollectionUtil.isEmpty(rows)) {
            return "未查询到结果";
        }
        renderMap.put("fields", simpleTableAiRenderTemplateConfig.getFields());
        // Defaults to an empty string, so the template always gets a non-null messageId.
        renderMap.put("messageId", data.getOrDefault("messageId", ""));
        renderMap.put("rows", rows);

        // A new engine is created on each call, and the template name resolves under the classpath
        // folder templates.
        TemplateEngine engine = TemplateUtil.createEngine(new TemplateConfig("templates", TemplateConfig.ResourceMode.CLASSPATH));
        Template template = engine.getTemplate("simpletable.ftl");
        return template.render(renderMap);
    }

    @Data
    public static class SimpleTableAiRenderTemplateConfig {
        private List<String> fields;
        private String data;
    }
}
