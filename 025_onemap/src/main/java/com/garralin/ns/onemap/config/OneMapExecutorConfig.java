/*
 * Builds two Spring thread pools from one helper that differ only in thread-name prefix and size.
 * Both queue up to 1000 tasks, and the first bean is the one chosen when a pool is injected by
 * type alone.
 */
package com.garralin.ns.onemap.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 一张图的线程池：@Async("oneMapThreadPoolTaskExecutor") 的批量任务与按名称注入的 threadPoolTaskExecutorData（数据加密）。
 * oneMapThreadPoolTaskExecutor 为默认线程池，按类型注入时取它。
 */
@Configuration
public class OneMapExecutorConfig {

    @Bean
    @Primary
    public ThreadPoolTaskExecutor oneMapThreadPoolTaskExecutor() {
        return executor("onemap-", 4, 16);
    }

    @Bean
    public ThreadPoolTaskExecutor threadPoolTaskExecutorData() {
        return executor("onemap-data-", 2, 8);
    }

    /**
     * ThreadPoolExecutor queues a task once core threads are busy and starts extra threads up to
     * max only when the 1000 slots are full; when max threads are busy and the queue is full, the
     * default policy rejects the task with an exception.
     */
    private static ThreadPoolTaskExecutor executor(String prefix, int core, int max) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix(prefix);
        executor.setCorePoolSize(core);
        executor.setMaxPoolSize(max);
        executor.setQueueCapacity(1000);
        executor.initialize();
        return executor;
    }
}
