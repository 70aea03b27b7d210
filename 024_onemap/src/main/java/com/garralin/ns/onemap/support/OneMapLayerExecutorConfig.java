/*
 * Registers a bounded thread pool bean under the name executor.
 */
package com.garralin.ns.onemap.support;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * "executor" 线程池，供 OneMapLayerAsync 的 @Async("executor")（图层保存后刷新目录 json）使用
 */
@Configuration
public class OneMapLayerExecutorConfig {

    @Bean("executor")
    public ThreadPoolTaskExecutor executor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // The pool runs 2 threads and queues up to 1000 tasks before adding threads, up to 8.
        // Beyond that, tasks are rejected with TaskRejectedException.
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(8);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("onemap-layer-");
        return executor;
    }
}
