/*
 * Client for a workspace-and-thread chat API whose base URL and bearer token are read from the
 * ai-tools parameters on every request by create or createWebClient. The blocking calls list
 * workspaces, create and delete threads, and send a chat turn, all through getRes, which turns
 * non-200 replies into exceptions. The blocking chat wraps the user text in a fixed extraction
 * instruction and reduces the reply to a JSON object, while chatDSAsync streams a reply to the raw
 * message.
 */
package com.garralin.ns.smart.agi.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

@Component
public class AnythingLLMUtil {

    /**
     * These are parameter keys, not values: each names an entry under the ai-tools group that is
     * looked up through AgiParamConfigUtil.
     */
    private final String AnythingLLM_Url = "anythingLLM-api";

    private final String AnythingLLM_role = "anythingLLM-authorization";

    @Autowired
    private AgiParamConfigUtil agiParamConfigUtil;

    public JSONObject list() {
        HttpRequest request = create("/workspaces", Method.GET);
        JSONObject jsonObject = getRes(request.execute());
        return jsonObject;
    }

    public JSONObject creatChat(String name, String slug, String chatSlug) {
        // Creates a thread inside workspace slug, and chatSlug becomes the new thread's slug in
        // the body, so later chat and deleteChat calls address the thread by that value.
        HttpRequest request = create("/workspace/" + slug + "/thread/new", Method.POST);
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("slug", chatSlug);
        request.body(JSON.toJSONString(map));
        return getRes(request.execute());
    }

    public void deleteChat(String slug, String chatSlug) {
        // An empty or null thread slug makes this a no-op, so callers can delete without first
        // checking whether a thread was ever created.
        if (StringUtils.isNotEmpty(chatSlug)) {
            HttpRequest request = create("/workspace/" + slug + "/thread/" + chatSlug, Method.DELETE);
            getRes(request.execute());
        }
    }

    public JSONObject chat(String msg, String slug, String chatSlug) {
        return chat(msg, slug, chatSlug, false);
    }

    public JSONObject chat(String msg, String slug, String chatSlug, Boolean isLastChat) {
        HttpRequest request = create("/workspace/" + slug + "/thread/" + chatSlug + "/chat", Method.POST);
        Map<String, String> map = new HashMap<>();
        // The user text is embedded in a fixed instruction asking for the function parameters as a
        // comment-free JSON string, or an empty JSON string when nothing is found. isLastChat adds
        // a prefix that ties the request to the previous turn.
        String message = "从'" + msg + "'这句话中提取出所需的功能参数，并以json字符串返回，json字符串中不能出现注释，没有提取有效信息时返回json空字符串";
        if (isLastChat) {
            message = "基于上次对话" + message;
        }
        map.put("message", message);
        map.put("mode", "chat");
        request.body(JSON.toJSONString(map));
        JSONObject jsonObject = getRes(request.execute());
        String res = jsonObject.getString("textResponse");
        // Keeps only what follows the last reasoning block, since 8 is the length of the closing
        // tag: <think>x</think>{"a":1} becomes {"a":1}. The fence markers are then stripped so
        // that what remains parses as JSON.
        int i = res.lastIndexOf("</think>");
        if (i != -1) {
            res = res.substring(i + 8);
        }
        res = res.replaceAll("```json", "").replaceAll("```", "");
        return JSON.parseObject(res);
    }

    /**
     * The argument order differs from chat, with chatSlug before slug. Nothing is sent until the
     * returned Flux is subscribed, and the message goes out unwrapped.
     */
    public Flux<String> chatDSAsync(String message, String chatSlug, String slug) {
        WebClient webClient = createWebClient();

        Map<String, String> map = new HashMap<>();
        map.put("message", message);
        map.put("mode", "chat");
        return webClient.post()
                .uri(String.format("/workspace/%s/thread/%s/stream-chat", slug, chatSlug))
                .contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.TEXT_EVENT_STREAM)
                .bodyValue(JSON.toJSONString(map))
                .retrieve()
                .bodyToFlux(String.class);

    }

    private HttpRequest create(String path, Method method) {
        String api = agiParamConfigUtil.getParam(AnythingLLM_Url);
        String authorization = agiParamConfigUtil.getParam(AnythingLLM_role);
        HttpRequest request = HttpUtil.createRequest(method, api + path);
        request.header("Authorization", "Bearer " + authorization);
        return request;
    }

    private WebClient createWebClient() {
        String api = agiParamConfigUtil.getParam(AnythingLLM_Url);
        String authorization = agiParamConfigUtil.getParam(AnythingLLM_role);
        return WebClient.builder().baseUrl(api).defaultHeader("Authorization", "Bearer " + authorization).build();
    }

    /**
     * Any status other than 200 throws with the response body as the message. A body that is
     * exactly "OK" returns an empty object instead of being parsed.
     */
    private JSONObject getRes(HttpResponse execute) {
        int status = execute.getStatus();
        if (status != 200) {
            throw new RuntimeException(execute.body());
        }
        if ("OK".equals(execute.body())) {
            return new JSONObject();
        }
        return JSON.parseObject(execute.body());
    }

}
