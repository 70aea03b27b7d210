/*
 * Builds the RetryTemplate bean named cloudQueryRetryTemplate from CloudQueryProperties. The
 * template combines a simple retry policy over connect, timeout and runtime exceptions, a fixed
 * pause between attempts, and a listener that logs each failure and the final outcome. Callers
 * obtain the bean by that name and run their work through it.
 */
package com.garralin.ns.smart.zntsnew.config;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.RetryListener;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

/**
 * 云查询重试配置类
 * 配置重试机制
 */
@Configuration
public class CloudQueryRetryConfig {

    private static final Logger log = LoggerFactory.getLogger(CloudQueryRetryConfig.class);
    
    @Autowired
    private CloudQueryProperties cloudQueryProperties;
    
    /**
     * 配置重试模板
     * 
     * @return RetryTemplate实例
     */
    @Bean("cloudQueryRetryTemplate")
    public RetryTemplate cloudQueryRetryTemplate() {
        RetryTemplate retryTemplate = new RetryTemplate();
        
        // 设置重试策略
        Map<Class<? extends Throwable>, Boolean> retryableExceptions = new HashMap<>();
        retryableExceptions.put(ConnectException.class, true);
        retryableExceptions.put(TimeoutException.class, true);
        // RuntimeException also matches its subclasses, so nearly every unchecked error is
        // retried; checked exceptions other than the two above are not.
        retryableExceptions.put(RuntimeException.class, true);
        
        // Attempts include the first call, so the default maxRetries of 3 gives 4 attempts in all;
        // a null maxRetries would fail on unboxing here.
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy(
                cloudQueryProperties.getMaxRetries() + 1, retryableExceptions);
        retryPolicy.setMaxAttempts(cloudQueryProperties.getMaxRetries() + 1);
        retryTemplate.setRetryPolicy(retryPolicy);
        
        // 设置退避策略
        FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
        // Waits the same retryInterval in milliseconds before every retry, 1000 by default, so
        // with 4 attempts a call that always fails spends at least 3 seconds waiting.
        backOffPolicy.setBackOffPeriod(cloudQueryProperties.getRetryInterval());
        retryTemplate.setBackOffPolicy(backOffPolicy);
        
        // 设置监听器
        retryTemplate.setListeners(new RetryListener[] {
            new CloudQueryRetryListener()
        });
        
        return retryTemplate;
    }
    
    /**
     * 重试监听器
     */
    private static class CloudQueryRetryListener implements RetryListener {
        
        @Override
        public <T, E extends Throwable> boolean open(RetryContext context, RetryCallback<T, E> callback) {
            log.debug("开始重试操作");
            // Returning true lets the retry go ahead; false would stop it before the first
            // attempt.
            return true;
        }
        
        @Override
        public <T, E extends Throwable> void close(RetryContext context, 
                RetryCallback<T, E> callback, Throwable throwable) {
            // Runs once after the last attempt. A non-null throwable means every allowed attempt
            // failed, while a retry count above zero without one means a later attempt succeeded
            // after earlier failures.
            if (throwable != null) {
                log.warn("重试操作最终失败, 重试次数: {}, 异常: {}", 
                        context.getRetryCount(), throwable.getMessage());
            } else if (context.getRetryCount() > 0) {
                log.info("重试操作成功, 重试次数: {}", context.getRetryCount());
            }
        }
        
        @Override
        public <T, E extends Throwable> void onError(RetryContext context, 
                RetryCallback<T, E> callback, Throwable throwable) {
            log.warn("重试操作失败, 当前重试次数: {}, 异常: {}", 
                    context.getRetryCount(), throwable.getMessage());
        }
    }
}
