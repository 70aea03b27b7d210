package com.garralin.ns.smart.codequery.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

@Configuration
@EnableRetry
public class RetryConfig {

    private final CodequeryProperties properties;

    public RetryConfig(CodequeryProperties properties) {
        this.properties = properties;
    }

    @Bean
    public RetryTemplate codequeryRetryTemplate() {
        RetryTemplate template = new RetryTemplate();

        // 设置重试策略
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
        // The maximum counts the first call, so it is one more than the retries. The default of 3
        // therefore means one call plus at most three retries. A null maxRetries fails on unboxing
        // when the bean is created.
        retryPolicy.setMaxAttempts(properties.getMaxRetries() + 1);
        template.setRetryPolicy(retryPolicy);

        // 设置退避策略
        FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
        // With the defaults, a call that always fails waits 3 × 2000 = 6000 ms in total before the
        // last exception is rethrown.
        backOffPolicy.setBackOffPeriod(properties.getRetryDelay());
        template.setBackOffPolicy(backOffPolicy);

        return template;
    }
}
