/*
 * Calls an HTTP endpoint described by a gateway definition, as an AI tool. The model's JSON
 * arguments are filled into the definition's request template, the resulting request is sent, and
 * the JSON response is rendered through each configured render template. Each rendered piece
 * becomes an assistant message pushed to the consumer. The raw response body becomes the model
 * result.
 */
package com.garralin.ns.ai.base.tool.gateway;

import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.garralin.ns.ai.base.chat.message.AiAssistantMessage;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.gateway.AiGatewayDefinition;
import com.garralin.ns.ai.base.gateway.AiGatewayRenderTemplate;
import com.garralin.ns.ai.base.gateway.AiGatewayRequestTemplate;
import com.garralin.ns.ai.base.render.AiRenderTemplate;
import com.garralin.ns.ai.base.render.AiRenderTemplateUtil;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.ai.base.tool.AiToolResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class AiGatewayTool implements AiTool {

   private AiGatewayDefinition gatewayDefinition;
   private Map<String, String> headerMap;
    public AiGatewayTool(AiGatewayDefinition  aiGatewayDefinition, Map<String, String> headerMap) {
        this.gatewayDefinition = aiGatewayDefinition;
        this.headerMap = headerMap;
    }
    @Override
    public AiToolDefinition getToolDefinition() {
        return new AiGatewayToolDefinition(this.gatewayDefinition);
    }

    @Override
    public AiToolResult call(String toolInput, AiToolContext aiToolContext, Consumer<AiMessage> aiMessageConsumer) {
        // Clears UseBigDecimal from fastjson's default features so decimal numbers parse as Double
        // rather than BigDecimal. The same features are reused when parsing the response.
        int defaultFeature = JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.getMask();
        Map requestParams = JSON.parseObject(toolInput, Map.class, defaultFeature);
        // The request template is serialized to JSON text and used as a Hutool template, so
        // placeholders in its URL, method, headers, query or body are all filled from the
        // arguments.
        String requestTempateStr = JSONUtil.toJsonStr(gatewayDefinition.getRequestTemplate());
        Template requestTempate = TemplateUtil.createEngine( new TemplateConfig()).getTemplate(requestTempateStr);
        // Strings are JSON-escaped first, so an argument like a"b becomes a\"b and cannot break
        // the rendered JSON before it is parsed back into a request template.
        requestTempateStr = requestTempate.render((Map) escapeJsonValues(requestParams));
        AiGatewayRequestTemplate gatewayRequestTemplate = JSONUtil.toBean(requestTempateStr, AiGatewayRequestTemplate.class);
        // Configured headers override template headers with the same name.
        gatewayRequestTemplate.getHeader().putAll(headerMap);
        // Only "post", in any case, selects POST; every other method value falls back to GET.
        Method method =  gatewayRequestTemplate.getMethod().equalsIgnoreCase("post")?Method.POST : Method.GET;
        HttpRequest httpRequest = HttpUtil.createRequest(method, gatewayRequestTemplate.getUrl());
        httpRequest = httpRequest.addHeaders(gatewayRequestTemplate.getHeader());
        if (gatewayRequestTemplate.getQuery() != null) {
            httpRequest = httpRequest.form(gatewayRequestTemplate.getQuery());
        }
        if(gatewayRequestTemplate.getBody() != null &&  gatewayRequestTemplate.getBody().size() > 0) {
            httpRequest =  httpRequest.body(JSONUtil.toJsonStr(gatewayRequestTemplate.getBody()));
        }
        String resultStr = httpRequest.execute().body();
        Map resultMap= JSON.parseObject(resultStr, Map.class, defaultFeature);
        for(AiGatewayRenderTemplate template :  gatewayDefinition.getRenderTemplate()) {
            String messageId = UUID.randomUUID().toString();
            AiRenderTemplate aiRenderTemplate = AiRenderTemplateUtil.getTemplate(template.getType(), template.getConfig());
            // A fresh id goes into the response map before each render, so the template can embed
            // it and the emitted message carries the same id. Each later template overwrites the
            // key.
            resultMap.put("messageId", messageId);
            String renderResult = aiRenderTemplate.render(resultMap) + "\r\n";
            AiMessage aiMessage = new AiAssistantMessage(renderResult);
            aiMessage.setIsReturn(true);
            aiMessage.setIsStore(true);
            aiMessage.setMessageId(messageId);
            if(aiMessageConsumer != null) {
                aiMessageConsumer.accept(aiMessage);
            }
        }
        AiGatewayToolCallResult aiToolCallResult = new AiGatewayToolCallResult(gatewayDefinition.getRequestDefinition().getName());
        aiToolCallResult.setData(resultStr);
        AiToolResult aiToolResult = new AiToolResult(resultStr, aiToolCallResult);
        // The response itself is not returned or stored as a message; the rendered messages were
        // flagged for both.
        aiToolResult.setReturn(false);
        aiToolResult.setStore(false);
        return  aiToolResult;
    }

    /**
     * Recursively copies maps into insertion-ordered maps, escaping each String value with
     * JSONUtil.quote and no surrounding quotes. Numbers, booleans, lists and other values pass
     * through unchanged, so strings inside lists are not escaped.
     */
    private static Object escapeJsonValues(Object value) {
        if (value instanceof String) {
            return JSONUtil.quote((String) value, false);
        }
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(entry.getKey(), escapeJsonValues(entry.getValue()));
            }
            return copy;
        }
        return value;
    }
}
