/*
 * Registers the Spring-managed ProcessCompleteListener with the Flowable engine so it receives
 * PROCESS_COMPLETED events. The configurer bean returned here is applied by Flowable's Spring Boot
 * support to the SpringProcessEngineConfiguration. Its lambda first fetches the listener from the
 * application context and makes sure the typed-listener map exists. It then appends the listener
 * to the list keyed by the event type name, skipping the add when an equal listener is already in
 * that list.
 */
package com.garralin.ns.flowable.config;

import com.garralin.ns.flowable.listener.ProcessCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEventListener;
import org.flowable.spring.SpringProcessEngineConfiguration;
import org.flowable.spring.boot.EngineConfigurationConfigurer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Flowable事件监听配置类
 * 使用配置器方式注册事件监听器
 * 
 * @see ProcessCompleteListener 流程完成监听器
 */
@Configuration
public class FlowableEventConfig {

    private static final Logger log = LoggerFactory.getLogger(FlowableEventConfig.class);

    /**
     * 流程引擎配置器
     * 使用EngineConfigurationConfigurer方式注册事件监听器
     * 
     * 实现方式：
     * - 在Spring容器中获取监听器实例
     * - 通过 engineConfiguration.getTypedEventListeners() 获取类型化的事件监听器Map
     * - 使用 computeIfAbsent 初始化事件类型对应的监听器列表
     * - 添加重复检查，避免重复注册监听器
     * 
     * @param applicationContext Spring应用上下文
     * @return EngineConfigurationConfigurer 用于配置Flowable引擎的配置器
     */
    @Bean
    public EngineConfigurationConfigurer<SpringProcessEngineConfiguration> processEngineConfigurer(
            ApplicationContext applicationContext) {
        // The bean lookup sits inside the lambda, so the listener is resolved when the configurer
        // is applied, not when this @Bean method runs.
        return engineConfiguration -> {
            log.info("开始注册 Flowable 流程完成事件监听器...");
            
            // 1. 从Spring容器中获取监听器实例
            ProcessCompleteListener processCompleteListener = applicationContext.getBean(ProcessCompleteListener.class);
            
            // 2. 添加事件监听器
            Map<String, List<FlowableEventListener>> typedListeners = engineConfiguration.getTypedEventListeners();
            
            // 如果 typedListeners 为 null，初始化它
            if (typedListeners == null) {
                // The new map has to be set back on the configuration; without that, the listener
                // would be added to a map the engine never sees.
                typedListeners = new HashMap<>();
                engineConfiguration.setTypedEventListeners(typedListeners);
            }
            
            // 获取或创建事件类型对应的监听器列表
            String eventType = FlowableEngineEventType.PROCESS_COMPLETED.name();
            // The key is the enum constant's name string, "PROCESS_COMPLETED". computeIfAbsent
            // reuses an existing list, so listeners already registered for this type are kept.
            List<FlowableEventListener> listeners = typedListeners.computeIfAbsent(
                eventType, 
                k -> new ArrayList<>()
            );
            
            // 检查是否已存在该监听器，避免重复注册
            if (!listeners.contains(processCompleteListener)) {
                // contains uses equals, so if this configurer runs twice against the same
                // configuration, the second run skips the add and the listener is not invoked
                // twice per completion.
                listeners.add(processCompleteListener);
                log.info("Flowable 流程完成监听器注册成功 - 事件类型: {}, 监听器实例: {}", 
                    eventType, processCompleteListener.getClass().getSimpleName());
            } else {
                log.warn("Flowable 流程完成监听器已存在，跳过注册");
            }
            
            // The reported count is the size of the PROCESS_COMPLETED list only, not the total of
            // all typed listeners.
            log.info("Flowable 事件监听器配置完成 - 类型化监听器数量: {}", 
                listeners.size());
        };
    }
}
