/*
 * Counts user-service call failures and reports the breaker open once five have been recorded,
 * until a success resets the count or more than 60000 ms pass since the latest failure. The two
 * atomic fields are the only shared state: recordFailure raises the count and stamps the time,
 * isCircuitOpen reads both and may reset them, and recordSuccess clears them.
 */
package com.garralin.ns.sys.service;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UserServiceCircuitBreaker {
    
    private static final Logger log = LoggerFactory.getLogger(UserServiceCircuitBreaker.class);
    
    private final AtomicInteger failureCount = new AtomicInteger(0);
    private final AtomicLong lastFailureTime = new AtomicLong(0);
    
    private static final int FAILURE_THRESHOLD = 5;
    private static final long RECOVERY_TIMEOUT = 60000;
    
    public boolean isCircuitOpen() {
        if (failureCount.get() >= FAILURE_THRESHOLD) {
            // 超过恢复时间后自动关闭熔断器
            if (System.currentTimeMillis() - lastFailureTime.get() > RECOVERY_TIMEOUT) {
                reset();
                log.info("熔断器恢复，重置失败计数");
                return false;
            }
            log.warn("熔断器开启，当前失败次数: {}", failureCount.get());
            return true;
        }
        return false;
    }
    
    public void recordFailure() {
        int currentCount = failureCount.incrementAndGet();
        lastFailureTime.set(System.currentTimeMillis());
        
        log.warn("记录用户服务失败，当前失败次数: {}", currentCount);
        
        if (currentCount >= FAILURE_THRESHOLD) {
            log.error("用户服务失败次数达到阈值 {}，熔断器开启", FAILURE_THRESHOLD);
        }
    }
    
    public void recordSuccess() {
        // When the count is already zero, no reset is done and nothing is logged.
        if (failureCount.get() > 0) {
            reset();
            log.info("用户服务调用成功，重置熔断器");
        }
    }
    
    public void reset() {
        failureCount.set(0);
        lastFailureTime.set(0);
    }
    
    public int getFailureCount() {
        return failureCount.get();
    }
    
    public long getLastFailureTime() {
        return lastFailureTime.get();
    }
    
    public boolean canAttemptCall() {
        return !isCircuitOpen();
    }
}
