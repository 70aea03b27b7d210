/*
 * Streams chat answers from an application on a knowledge-base chat server, keeping text chunks
 * and document references apart. For each stream, getStream looks up the server id of the
 * configured model through a blocking call to the application's model list. It then posts the last
 * message's content, together with the single knowledge base id, to the chat path for the
 * application and chat id. Each event becomes either an assistant message whose text also
 * accumulates in the shared total, or a reference message listing the cited documents. The URL,
 * bearer token, model name, application id and knowledge base id are fixed at construction.
 */
package com.garralin.ns.ai.base.chat.client;

import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.ai.base.RefObject;
import com.garralin.ns.ai.base.application.AIProviderType;
import com.garralin.ns.ai.base.application.AIReference;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.message.AIReferenceMessage;
import com.garralin.ns.ai.base.chat.message.AiAssistantMessage;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

public class AtlasClient extends BaseChatClient implements AiChatClient {

    private String url;
    private String kbId;
    private String appid;
    private String model;
    private String authorization;

    /**
     * The argument order differs from the field order: authorization comes second and kbId last.
     */
    public AtlasClient(String url, String authorization, String model, String appid, String kbId) {
        this.url = url;
        this.kbId = kbId;
        this.appid = appid;
        this.model = model;
        this.authorization = authorization;
    }

    /**
     * Builds a new WebClient with the base URL and bearer header on every call, so getStream
     * creates one per stream.
     */
    private WebClient createWebClient(String api, String authorization) {
        return WebClient.builder()
                .baseUrl(api) // 设置基础 URL
                .defaultHeader("Authorization", "Bearer " + authorization) // 可选的默认头部
                .build();
    }

    @Override
    public AiChatResult chat(String userInput, AiToolContext aiToolContext) {
        throw new RuntimeException("AtlasClient暂未实现");
    }

    @Override
    public AiChatResult chat(String userInput, List<AiTool> tools, AiToolContext aiToolContext) {
        throw new RuntimeException("AtlasClient暂未实现");
    }

    @Override
    public AiChatResult chat(List<AiMessage> messages, List<AiTool> tools, AiToolContext aiToolContext) {
        throw new RuntimeException("AtlasClient暂未实现");
    }

    @Override
    public AiChatResult chat(List<AiMessage> messages, AiToolContext aiToolContext, List<AiTool> tools, Consumer<AiMessage> messageConsumer) {
        throw new RuntimeException("AtlasClient暂未实现");
    }

    @Override
    protected Flux<AiMessage> getStream(List<AiMessage> messages, RefObject<StringBuilder> totalText) {
        // The first message's chat id is used when it is non-blank, so a conversation carrying a
        // chat id keeps posting to the same chat path; otherwise the current time in milliseconds
        // becomes the id.
        String chatId=Long.toString(System.currentTimeMillis());
        if (messages.size()>0
                &&StrUtil.isNotBlank(messages.get(0).getChatId())){
            chatId=messages.get(0).getChatId();
        }

        WebClient client = createWebClient(url, authorization);
        JSONObject json = new JSONObject();
        // Resolved anew for every stream by a blocking request made when getStream runs, not when
        // the Flux is subscribed; an unknown model name throws before any chat request is sent.
        json.put("llm_instance_id", getModelId(url, authorization, appid));
        json.put("timestamp", System.currentTimeMillis());
        json.put("show_think", false);
        // Only the last message's content is sent, and an empty message list throws at this get
        // even though the chat id check above guards against it.
        json.put("content", messages.get(messages.size() - 1).getContent());
        // kb_ids is always a one-element list holding kbId.
        List<String> kbIds = new ArrayList<>();
        kbIds.add(kbId);
        json.put("kb_ids", kbIds);
        // 发送 POST 请求并获取流式响应
        return client.post()
                .uri(String.format("/app/%s/chats/%s", appid, chatId)) // 设置请求 URI
                .contentType(MediaType.APPLICATION_JSON) // 设置 Content-Type
                .accept(MediaType.TEXT_EVENT_STREAM) // 设置 Accept，表明期望的响应类型为 event-stream
                .bodyValue(JSON.toJSONString(json)) // 设置请求体
                .retrieve() // 获取响应流
                .bodyToFlux(String.class)
                .map(str->convert2AiMessage(str, totalText));
    }


    /**
     * Unwraps data.output from each event. A missing data or output object, or a blank mtype,
     * gives an empty assistant message that adds nothing to totalText. Every assistant message
     * built here is marked not to be stored, because BaseChatClient.chatStream stores the combined
     * text at the end.
     */
    private AiMessage convert2AiMessage(String chunk, RefObject<StringBuilder> totalText) {
        long start=System.currentTimeMillis();
        com.alibaba.fastjson.JSONObject srcJsonObject=com.alibaba.fastjson.JSONObject.parseObject(chunk);
        if (!srcJsonObject.containsKey("data")){
            System.out.println("转换时间："+(System.currentTimeMillis()-start));
            AiAssistantMessage aiAssistantMessage=new AiAssistantMessage("");
            aiAssistantMessage.setIsStore(false);
            return aiAssistantMessage;
        }
        com.alibaba.fastjson.JSONObject srcDataJsonObject=srcJsonObject.getJSONObject("data");
        if (!srcDataJsonObject.containsKey("output")){
            System.out.println("转换时间："+(System.currentTimeMillis()-start));
            AiAssistantMessage aiAssistantMessage=new AiAssistantMessage("");
            aiAssistantMessage.setIsStore(false);
            return aiAssistantMessage;
        }
        com.alibaba.fastjson.JSONObject outputDataJsonObject=srcDataJsonObject.getJSONObject("output");
        String mttype=outputDataJsonObject.getString("mtype");
        if (StrUtil.isBlank(mttype)) {
            System.out.println("转换时间："+(System.currentTimeMillis()-start));
            AiAssistantMessage aiAssistantMessage=new AiAssistantMessage("");
            aiAssistantMessage.setIsStore(false);
            return aiAssistantMessage;
        }

        // Text events carry their chunk in output.content, which is appended to the running total
        // and also sent on as its own message.
        if (mttype.equals("text")){
            String text=outputDataJsonObject.getString("content");
            totalText.get().append(text);
            AiAssistantMessage aiAssistantMessage=new AiAssistantMessage(text);
            aiAssistantMessage.setIsStore(false);
            return aiAssistantMessage;
        }
        else if (mttype.equals("reference")){
            // For reference events, output.content is itself a JSON string, so it is parsed a
            // second time to reach result_docs. Each entry becomes an AIReference tagged with the
            // ATLAS provider, with an empty author and url, and nothing is added to totalText.
            com.alibaba.fastjson.JSONObject referenceJsonObject=com.alibaba.fastjson.JSONObject.parseObject(outputDataJsonObject.getString("content"));
            JSONArray srcResultDocArray = referenceJsonObject.getJSONArray("result_docs");
            List<AIReference> aiReferences = new ArrayList<>();
            for (int i = 0; i < srcResultDocArray.size(); i++) {
                com.alibaba.fastjson.JSONObject srcResultDoc = srcResultDocArray.getJSONObject(i);
                AIReference tarResultDoc = new AIReference();
                tarResultDoc.setTitle(srcResultDoc.getString("doc_name"));
                tarResultDoc.setAuthor("");
                tarResultDoc.setFileId(srcResultDoc.getString("file_id"));
                //以文件名后缀作为文件类型
                tarResultDoc.getFile_meta().setType(FileNameUtil.getSuffix(srcResultDoc.getString("doc_name")));
                tarResultDoc.setProvider(AIProviderType.ATLAS.getDesc());
                // The reference type copies the file type, so a doc_name of report.pdf gives pdf
                // for both.
                tarResultDoc.setType(tarResultDoc.getFile_meta().getType());
                tarResultDoc.setUrl("");
                aiReferences.add(tarResultDoc);
            }
            return new AIReferenceMessage(aiReferences);
        }
        // Any other mtype is ignored in the same way as a missing field.
        System.out.println("转换时间："+(System.currentTimeMillis()-start));
        AiAssistantMessage aiAssistantMessage=new AiAssistantMessage("");
        aiAssistantMessage.setIsStore(false);
        return aiAssistantMessage;
    }

    /**
     * Fetches the application's model list and returns the id of the first entry whose name
     * matches the model field ignoring case; for example, a model field of chat-model matches a
     * listed name Chat-Model. If no entry matches, it throws. The api and authorization values
     * come from the parameters, while the name always comes from the field.
     */
    private String getModelId(String api, String authorization, String appId) {
        String modelName = model;
        String url = String.format(api + "/app/%s/llms", appId);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + authorization);
        String result = HttpRequest.get(url)
                .header("Authorization", "Bearer " + authorization)
                .execute()
                .body();
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.size(); i++) {
            com.alibaba.fastjson.JSONObject temp = jsonArray.getJSONObject(i);
            if (temp.getString("name").equalsIgnoreCase(modelName)) {
                return temp.getString("id");
            }
        }
        throw new RuntimeException("模型不存在：" + modelName);
    }
}
