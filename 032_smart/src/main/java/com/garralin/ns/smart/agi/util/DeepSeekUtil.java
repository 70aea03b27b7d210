/*
 * Sends chat-completion requests to a configured model service, either as an event stream through
 * WebClient or as a single blocking call through a hutool request. Both public methods build the
 * same body from the caller's history plus the new user message and differ only in the stream flag
 * and transport. The base URL and bearer token come from the ai-tools parameters on each call.
 */
package com.garralin.ns.smart.agi.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.smart.agi.dto.DeepSeekReqDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

@Component
public class DeepSeekUtil {
    private final String DeepSeek_Url = "deepseek-api";

    private final String DeepSeek_role = "deepseek-authorization";

    @Autowired
    private AgiParamConfigUtil agiParamConfigUtil;

    /**
     * 流式返回
     */
    public Flux<String> chatStream(String message, List<DeepSeekReqDTO> history, Boolean reasoner) {
        DeepSeekReqDTO user = DeepSeekReqDTO.builder().content(message).role("user").build();
        // The user message is appended to the caller's own list, so that list must be mutable and
        // grows by one on every call. Reusing the list across calls carries the earlier turns
        // along.
        history.add(user);
        Map<String, Object> params = new HashMap<>();
        params.put("messages", history);
        // A null or false reasoner selects the chat model, and only true selects the reasoner
        // model.
        params.put("model", reasoner != null && reasoner ? "deepseek-reasoner" : "deepseek-chat");
        params.put("max_tokens", 4096);
        params.put("presence_penalty", 0);
        Map<String, String> responseFormat = new HashMap<>();
        responseFormat.put("type", "text");
        params.put("response_format", responseFormat);
        params.put("stream", true);
        params.put("temperature", 0.7);

        // A new WebClient is built on each call, and Reactor defers the POST until the returned
        // Flux is subscribed. A missing parameter therefore throws at this call, while network
        // errors appear only on subscription.
        return createWebClient()
            .post()

            .uri("/chat/completions")
            .contentType(MediaType.APPLICATION_JSON)
            .accept(MediaType.TEXT_EVENT_STREAM)
            .bodyValue(JSON.toJSONString(params))
            .retrieve()
            .bodyToFlux(String.class);
    }


    public JSONObject chat(String message, List<DeepSeekReqDTO> history, Boolean reasoner) {
        DeepSeekReqDTO user = DeepSeekReqDTO.builder().content(message).role("user").build();
        history.add(user);
        Map<String, Object> params = new HashMap<>();
        params.put("messages", history);
        params.put("model", reasoner != null && reasoner ? "deepseek-reasoner" : "deepseek-chat");
        params.put("max_tokens", 4096);
        params.put("presence_penalty", 0);
        Map<String, String> responseFormat = new HashMap<>();
        responseFormat.put("type", "text");
        params.put("response_format", responseFormat);
        params.put("stream", false);
        params.put("temperature", 0.7);

        HttpRequest request = create("/chat/completions", Method.POST);
        request.body(JSON.toJSONString(params));
        HttpResponse execute = request.execute();
        // Any status other than 200 throws with the raw body. Otherwise the whole completion
        // object is returned, parsed only as far as JSON.
        if (execute.getStatus() != 200) {
            throw new RuntimeException(execute.body());
        }
        return JSON.parseObject(execute.body());
    }

    private HttpRequest create(String path, Method method) {
        String api = agiParamConfigUtil.getParam(DeepSeek_Url);
        String authorization = agiParamConfigUtil.getParam(DeepSeek_role);
        HttpRequest request = HttpUtil.createRequest(method, api + path);
        request.header("Authorization", "Bearer " + authorization);
        return request;
    }

    private WebClient createWebClient() {
        String api = agiParamConfigUtil.getParam(DeepSeek_Url);
        String authorization = agiParamConfigUtil.getParam(DeepSeek_role);
        return WebClient.builder().baseUrl(api).defaultHeader("Authorization", "Bearer " + authorization).build();
    }
}
