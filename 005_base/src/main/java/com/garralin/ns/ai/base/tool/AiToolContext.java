/*
 * Key-value store passed to tools that holds every value as a JSON string: put serialises objects,
 * and the getters parse them back into a requested class. Well-known keys carry the call history,
 * the user input and chat identifiers. The chat client sits in a separate field outside the map.
 */
package com.garralin.ns.ai.base.tool;

import cn.hutool.core.convert.Convert;
import cn.hutool.json.JSONUtil;

import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.message.AiMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiToolContext {

    /**
     * Returns the live map, not a copy, so changes through it affect this context.
     */
    public Map<String, String> getContext() {
        return context;
    }

    public void setContext(Map<String, String> context) {
        this.context = context;
    }

    public boolean containsKey(String key) {
        return this.context.containsKey(key);
    }

    public void putAll(Map<String, Object> map) {
        for (Map.Entry<String, Object> obj : map.entrySet()) {
            put(obj.getKey(), obj.getValue());
        }
    }

    /**
     * Null values are skipped, leaving any earlier value under the key; e.g. putting a list of 1
     * and 2 stores the text [1,2].
     */
    public void put(String key, Object value) {
        if (value == null)
            return;
        String string = JSONUtil.toJsonStr(value);
        this.context.put(key, string);
    }

    /**
     * Values that look like JSON are parsed into tClass, and other strings are converted to
     * tClass. A missing key gives null.
     */
    public <T> T get(String key, Class<T> tClass) {
        if (this.context.containsKey(key)) {
            if (JSONUtil.isTypeJSON(this.context.get(key))) {
                T object = JSONUtil.toBean(this.context.get(key), tClass);
                return object;
            } else {
                T object = Convert.convert(tClass, this.context.get(key));
                return object;
            }
        }
        return null;
    }

    /**
     * The default is used only when the key is absent, and it is cast unchecked to T.
     */
    public <T> T getOrDefault(String key, Class<T> tClass, Object t) {
        if (this.context.containsKey(key)) {
            if (JSONUtil.isTypeJSON(this.context.get(key))) {
                T object = JSONUtil.toBean(this.context.get(key), tClass);
                return object;
            } else {
                T object = Convert.convert(tClass, this.context.get(key));
                return object;
            }
        }
        return (T) t;
    }

    /**
     * The stored text is read as a JSON array; an absent key gives null.
     */
    public <T> List<T> getList(String key, Class<T> tClass) {
        if (this.context.containsKey(key)) {
            List<T> object = JSONUtil.toList(this.context.get(key), tClass);
            return object;
        }
        return null;
    }

    public <T> List<T> getListOrDefault(String key, Class<T> tClass, Object t) {
        if (this.context.containsKey(key)) {
            List<T> object = JSONUtil.toList(this.context.get(key), tClass);
            return object;
        }
        return (List<T>) t;
    }

    public String toJsonString() {
        return JSONUtil.toJsonStr(this.context);
    }

    public AiToolContext() {
        this.context = new HashMap<>();
    }

    /**
     * Uses the given map itself, so the caller and this context share it.
     */
    public AiToolContext(Map<String, String> context) {
        this.context = context;
    }

    private Map<String, String> context;

    public final static String TOOL_CALL_HISTORY = "TOOL_CALL_HISTORY";
    public final static String TOOL_CALL_USERINPUT = "TOOL_CALL_USERINPUT";
    public final static String TOOL_CALL_CHAT_CLIENT = "TOOL_CALL_CHAT_CLIENT";
    public final static String TOOL_CALL_CHAT_DTO = "TOOL_CALL_CHAT_DTO";
    public final static String TOOL_CALL_CHAT_SESSIONID = "TOOL_CALL_CHAT_SESSIONID";
    public final static String TOOL_CALL_CHAT_ID = "TOOL_CALL_CHAT_ID";

    /**
     * Null when no history has been stored.
     */
    public List<AiMessage> getToolCallHistory() {
        return getList(TOOL_CALL_HISTORY, AiMessage.class);
    }

    /**
     * Reads and writes the raw string, without the JSON serialising and parsing that put and get
     * apply.
     */
    public String getUserInput() {
        return context.get(TOOL_CALL_USERINPUT);
    }
    public void setUserInput(String userInput) {
        context.put(TOOL_CALL_USERINPUT, userInput);
    }

    /**
     * Kept out of the string map, so toJsonString never includes it.
     */
    private AiChatClient chatClient;

    public AiChatClient getChatClient() {
        return chatClient;
    }

    public void setChatClient(AiChatClient chatClient) {
        this.chatClient = chatClient;
    }
}
