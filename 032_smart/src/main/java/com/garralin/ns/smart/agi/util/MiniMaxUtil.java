/*
 * Converts text to speech through a configured service and returns the audio field of the reply.
 * voiceOutput posts the text with a fixed model and fixed voice and audio settings. It checks two
 * layers of failure: first the HTTP status, then a status code inside the reply's base_resp
 * object. The shared setting maps are static and are filled by the constructor.
 */
package com.garralin.ns.smart.agi.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

@Component
public class MiniMaxUtil {

    private final String Minimax_Url = "minimax-api";

    private final String Minimax_role = "minimax-authorization";

    private final String Minimax_group = "minimax-groupId";

    @Autowired
    private AgiParamConfigUtil agiParamConfigUtil;

    /**
     * These maps are static, so every instance shares them, and each construction puts the same
     * keys again with identical values.
     */
    private static Map<String, Object> voiceSetting = new HashMap<>();

    private static Map<String, Object> audioSetting = new HashMap<>();

    public MiniMaxUtil() {
        voiceSetting.put("speed", 1.0);
        voiceSetting.put("vol", 1.0);
        voiceSetting.put("pitch", 0);
        voiceSetting.put("voice_id", "presenter_male");
        voiceSetting.put("emotion", "neutral");

        audioSetting.put("sample_rate", 32000);
        audioSetting.put("bitrate", 128000);
        audioSetting.put("format", "mp3");
    }

    public String voiceOutput(String message) {
        String groupId = agiParamConfigUtil.getParam(Minimax_group);
        // The path is appended to the base URL with no separator, so the configured URL must end
        // with a slash. The group id travels as a query parameter.
        HttpRequest request = create("t2a_v2?GroupId=" + groupId, Method.POST);
        HashMap<String, Object> map = new HashMap<>();
        map.put("model", "speech-02-hd");
        map.put("text", message);
        map.put("stream", false);
        map.put("output_format", "url");
        map.put("voice_setting", voiceSetting);
        map.put("audio_setting", audioSetting);
        request.body(JSON.toJSONString(map));
        HttpResponse execute = request.execute();
        if (execute.getStatus() != 200) {
            throw new RuntimeException(execute.body());
        }
        JSONObject object = JSON.parseObject(execute.body());

        JSONObject baseResp = object.getJSONObject("base_resp");
        Integer code = baseResp.getInteger("status_code");
        // A status_code of zero means success. Any other value throws with status_msg, even though
        // the HTTP status was 200.
        if (code != 0) {
            throw new RuntimeException(baseResp.getString("status_msg"));
        }
        JSONObject data = object.getJSONObject("data");
        // The audio field of data is returned as is, and output_format asks for it in URL form.
        String url = data.getString("audio");

        return url;
    }

    public HttpRequest create(String path, Method method) {
        String api = agiParamConfigUtil.getParam(Minimax_Url);
        String authorization = agiParamConfigUtil.getParam(Minimax_role);
        HttpRequest request = HttpUtil.createRequest(method, api + path);
        request.header("Authorization", "Bearer " + authorization);
        return request;
    }

    public WebClient createWebClient() {
        String api = agiParamConfigUtil.getParam(Minimax_Url);
        String authorization = agiParamConfigUtil.getParam(Minimax_role);
        return WebClient.builder().baseUrl(api).defaultHeader("Authorization", "Bearer " + authorization).build();
    }
}
