/*
 * Renders a pie chart the same way as the bar renderer, but with simplepie.ftl. The JSON config
 * names the data map key that holds the rows and the row fields for slice names and values.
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

class SimplePieAiRenderTemplate implements AiRenderTemplate {
    private SimplePieAiRenderTemplateConfig simplePieAiRenderTemplateConfig;

    public SimplePieAiRenderTemplate(String simpleTableRenderTemplateConfigJson) {
        // Config parsing happens once per instance, so the same field names apply to every render.
        simplePieAiRenderTemplateConfig = JSONObject.parseObject(simpleTableRenderTemplateConfigJson, SimplePieAiRenderTemplateConfig.class);
    }

    @Override
    public String render(Map data) {
        Map<String, Object> renderMap = new HashMap<>();
        List rows = new ArrayList<>();
        // No key, or only null entries once nulls are removed, gives the no-result text instead of
        // a chart.
        if (!data.containsKey(simplePieAiRenderTemplateConfig.getData())) {
            return "未查询到结果";
        }
        // A non-list value, e.g. a single map, is treated as a one-row list.
        if (data.get(simplePieAiRenderTemplateConfig.getData()) instanceof List) {
            rows = (List) data.get(simplePieAiRenderTemplateConfig.getData());
        } else {
            rows.add(data.get(simplePieAiRenderTemplateConfig.getData()));
        }
        rows = CollectionUtil.removeNull(rows);
        if (CollectionUtil.isEmpty(rows)) {
            return "未查询到结果";
        }
        renderMap.put("nameField", simplePieAiRenderTemplateConfig.getNameField());
        renderMap.put("valueField", simplePieAiRenderTemplateConfig.getValueField());
        // messageId falls back to an empty string when the data map has none.
        renderMap.put("messageId", data.getOrDefault("messageId", ""));
        renderMap.put("rows", rows);

        // The template is loaded from the templates folder on the classpath each time render runs.
        TemplateEngine engine = TemplateUtil.createEngine(new TemplateConfig("templates", TemplateConfig.ResourceMode.CLASSPATH));
        Template template = engine.getTemplate("simplepie.ftl");
        return template.render(renderMap);
    }

    @Data
    public static class SimplePieAiRenderTemplateConfig {
        private String nameField;
        private String valueField;
        private String data;
    }
}
