/*
 * Streams answers from a remote search service and turns them into chat messages. getStream posts
 * the latest message's content together with the scene id and asks for an event stream. Each
 * received line then goes through convert2AiMessage, in arrival order. Text chunks are appended to
 * the caller's shared totalText buffer and passed on as assistant messages. Reference lists become
 * an AIReferenceMessage, and every other line becomes an empty assistant message.
 */
package com.garralin.ns.ai.base.chat.client;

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

import java.util.List;
import java.util.function.Consumer;

import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

public class MetasoChatClient extends BaseChatClient implements AiChatClient {

  /**
   * Base URL for the WebClient; the request path is appended to it.
   */
  private String url;
  /**
   * Token sent as a Bearer Authorization header on every request.
   */
  private String authorization;
  /**
   * Sent as searchTopicId in the request body and copied onto every returned reference.
   */
  private String sceneId;

  public MetasoChatClient(String url, String authorization, String sceneId) {
    this.url = url;
    this.authorization = authorization;
    this.sceneId = sceneId;
  }

  @Override
  public AiChatResult chat(String userInput, AiToolContext aiToolContext) {
    throw new RuntimeException("MetasoChatClient暂未实现");
  }

  @Override
  public AiChatResult chat(
      String userInput, List<AiTool> tools, AiToolContext aiToolContext) {
    throw new RuntimeException("MetasoChatClient暂未实现");
  }

  @Override
  public AiChatResult chat(
      List<AiMessage> messages, List<AiTool> tools, AiToolContext aiToolContext) {
    throw new RuntimeException("MetasoChatClient暂未实现");
  }

  @Override
  public AiChatResult chat(List<AiMessage> messages,
      AiToolContext aiToolContext,
      List<AiTool> tools, Consumer<AiMessage> messageConsumer) {
    throw new RuntimeException("MetasoChatClient暂未实现");
  }

  @Override
  protected Flux<AiMessage> getStream(List<AiMessage> messages, RefObject<StringBuilder> totalText) {
    // A new WebClient is built on each call, so changes to these fields apply only to later
    // streams.
    WebClient client = WebClient.builder()
        .baseUrl(url)
        .defaultHeader("Authorization", "Bearer " + authorization)
        .build();
    JSONObject json = new JSONObject();
    // Only the last message is sent as the question, so the list must be non-empty or get(-1)
    // throws.
    json.put("question", messages.get(messages.size()-1).getContent());
    json.put("searchTopicId", sceneId);
    json.put("stream", true);
    // Every streamed string maps to exactly one AiMessage, and totalText is filled as a side
    // effect while the flux is consumed.
    return client.post()
        .uri("/api/open/search/v2")
        .contentType(MediaType.APPLICATION_JSON)
        .accept(MediaType.TEXT_EVENT_STREAM)
        .bodyValue(JSON.toJSONString(json))
        .retrieve()
        .bodyToFlux(String.class)
        .map(line -> convert2AiMessage(line, totalText));
  }

  private AiMessage convert2AiMessage(String data, RefObject<StringBuilder> totalText) {
    // The end marker is matched case-insensitively and yields an empty message that is returned
    // but not stored.
    if(data.equalsIgnoreCase("[DONE]")) {
      AiAssistantMessage aiAssistantMessage = new AiAssistantMessage("");
      aiAssistantMessage.setIsReturn(true);
      aiAssistantMessage.setIsStore(false);
      return aiAssistantMessage;
    }
    // Any other line must parse as a JSON object.
    com.alibaba.fastjson.JSONObject srcJsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
    if (!srcJsonObject.containsKey("type")) {
      AiAssistantMessage aiAssistantMessage = new AiAssistantMessage("");
      aiAssistantMessage.setIsStore(false);
      aiAssistantMessage.setIsReturn(true);
      return aiAssistantMessage;
    }
    // The type is lower-cased first, so "Append-Text" matches the append-text case.
    String type = srcJsonObject.getString("type").toLowerCase();
    switch (type) {
      case "append-text":
        String text = srcJsonObject.getString("text");
        // Chunks "Hel" then "lo" leave "Hello" in totalText, while each chunk is still emitted on
        // its own.
        totalText.get().append(text);
        AiAssistantMessage aiAssistantMessage = new AiAssistantMessage(text);
        aiAssistantMessage.setIsStore(false);
        aiAssistantMessage.setIsReturn(true);
        return aiAssistantMessage;
      case "set-reference":
        JSONArray referenceArray = srcJsonObject.getJSONArray("list");
        List<AIReference> aiReferences = referenceArray.toJavaList(AIReference.class);
        aiReferences.forEach(
            reference -> {
              reference.setProvider(AIProviderType.METASO.getDesc());
              reference.setSceneId(sceneId);
              // When file_meta is present, its type and url override the reference's own values.
              if (reference.getFile_meta() != null) {
                reference.setType(reference.getFile_meta().getType());
                reference.setUrl(reference.getFile_meta().getUrl());
              }
            });
        return new AIReferenceMessage(aiReferences);
      default:
        // Unknown types still produce an empty returned message rather than being dropped.
        AiAssistantMessage aiAssistantMessage1 = new AiAssistantMessage("");
        aiAssistantMessage1.setIsStore(false);
        aiAssistantMessage1.setIsReturn(true);
        return aiAssistantMessage1;
    }
  }
}
