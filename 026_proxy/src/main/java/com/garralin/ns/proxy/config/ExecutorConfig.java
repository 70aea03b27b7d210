/*
 * Registers a bounded thread pool under the bean name executor for asynchronous work.
 */
package com.garralin.ns.proxy.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * "executor" 线程池，供 @Async("executor") 与瓦片偏移并发请求使用
 */
@Configuration
public class ExecutorConfig {

    @Bean("executor")
    public ThreadPoolTaskExecutor executor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Threads beyond the core 8 start only once the 1000-slot queue is full; with 32 threads
        // busy and the queue full, the default AbortPolicy rejects new tasks.
        executor.setCorePoolSize(8);
        executor.setMaxPoolSize(32);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("proxy-async-");
        return executor;
    }
}
