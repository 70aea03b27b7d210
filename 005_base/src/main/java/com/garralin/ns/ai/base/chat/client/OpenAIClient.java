/*
 * Talks to an OpenAI-style chat-completions endpoint over HTTP: it sends message history and tool
 * schemas as JSON, then turns replies into tool calls, tool results and final text. chat copies
 * the caller's history, stores the copy in the tool context and hands it to askDeepSeek.
 * askDeepSeek posts the history and runs each returned tool call through the private excuteTool.
 * It appends an assistant/tool message pair per call and recurses until the model answers without
 * tool calls or a tool is marked final. The public excuteTool offers one tool and runs at most the
 * first call, while getStream maps streamed chunks to assistant messages. Each request is recorded
 * through logInvoke, and failures are logged and then rethrown wrapped.
 */
package com.garralin.ns.ai.base.chat.client;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.ai.base.RefObject;
import com.garralin.ns.ai.base.chat.AiChatChoice;
import com.garralin.ns.ai.base.chat.AiChatRequest;
import com.garralin.ns.ai.base.chat.AiChatResponse;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.AiChatToolCall;
import com.garralin.ns.ai.base.chat.dto.AiChatLogDTO;
import com.garralin.ns.ai.base.chat.message.AIMessageType;
import com.garralin.ns.ai.base.chat.message.AiAssistantMessage;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.chat.message.AiToolMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.base.tool.AiToolResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

public class OpenAIClient extends BaseChatClient {
    /**
     * Sent as the "model" field of every request body.
     */
    private final String model;
    /**
     * Full endpoint address; every request, streaming or not, is POSTed straight to it.
     */
    private final String url;
    /**
     * Sent as a Bearer token in the Authorization header of every request.
     */
    private final String key;

    public OpenAIClient(String url, String key, String model) {
        this.url = url;
        this.key = key;
        this.model = model;
    }

    /**
     * Converts a reply whose text carries a tool call inline into a structured tool call, so
     * callers only need to check getTool_calls. Empty, choice-less or content-less responses are
     * left untouched. Only the first choice is inspected.
     */
    private static void handleAiChatResponse(AiChatResponse chatResponse) {
        if (chatResponse == null || chatResponse.getChoices() == null || chatResponse.getChoices().size() == 0 || chatResponse.getChoices().get(0).getMessage().getContent() == null) {
            return;
        }
        // The content must begin exactly with the tag; leading whitespace or text before it means
        // no conversion happens. Any tool_calls already on the message are replaced by the single
        // parsed call.
        if (chatResponse.getChoices().get(0).getMessage().getContent().toString().startsWith("<tool_call>")) {
            // The remaining text is parsed as the function object itself, so it must be JSON with
            // the name and arguments fields of AiChatToolCall.AiFunction.
            String toolCallStr = removeToolCll(chatResponse.getChoices().get(0).getMessage().getContent().toString());
            AiChatToolCall.AiFunction function = JSONUtil.toBean(toolCallStr, AiChatToolCall.AiFunction.class);
            AiChatToolCall toolCall = new AiChatToolCall();
            // No id comes with inline calls, so a random one is generated; askDeepSeek later
            // copies it into tool_call_id to pair the tool message with this call.
            toolCall.setId(UUID.randomUUID().toString());
            toolCall.setType("");
            toolCall.setFunction(function);
            chatResponse.getChoices().get(0).getMessage().setTool_calls(Collections.singletonList(toolCall));
        }

    }

    /**
     * Strips every occurrence of both tags, not just the outer pair; for example
     * "<tool_call>{\"name\":\"x\"}</tool_call>" becomes "{\"name\":\"x\"}".
     */
    private static String removeToolCll(String str) {
        str = str.replace("<tool_call>", "");
        str = str.replace("</tool_call>", "");
        return str;
    }


    /**
     * Makes a single request that offers only the given tool and executes the model's first tool
     * call, if any. Returns the tool's result, or null when the model answered without calling a
     * tool. Additional tool calls in the reply are ignored, and nothing is appended to messages.
     */
    @Override
    public AiToolResult excuteTool(List<AiMessage> messages, AiToolContext aiToolContext, AiTool tool, Consumer<AiMessage> messageConsumer) {
        // Timeouts are in seconds, so a read can wait up to 3000 seconds for a slow model reply.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(3000, TimeUnit.SECONDS) //设置读取超时时间
                .connectTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000, TimeUnit.SECONDS)
                .build();
        AiChatRequest request = new AiChatRequest();


        request.setMessages(messages);
        String inputSchema = tool.getToolDefinition().inputSchema();
        JSONObject jsonObject = JSONUtil.parseObj(inputSchema);

        List<Object> objects = new ArrayList<>();
        objects.add(jsonObject);
        request.setTools(objects);
        request.setModel(model);
        request.setTool_choice("auto");
        // The flag is written into both request maps, so the endpoint receives it whichever of the
        // two it reads.
        request.getChat_template_kwargs().put("enable_thinking", false);
        request.getExtra_body().put("enable_thinking", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSONUtil.toJsonStr(request));
        String requestStr = JSONUtil.toJsonStr(request);
        AiChatLogDTO aiChatLogDTO = new AiChatLogDTO();
        aiChatLogDTO.setQuestion(requestStr);
        Request httpRequest = new Request.Builder()
                .url(this.url)
                .post(body)
                .addHeader("Authorization", "Bearer " + this.key)
                .build();
        // start is not reset after the HTTP reply here, so the tool cost recorded below includes
        // the chat time as well.
        long start = System.currentTimeMillis();
        try (Response response = client.newCall(httpRequest).execute()) {
            String res = response.body().string();
            // Milliseconds divided by 1000 with integer division truncates; for example 2500 ms is
            // logged as 2.
            long chatCost = (System.currentTimeMillis() - start) / 1000;
            aiChatLogDTO.setChatCost(chatCost);
            aiChatLogDTO.setAnswer(res);
            // The body was already stored as the answer, so the thrown IOException reaches the
            // catch below and the failed reply is logged with its error.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + res);
            }
            AiChatResponse chatResponse = JSONUtil.toBean(res, AiChatResponse.class);

            handleAiChatResponse(chatResponse);


            if (chatResponse.getChoices().get(0).getMessage().getTool_calls() != null && chatResponse.getChoices().get(0).getMessage().getTool_calls().size() > 0) {
                AiChatToolCall toolCall = chatResponse.getChoices().get(0).getMessage().getTool_calls().get(0);
                aiChatLogDTO.setToolName(toolCall.getFunction().getName());
                aiChatLogDTO.setToolParams(toolCall.getFunction().getArguments());
                // Routed through the private overload with a one-element list, so a call naming
                // any other tool fails there as not found.
                AiToolResult toolResult = excuteTool(Collections.singletonList(tool), toolCall, aiToolContext, messageConsumer);
                long toolCost = (System.currentTimeMillis() - start) / 1000;
                aiChatLogDTO.setToolCost(toolCost);
                if (toolResult != null) {
                    aiChatLogDTO.setToolResult(JSONUtil.toJsonStr(toolResult));
                    System.out.println("调用工具：" + toolCall.getFunction().getName() + ",返回结果：" + toolResult.getModelResult());
                    AiAssistantMessage assistantMessage = new AiAssistantMessage(null);
                    assistantMessage.setRole(AIMessageType.Assistant.getDesc());
                    assistantMessage.setTool_calls(Collections.singletonList(toolCall));
                    AiToolMessage toolMessage = new AiToolMessage(toolResult.getCallResult(), toolResult.getModelResult());
                    toolMessage.setTool_call_id(toolCall.getId());
                    // The tool message goes to the consumer only when the tool result asks to be
                    // returned; a null consumer skips it.
                    if (messageConsumer != null && toolResult.getReturn()) {
                        messageConsumer.accept(toolMessage);
                    }
                }
                logInvoke(aiChatLogDTO);
                return toolResult;
            } else {
                logInvoke(aiChatLogDTO);
                return null;
            }

        } catch (Exception exception) {
            // Any failure is logged once with message and stack trace, then rethrown wrapped in a
            // RuntimeException; this includes HTTP errors, parse errors and tool errors.
            long toolCost = (System.currentTimeMillis() - start) / 1000;
            aiChatLogDTO.setToolCost(toolCost);
            String message = cn.hutool.core.exceptions.ExceptionUtil.getSimpleMessage(exception);
            String stacktrace = cn.hutool.core.exceptions.ExceptionUtil.stacktraceToString(exception);
            aiChatLogDTO.setErrorMsg(message + ":" + stacktrace);
            logInvoke(aiChatLogDTO);
            throw new RuntimeException(exception);
        }
    }

    /**
     * 调用大模型
     */
    private void askDeepSeek(List<AiMessage> messages, List<AiTool> tools, List<AiToolResult> toolResults, AiToolContext toolContent, RefObject<AiChatResponse> refObject, Consumer<AiMessage> messageConsumer) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(3000, TimeUnit.SECONDS) //设置读取超时时间
                .connectTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000, TimeUnit.SECONDS)
                .build();
        AiChatRequest request = new AiChatRequest();
        //深度复制messages
        List<AiMessage> clone = ObjectUtil.clone(messages);
        clone.forEach(f -> {
            // Messages that carry a tool result have that field replaced by their content before
            // sending.
            if (f.getTool_call_result() != null) {
                f.setTool_call_result(f.getContent());
            }
        });
        request.setMessages(clone);

        long start = System.currentTimeMillis();
        // A null tool list leaves the tools field unset, while an empty list sends an empty array
        // with no tool_choice.
        if (tools != null) {

            request.setTools(new ArrayList<>());
            tools.forEach(tool -> {
                String inputSchema = tool.getToolDefinition().inputSchema();
                JSONObject jsonObject = JSONUtil.parseObj(inputSchema);
                request.getTools().add(jsonObject);

            });
        }

        request.setModel(model);
        if (tools != null && tools.size() > 0) {
            request.setTool_choice("auto");
        } else {
            request.setTool_choice(null);
        }
        // Serialized before the enable_thinking flags are added, so the logged question omits them
        // while the actual body sent below includes them.
        String requestStr = JSONUtil.toJsonStr(request);
        request.getChat_template_kwargs().put("enable_thinking", false);
        request.getExtra_body().put("enable_thinking", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSONUtil.toJsonStr(request));
        AiChatLogDTO aiChatLogDTO = new AiChatLogDTO();
        aiChatLogDTO.setQuestion(requestStr);


        Request httpRequest = new Request.Builder()
                .url(this.url)
                .post(body)
                .addHeader("Authorization", "Bearer " + this.key)
                .build();
        try (Response response = client.newCall(httpRequest).execute()) {
            String res = response.body().string();
            long chatCost = (System.currentTimeMillis() - start) / 1000;
            aiChatLogDTO.setChatCost(chatCost);
            aiChatLogDTO.setAnswer(res);
            // Resetting start here makes the tool cost measure only the time since the reply
            // arrived. It is not reset per call, so each later tool in the loop records a
            // cumulative figure.
            start = System.currentTimeMillis();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + res);
            }
            AiChatResponse chatResponse = JSONUtil.toBean(res, AiChatResponse.class);

            handleAiChatResponse(chatResponse);
            // Overwritten on every round, so after recursion ends it holds the last response
            // received. After an early return on a final tool, it holds the response that
            // requested that tool.
            refObject.set(chatResponse);
            if (chatResponse.getChoices().get(0).getMessage().getTool_calls() != null && chatResponse.getChoices().get(0).getMessage().getTool_calls().size() > 0) {
                // Every call in the reply is run in order. The shared log object is overwritten
                // and logged once per call, so each log entry describes one tool.
                for (AiChatToolCall toolCall : chatResponse.getChoices().get(0).getMessage().getTool_calls()) {
                    aiChatLogDTO.setToolName(toolCall.getFunction().getName());
                    aiChatLogDTO.setToolParams(toolCall.getFunction().getArguments());
                    AiToolResult toolResult = excuteTool(tools, toolCall, toolContent, messageConsumer);
                    long toolCost = (System.currentTimeMillis() - start) / 1000;

                    aiChatLogDTO.setToolCost(toolCost);
                    // 工具返回为空，补个字符串
                    if (toolResult == null) {
                        toolResult = new AiToolResult("无执行结果");
                    }
                    aiChatLogDTO.setToolResult(JSONUtil.toJsonStr(toolResult));
                    logInvoke(aiChatLogDTO);
                    // toolResults is shared across recursion rounds and is only ever appended to,
                    // so its size tells later rounds whether any tool has run in this chat.
                    toolResults.add(toolResult);

                    AiAssistantMessage assistantMessage = new AiAssistantMessage(null);
                    assistantMessage.setRole(AIMessageType.Assistant.getDesc());
                    assistantMessage.setTool_calls(Collections.singletonList(toolCall));
                    AiToolMessage toolMessage = new AiToolMessage(toolResult.getCallResult(), toolResult.getModelResult());
                    toolMessage.setTool_call_id(toolCall.getId());
                    if (messageConsumer != null && toolResult.getReturn()) {
                        messageConsumer.accept(toolMessage);
                    }
                    // Each call gets its own assistant message holding just that call, followed by
                    // its tool message. Both go onto messages, the caller's list that is also
                    // stored as TOOL_CALL_HISTORY, so tools and the next round see them.
                    messages.add(assistantMessage);
                    messages.add(toolMessage);
                    // 如果工具存在最后执行的标记，则直接终止大模型调用，直接返回
                    if (toolResult.getToolParam() != null && toolResult.getToolParam().is_final_tool()) {
                        return;
                    }
                }
                // Asks the model again with the grown history. This repeats until a reply has no
                // tool calls or a final tool returns, and there is no round limit in this method.
                askDeepSeek(messages, tools, toolResults, toolContent, refObject, messageConsumer);
            } else {
                logInvoke(aiChatLogDTO);
                AiMessage assistantMessage = new AiMessage();
                assistantMessage.setRole(AIMessageType.Assistant.getDesc());
                assistantMessage.setContent(chatResponse.getChoices().get(0).getMessage().getContent());
                // The plain answer is pushed to the consumer only if no tool ran in any round. For
                // example, after one tool round the final text is returned through the chat result
                // alone.
                if (messageConsumer != null && toolResults.size() == 0) {
                    messageConsumer.accept(assistantMessage);
                }


            }
        } catch (Exception exception) {
            // If the failure happened before a reply, start was not reset, so this figure covers
            // the whole request.
            long toolCost = (System.currentTimeMillis() - start) / 1000;
            aiChatLogDTO.setToolCost(toolCost);
            String message = ExceptionUtil.getSimpleMessage(exception);
            String stacktrace = ExceptionUtil.stacktraceToString(exception);
            aiChatLogDTO.setErrorMsg(message + ":" + stacktrace);
            logInvoke(aiChatLogDTO);
            throw new RuntimeException(exception);
        }

    }

    /**
     * Finds the tool whose definition name equals the called function name and runs it with the
     * raw argument string. An unknown name, or any exception the tool throws, becomes a
     * RuntimeException naming the tool.
     */
    private AiToolResult excuteTool(List<AiTool> tools, AiChatToolCall toolCall, AiToolContext toolContext, Consumer<AiMessage> messageConsumer) {

        // If several tools share a name, findAny may pick any one of them.
        AiTool aiToolCallback = tools.stream().filter(f -> f.getToolDefinition().name().equals(toolCall.getFunction().getName())).findAny().orElse(null);
        if (aiToolCallback == null) {
            throw new RuntimeException("未找到工具：" + toolCall.getFunction().getName());
        }
        try {
            AiToolResult aiToolResult = aiToolCallback.call(toolCall.getFunction().getArguments(), toolContext, messageConsumer);
            return aiToolResult;
        } catch (Exception exception) {
            throw new RuntimeException(String.format("执行工具【%s】异常", toolCall.getFunction().getName()), exception);
        }
    }

    /**
     * Convenience form without a consumer, so no intermediate or final messages are pushed
     * anywhere.
     */
    @Override
    public AiChatResult chat(List<AiMessage> messages, List<AiTool> tools, AiToolContext aiToolContext) {
        return this.chat(messages, aiToolContext, tools, null);
    }

    @Override
    public AiChatResult chat(List<AiMessage> messages, AiToolContext aiToolContext, List<AiTool> tools, Consumer<AiMessage> messageConsumer) {
        try {
            // Working on a copy keeps the caller's list from growing as tool-call pairs are
            // appended during askDeepSeek.
            List<AiMessage> copyMessage = new ArrayList<>(messages);
            RefObject<AiChatResponse> chatResponse = new RefObject<AiChatResponse>();
            List<AiToolResult> toolResults = new ArrayList<>();
            // Both branches store the same copy under TOOL_CALL_HISTORY and point the context at
            // this client, so tools can read the live history and issue their own requests.
            if (aiToolContext == null) {
                aiToolContext = new AiToolContext();
                aiToolContext.setChatClient(this);
                aiToolContext.put("TOOL_CALL_HISTORY", copyMessage);
            } else {
                aiToolContext.put("TOOL_CALL_HISTORY", copyMessage);
                aiToolContext.setChatClient(this);
            }

            askDeepSeek(copyMessage, tools, toolResults, aiToolContext, chatResponse, messageConsumer);
            AiChatResult chatResult = new AiChatResult();
            // Content comes from the last response kept by askDeepSeek, and null content yields an
            // empty string.
            Object chatContent = chatResponse.get().getChoices().get(0).getMessage().getContent();
            chatResult.setContent(chatContent == null ? "" : chatContent.toString());
            return chatResult;
        } catch (Exception exception) {

            throw new RuntimeException(exception);
        }


    }


    /**
     * Builds a streaming request with no tools and returns a Flux of assistant messages, one per
     * received event. The text of each chunk is appended to totalText, so its inner builder must
     * be set before subscribing. Every emitted message is marked to be returned and not stored.
     */
    @Override
    protected Flux<AiMessage> getStream(List<AiMessage> msgList, RefObject<StringBuilder> totalText) {


        AiChatRequest request = new AiChatRequest();

        request.setMessages(msgList);


        request.setModel(this.model);


        request.getExtra_body().put("enable_thinking", false);
        request.getChat_template_kwargs().put("enable_thinking", false);

        request.setStream(true);
        String requestStr = JSONUtil.toJsonStr(request);

        // A new WebClient is built on each call, carrying the key as a default Authorization
        // header.
        WebClient webClient = WebClient.builder().defaultHeader("Authorization", "Bearer " + this.key).build();

        return webClient.post().uri(this.url)
                .contentType(org.springframework.http.MediaType.APPLICATION_JSON)
                .accept(org.springframework.http.MediaType.TEXT_EVENT_STREAM)
                .bodyValue(JSONUtil.toJsonStr(request))

                .retrieve()
                .bodyToFlux(String.class).map((str) -> {
                    try {
                        // The end-of-stream sentinel is emitted as an empty message rather than
                        // being dropped, so subscribers see one more element at the end.
                        if (str.equalsIgnoreCase("[DONE]")) {
                            AiAssistantMessage aiAssistantMessage = new AiAssistantMessage("");
                            aiAssistantMessage.setIsReturn(true);
                            aiAssistantMessage.setIsStore(false);

                            return aiAssistantMessage;
                        }

                        com.alibaba.fastjson.JSONObject srcJsonObject = com.alibaba.fastjson.JSONObject.parseObject(str);
                        JSONArray choiceJsonArray = srcJsonObject.getJSONArray("choices");
                        com.alibaba.fastjson.JSONObject choiceJsonObject = choiceJsonArray.getJSONObject(0);
                        // Chunks whose first choice has no delta still yield an empty message so
                        // the stream keeps one element per event.
                        if (!choiceJsonObject.containsKey("delta")) {
                            AiAssistantMessage aiAssistantMessage = new AiAssistantMessage("");
                            aiAssistantMessage.setIsReturn(true);
                            aiAssistantMessage.setIsStore(false);

                            return aiAssistantMessage;
                        }
                        com.alibaba.fastjson.JSONObject deltaObject = choiceJsonObject.getJSONObject("delta");

                        // A delta without a content key contributes an empty string, leaving
                        // totalText unchanged.
                        String content = deltaObject.getOrDefault("content", "").toString();
                        totalText.get().append(content);

                        AiAssistantMessage aiAssistantMessage = new AiAssistantMessage(content);
                        aiAssistantMessage.setIsReturn(true);
                        aiAssistantMessage.setIsStore(false);

                        return aiAssistantMessage;
                    } catch (Exception E) {

                        // Parse errors are rethrown wrapped, which terminates the Flux with an
                        // error signal.
                        throw new RuntimeException(E);
                    }
                });
    }
}
