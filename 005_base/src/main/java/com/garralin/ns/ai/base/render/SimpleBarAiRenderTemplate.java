/*
 * Renders a bar chart from one entry of the data map. The JSON config says which map key holds the
 * rows and which row fields give the bar names and values. render collects the rows and passes
 * them, with those field names, to the classpath template simplebar.ftl.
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

class SimpleBarAiRenderTemplate implements AiRenderTemplate {
    private SimpleBarAiRenderTemplateConfig simpleBarAiRenderTemplateConfig;

    public SimpleBarAiRenderTemplate(String simpleBarRenderTemplateConfigJson) {
        simpleBarAiRenderTemplateConfig = JSONObject.parseObject(simpleBarRenderTemplateConfigJson, SimpleBarAiRenderTemplateConfig.class);
    }

    @Override
    public String render(Map data) {
        Map<String, Object> renderMap = new HashMap<>();

        List rows = new ArrayList<>();
        // A missing key, or rows that are all null, returns the fixed no-result text rather than
        // template output.
        if (!data.containsKey(simpleBarAiRenderTemplateConfig.getData())) {
            return "未查询到结果";
        }
        // A single non-list value becomes a one-row list, so the template always gets a list.
        if (data.get(simpleBarAiRenderTemplateConfig.getData()) instanceof List) {
            rows = (List) data.get(simpleBarAiRenderTemplateConfig.getData());
        } else {
            rows.add(data.get(simpleBarAiRenderTemplateConfig.getData()));
        }
        rows = CollectionUtil.removeNull(rows);
        if (CollectionUtil.isEmpty(rows)) {
            return "未查询到结果";
        }
        renderMap.put("nameField", simpleBarAiRenderTemplateConfig.getNameField());
        renderMap.put("valueField", simpleBarAiRenderTemplateConfig.getValueField());
        renderMap.put("rows", rows);
        // An absent messageId becomes an empty string.
        renderMap.put("messageId", data.getOrDefault("messageId", ""));
        // A new engine is built on each call, reading from the templates folder on the classpath.
        TemplateEngine engine = TemplateUtil.createEngine(new TemplateConfig("templates", TemplateConfig.ResourceMode.CLASSPATH));
        Template template = engine.getTemplate("simplebar.ftl");
        return template.render(renderMap);
    }

    @Data
    public static class SimpleBarAiRenderTemplateConfig {
        private String nameField;
        private String valueField;
        private String data;
    }
}
