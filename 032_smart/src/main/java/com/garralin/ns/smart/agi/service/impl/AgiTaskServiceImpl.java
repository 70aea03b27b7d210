/*
 * Runs a question in two steps: analysisAI asks a model workspace to name a function key, and
 * analysis hands the model's JSON plus the request parameters to the BaseAgiService whose type
 * matches that key. Both steps report through one AgiTaskResult and turn every exception into
 * status -1 with the message under "message" in res, so callers check status instead of catching.
 */
package com.garralin.ns.smart.agi.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.smart.agi.dto.AgiRequestData;
import com.garralin.ns.smart.agi.service.AgiTaskService;
import com.garralin.ns.smart.agi.service.BaseAgiService;
import com.garralin.ns.smart.agi.util.AnythingLLMUtil;
import com.garralin.ns.smart.agi.vo.AgiTaskResult;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AgiTaskServiceImpl implements AgiTaskService {

    @Autowired
    private AnythingLLMUtil anythingLLMUtil;

    @Autowired
    private List<BaseAgiService> serviceList;

    /**
     * 与AI进行交互
     *
     * @param map 对话信息
     * @return 对话结果
     */
    @Override
    public AgiTaskResult analysisAI(Map<String, Object> map, String slug, String chatSlug) {
        AgiTaskResult result = AgiTaskResult.builder().build();
        Instant start = Instant.now();
        try {
            //1、调用AI进行交互
            AgiRequestData requestData = BeanUtil.mapToBean(map, AgiRequestData.class, true);
            JSONObject chat = anythingLLMUtil.chat(requestData.getMessage(), slug, chatSlug);
            // A null or empty answer is treated like an unsupported request.
            if (chat == null || chat.isEmpty()) {
                throw new RuntimeException("当前不具备描述中的功能");
            }
            result.setAiCost(Duration.between(start, Instant.now()).getSeconds());
            // The model's JSON is stored on msg before the key check, so an answer lacking
            // uniqueKey still reaches the caller; aiCost is counted in whole seconds.
            result.setMsg(chat);
            String uniqueKey = chat.getString("uniqueKey");
            result.setKey(uniqueKey);
            if (uniqueKey == null) {
                throw new RuntimeException("当前不具备描述中的功能");
            }
            result.setStatus(1);
        } catch (Exception e) {
            result.setStatus(-1);
            result.setError(e.getMessage());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", e.getMessage());
            result.setRes(jsonObject);
        }
        return result;
    }

    /**
     * 分析与计算任务
     *
     * @param result 上一步结果
     * @param map 对话信息
     * @return 分析结果
     */
    @Override
    public AgiTaskResult analysis(AgiTaskResult result, Map<String, Object> map) {
        try {
            String uniqueKey = result.getKey();
            JSONObject chat = result.getMsg();
            BaseAgiService service = getService(uniqueKey);
            //去除message和mode参数
            map.remove("message");
            map.remove("mode");
            chat.putAll(map);
            //去执行对应的算法
            result.setRes(service.execute(chat));
            result.setStatus(1);
        } catch (Exception e) {
            result.setStatus(-1);
            String error = "";
            for (StackTraceElement element : e.getStackTrace()) {
                error += element.toString();
            }
            result.setError(error);
            result.setStatus(-1);
            result.setError(e.getMessage());
            // The message is wrapped as res so the caller can store it as content, the same way as
            // a success.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", e.getMessage());
            result.setRes(jsonObject);
        }
        return result;
    }

    @Override
    public AgiTaskResult test(JSONObject chat, String chatSlug) {
        AgiTaskResult result = AgiTaskResult.builder().build();
        try {
            // Skips the model step because the caller supplies the JSON with uniqueKey itself; a
            // missing or unknown key fails in getService and comes back as status -1 with no res.
            BaseAgiService service = getService(chat.getString("uniqueKey"));
            result.setRes(service.execute(chat));
            result.setStatus(1);
        } catch (Exception e) {
            result.setStatus(-1);
            result.setError(e.getMessage());
        }
        return result;
    }

    private BaseAgiService getService(String uniqueKey) {
        // Keys match type ignoring case, the first match in the injected list wins, and no match
        // ends in a RuntimeException naming the key.
        BaseAgiService service = serviceList.stream().filter(f -> uniqueKey.equalsIgnoreCase(f.getType())).findFirst().orElse(null);
        if (service == null) {
            throw new RuntimeException("未找到关键字为【" + uniqueKey + "】的功能！");
        }
        return service;
    }
}
