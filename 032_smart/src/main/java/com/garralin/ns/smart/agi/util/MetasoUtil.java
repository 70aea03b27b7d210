/*
 * Talks to a configured search service whose bearer token depends on a scene id: getRole reads a
 * JSON object from the ai-tools parameters and picks the token stored under that id. search
 * streams an answer to a question scoped to the scene. filePreview fetches the file at a given
 * path and copies it into the servlet response as a PDF. The base URL and token are looked up anew
 * for every request.
 */
package com.garralin.ns.smart.agi.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

@Component
public class MetasoUtil {

    private final String Metaso_Url = "metaso-api";

    private final String Metaso_role = "metaso-authorization";

    @Autowired
    private AgiParamConfigUtil agiParamConfigUtil;

    /**
     * 流式返回
     */
    public Flux<String> search(String message, String sceneId) {
        // The scene id is used twice: it chooses the token, and it is sent as searchTopicId.
        WebClient client = createWebClient(sceneId);
        JSONObject json = new JSONObject();
        json.put("question", message);
        json.put("searchTopicId", sceneId);
        json.put("stream", true);
        Flux<String> stringFlux = client.post()
            .uri("/api/open/search/v2")
            .contentType(MediaType.APPLICATION_JSON)
            .accept(MediaType.TEXT_EVENT_STREAM)
            .bodyValue(JSON.toJSONString(json))
            .retrieve()
            .bodyToFlux(String.class);
        return stringFlux;
    }

    public void filePreview(HttpServletResponse response, String path, String sceneId) {
        HttpRequest request = create(path, Method.GET, sceneId);
        HttpResponse execute = request.execute();
        // The status is checked before the servlet response is touched, so a failed fetch throws
        // without writing any headers or body to the client.
        if (200 != execute.getStatus()) {
            throw new RuntimeException(execute.body());
        }
        try (InputStream is = new BufferedInputStream(execute.bodyStream());
             // 输出流
             OutputStream outputStream = new BufferedOutputStream(response.getOutputStream());

        ) {
            // The headers are set before the first write so they go out ahead of the body, and the
            // PDF content type is fixed whatever the upstream sends.
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/pdf;charset=utf-8");
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "No-cache");
            response.setDateHeader("Expires", 0);
            // 逐块复制，直到读完整个文件
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();

        } catch (Exception e) {
            // Read, write and close failures are rethrown with only the original message, so the
            // cause's stack trace is not kept.
            throw new RuntimeException("文件下载异常：" + e.getMessage());
        }

    }
    private HttpRequest create(String path, Method method, String sceneId) {
        String api = agiParamConfigUtil.getParam(Metaso_Url);
        String authorization = getRole(sceneId);
        HttpRequest request = HttpUtil.createRequest(method, api + path);
        request.header("Authorization", "Bearer " + authorization);
        return request;
    }

    private WebClient createWebClient(String sceneId) {
        String api = agiParamConfigUtil.getParam(Metaso_Url);
        String authorization = getRole(sceneId);
        return WebClient.builder().baseUrl(api).defaultHeader("Authorization", "Bearer " + authorization).build();
    }

    private String getRole(String sceneId) {
        // The parameter must hold a JSON object keyed by scene id, and an id that is absent from
        // it yields null.
        String json = agiParamConfigUtil.getParam(Metaso_role);
        JSONObject object = JSON.parseObject(json);
        return object.getString(sceneId);
    }
}
