/*
 * Presents a remote tool's definition through AiToolDefinition and fetches it lazily over HTTP.
 * The first call to name, description or inputSchema sends a GET with the classname parameter and
 * the given headers. The call stores the returned data in definition, and all three getters then
 * read from it.
 */
package com.garralin.ns.ai.base.tool.http;

import com.garralin.ns.ai.base.HttpUtils;
import com.garralin.ns.ai.base.controller.RestResult;
import com.garralin.ns.ai.base.tool.AiToolDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * 远程工具的定义: 从 {host}/ai/tool/metadata 读取, 读取一次后缓存
 */
public class AiHttpToolDefinitionRequest implements AiToolDefinition {
    private final String host;
    private final String classname;
    private final Map<String, String> headerMap;
    /**
     * Null until the first successful fetch. A failed fetch leaves it null, so the next getter
     * call tries the request again.
     */
    private AiHttpToolDefinitionResponse definition;

    public AiHttpToolDefinitionRequest(String host, String classname, Map<String, String> headerMap) {
        this.host = host;
        this.classname = classname;
        this.headerMap = headerMap;
    }

    private AiHttpToolDefinitionResponse getDefinition() {
        if (definition == null) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("classname", classname);
            RestResult<AiHttpToolDefinitionResponse> result = HttpUtils.getHttp(host + "/ai/tool/metadata", paramMap, headerMap, AiHttpToolDefinitionResponse.class);
            // A null result, or one without data, throws a RuntimeException that names the
            // classname, and nothing is stored.
            if (result == null || result.getData() == null) {
                throw new RuntimeException(String.format("远程AI工具【%s】定义获取失败，请核查", classname));
            }
            definition = result.getData();
        }
        return definition;
    }

    @Override
    public String name() {
        // Each of these getters may trigger the remote fetch, so each may throw.
        return getDefinition().getName();
    }

    @Override
    public String description() {
        return getDefinition().getDescription();
    }

    @Override
    public String inputSchema() {
        return getDefinition().getInputSchema();
    }
}
