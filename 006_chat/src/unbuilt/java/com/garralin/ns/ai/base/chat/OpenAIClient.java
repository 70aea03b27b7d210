/*
 * Runs a chat against a chat-completions style endpoint, executing the tool calls the model asks
 * for and asking again until it replies without them. chat copies the caller's messages, and
 * askDeepSeek posts them, runs each requested tool through excuteTool, appends the resulting
 * messages to the shared copy and calls itself again. The last response comes back through a
 * RefObject, while timings and tool results build up in lists passed down every level.
 */
package com.garralin.ns.ai.base.chat;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.adf.gis.basic.RefObject;
import com.garralin.ns.ai.base.tool.AiToolCallback;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.base.tool.AiToolResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OpenAIClient extends BaseChatClient {

    private final String model;
    private final String url;
    private final String key;

    public OpenAIClient(String url,String key,String model) {
        this.url=url;
        this.key=key;
        this.model=model;
    }

    /**
     * Recursion ends only when the first choice has no tool calls, and only that response is
     * stored in refObject. Messages are appended to the list in place, so each round resends the
     * whole history.
     */
    private void askDeepSeek(List<AiMessage> messages,List<AiToolCost> toolCosts,List<AiToolCallback> tools,List<AiToolResult> toolResults, AiToolContext toolContent, RefObject<AiChatResponse> refObject,Consumer<AiMessage> messageConsumer) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(3000, TimeUnit.SECONDS)
                .connectTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000, TimeUnit.SECONDS)
                .build();

        AiChatRequest request = new AiChatRequest();
        request.setMessages(messages);
        // With null tools the field stays null and no definitions are sent; each inputSchema
        // string must parse as a JSON object, because it becomes one tool entry as it stands.
        if(tools!=null) {
            request.setTools(new ArrayList<>());
            tools.forEach(f -> {
                String inputSchema = f.getToolDefinition().inputSchema();
                JSONObject jsonObject = JSONUtil.parseObj(inputSchema);
                request.getTools().add(jsonObject);
            });
        }
        request.setModel(model);
        request.setTool_choice("auto");

        RequestBody body = RequestBody.create(JSONUtil.toJsonStr(request),
                MediaType.parse("application/json"));
        System.out.println("请求："+JSONUtil.toJsonStr(request));
        Request request1 = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Authorization","Bearer "+key)
                .build();
        // One start time serves both the model-request cost and every tool cost in this round.
        long time = System.currentTimeMillis();
        try (Response response = client.newCall(request1).execute()) {
            // The body is read and timed before the status check, so the request cost is recorded
            // even when the call fails and the error text can include the body.
            String res=response.body().string();
            AiToolCost toolCost=new AiToolCost();
            toolCost.setCost(System.currentTimeMillis()-time);
            toolCost.setToolName("大模型对话");
            toolCosts.add(toolCost);
            System.out.println("结果："+res+";耗时："+(System.currentTimeMillis()-time));

            if(!response.isSuccessful()){
                throw new IOException("HTTP "+response.code()+": "+res);
            }
            AiChatResponse chatResponse = JSONUtil.toBean(res, AiChatResponse.class);
            // Only the first choice is examined.
            if(chatResponse.getChoices().get(0).getMessage().getTool_calls()!=null){
                for(AiToolCall toolCall:chatResponse.getChoices().get(0).getMessage().getTool_calls()) {
                    AiToolResult toolResult=excuteTool(tools,toolCall,toolContent,messageConsumer);
                    toolResults.add(toolResult);
                    System.out.println("调用工具："+toolCall.getFunction().getName()+",返回结果："+toolResult.getModelResult());

                    // Each call gets its own assistant message holding just that call, followed by
                    // its tool message, so every tool_call_id is paired with one assistant entry.
                    AiMessage assistantMessage=new AiMessage();
                    assistantMessage.setRole(AIMessageType.Assistant.getDesc());
                    assistantMessage.setContent(null);
                    assistantMessage.setTool_calls(Collections.singletonList(toolCall));
                    // Measured from the request start, so it includes the model round trip and
                    // earlier tools in this batch: an 800 ms request followed by a 200 ms tool
                    // records 1000.
                    toolCost=new AiToolCost();
                    toolCost.setCost(System.currentTimeMillis()-time);
                    toolCost.setToolName(toolCall.getFunction().getName() );
                    toolCosts.add(toolCost);

                    AiMessage toolMessage=new AiMessage();
                    toolMessage.setRole(AIMessageType.Tool.getDesc());
                    toolMessage.setContent(toolResult.getModelResult());
                    toolMessage.setTool_call_id(toolCall.getId());
                    toolMessage.setTool_call_result(toolResult.getCallResult());
                    if (messageConsumer != null) {
                        messageConsumer.accept(toolMessage);
                    }

                    // The pair is appended after the consumer runs, to the same list that the tool
                    // context exposes as TOOL_CALL_HISTORY, so later tools see the earlier pairs.
                    messages.add(assistantMessage);
                    messages.add(toolMessage);
                }
                askDeepSeek(messages,toolCosts,tools,toolResults, toolContent,refObject,messageConsumer);
            }
            else {

                // This final assistant message only goes to the consumer and is never appended to
                // messages, so the result's message list ends with the last tool message.
                AiMessage assistantMessage=new AiMessage();
                assistantMessage.setRole(AIMessageType.Assistant.getDesc());
                assistantMessage.setContent(chatResponse.getChoices().get(0).getMessage().getContent());
                assistantMessage.setTool_calls(null);
                if (messageConsumer != null) {
                    messageConsumer.accept(assistantMessage);
                }
                refObject.set(chatResponse);
            }
        }
    }

    private AiToolResult excuteTool(List<AiToolCallback> tools, AiToolCall toolCall, AiToolContext toolContext,Consumer<AiMessage> messageConsumer) {
        // Tools are matched by exact name; if a name is missing, the exception aborts the whole
        // chat.
        AiToolCallback aiToolCallback = tools.stream().filter(f -> f.getToolDefinition().name().equals(toolCall.getFunction().getName())).findAny().orElse(null);
        if(aiToolCallback==null){
            throw new RuntimeException("未找到工具："+toolCall.getFunction().getName());
        }
        AiToolResult aiToolResult = aiToolCallback.call(toolCall.getFunction().getArguments(), toolContext,messageConsumer);
        return aiToolResult;
    }

    @Override
    public AiChatResult chat(List<AiMessage> messages,List<AiToolCallback> tools) {
        return chat(messages,tools,null);
    }

    @Override
    public AiChatResult chat(List<AiMessage> messages,List<AiToolCallback> tools, Consumer<AiMessage> consumer) {
        try {
            // Only the copy is appended to, so the caller's list keeps its original entries.
            List<AiMessage> copyMessage = new ArrayList<>(messages);

            RefObject<AiChatResponse> chatResponse = new RefObject<>();
            List<AiToolCost> toolCosts = new ArrayList<>();
            List<AiToolResult> toolResults = new ArrayList<>();
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("TOOL_CALL_HISTORY", copyMessage);
            AiToolContext aiToolContext = new AiToolContext(objectMap);
            askDeepSeek(copyMessage, toolCosts, tools, toolResults, aiToolContext, chatResponse, consumer);

            AiChatResult chatResult = new AiChatResult();
            // The reply text is read from the stored terminal response, not from the message given
            // to the consumer.
            chatResult.setContent(chatResponse.get().getChoices().get(0).getMessage().getContent().toString());
            chatResult.setToolResults(toolResults);
            chatResult.setToolCosts(toolCosts);
            // This is everything past the caller's original length; with two input messages and
            // one tool round, it is the pair at indices 2 and 3, as a view of the copy.
            chatResult.setMessages(copyMessage.subList(messages.size(), copyMessage.size()));

            return chatResult;
        }
        catch (Exception exception){
            // HTTP failures, non-success statuses and tool errors all reach the caller wrapped in
            // a RuntimeException.
            throw new RuntimeException(exception);
        }
    }


}
