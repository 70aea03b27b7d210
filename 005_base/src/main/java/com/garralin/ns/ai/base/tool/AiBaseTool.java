/*
 * Base for typed tools: a subclass binds concrete parameter and definition types as generic
 * arguments and implements call(T). The string entry point stores the context and message consumer
 * in fields. It then parses the JSON into the parameter type, which it finds by reflection on the
 * superclass chain, and delegates to call(T), where messageInvoke can push messages back. The tool
 * definition is a fresh instance of the definition type with no properties set.
 */
package com.garralin.ns.ai.base.tool;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.json.JSONUtil;

import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.chat.message.AiToolMessage;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * @param <T> 输入参数类型
 * @param <F> 定义类型
 */
public abstract class AiBaseTool<T extends AIToolParam, F extends AiToolDefinition> implements AiTool {
    /**
     * Set by each public call before call(T) runs, so they hold whichever invocation came last on
     * this instance.
     */
    protected AiToolContext aiToolContext;
    protected Consumer<AiMessage> aiMessageConsumer;

    protected abstract AiToolResult call(T param);

    @Override
    public F getToolDefinition() {
        return getDefaultToolDefinition();
    }

    @Override
    public AiToolResult call(String param, AiToolContext aiToolContext, Consumer<AiMessage> aiMessageConsumer) {
        this.aiMessageConsumer = aiMessageConsumer;
        this.aiToolContext = aiToolContext;
        // The parameter type is resolved at runtime because T is erased; e.g. a tool extending
        // AiBaseTool<QueryParam, QueryDef> parses into QueryParam.
        T paramObj = JSONUtil.toBean(param, (Class<T>) getParamClassT());
        return call(paramObj);
    }

    public AiToolResult call(T param, AiToolContext aiToolContext, Consumer<AiMessage> aiMessageConsumer) {
        this.aiMessageConsumer = aiMessageConsumer;
        this.aiToolContext = aiToolContext;
        return call(param);
    }

    private Class getParamClassT() {
        Class clazz = getClass();
        Type type = clazz.getGenericSuperclass();
        // Climbs past non-generic subclasses: for BarTool extends FooTool extends AiBaseTool<P,
        // D>, BarTool's superclass FooTool is a plain class, so the walk moves up to FooTool,
        // whose superclass is parameterized.
        while (!(type instanceof ParameterizedType)) {
            clazz = (Class<AiBaseTool>) clazz.getSuperclass();
            type = clazz.getGenericSuperclass();
        }
        Map<String, Type> map = new HashMap<>();
        Class<T> paramClassT = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        return paramClassT;
    }

    private Class getDefinitionClassT() {
        Class clazz = getClass();
        Type type = clazz.getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            clazz = (Class<AiBaseTool>) clazz.getSuperclass();
            type = clazz.getGenericSuperclass();
        }
        Map<String, Type> map = new HashMap<>();
        // Index 1 is the definition type F, where the parameter lookup above uses index 0.
        Class<T> paramClassT = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[1];
        return paramClassT;
    }

    /**
     * @return 反射生成默认的实例
     */
    private T getDefaultToolParam() {
        try {
            Class<T> paramClassT = getParamClassT();
            T defaultToolParam = BeanUtil.mapToBean(new HashMap<>(), paramClassT, false);
            return defaultToolParam;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * @return 反射生成默认的实例
     */
    private F getDefaultToolDefinition() {
        try {
            Class<F> definitionClassT = getDefinitionClassT();
            // Built from an empty map, so each property keeps its field default; any reflection
            // failure is rethrown unchecked.
            F defaultToolDefinition = BeanUtil.mapToBean(new HashMap<>(), definitionClassT, false);
            return defaultToolDefinition;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }


    protected void messageInvoke(AiToolResult toolResult) {
        //消息callback
        messageInvoke(new AiToolMessage(toolResult.getCallResult(), toolResult.getModelResult()));
    }

    /**
     * The consumer is optional; without one, messages are dropped.
     */
    protected void messageInvoke(AiMessage aiMessage) {
        if (aiMessageConsumer != null) {
            aiMessageConsumer.accept(aiMessage);
        }
    }
}
