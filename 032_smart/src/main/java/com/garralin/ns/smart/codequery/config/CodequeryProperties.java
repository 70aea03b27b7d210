/*
 * Binds the settings under the codequery prefix into one Spring bean, and each field keeps its
 * default until a property overrides it. By default scheduling is off, the cron runs every ten
 * seconds, and a task is retried up to three times with a 2000 ms wait. RetryConfig reads
 * maxRetries and retryDelay from this bean to build its retry template. equals, hashCode and
 * toString cover all seven fields.
 */
package com.garralin.ns.smart.codequery.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "codequery")
public class CodequeryProperties {

    // 是否开启定时调度
    private Boolean enable = false;

    // 调度时间cron
    private String cron = "0/10 * * * * ?";

    // 任务超时时间
    private Integer timeout = 30;

    // 最大重试次数
    private Integer maxRetries = 3;

    // 重试间隔（毫秒）
    private Integer retryDelay = 2000;

    // 批量处理大小
    private Integer batchSize = 50;

    // 是否在启动时加载运行中的任务
    private Boolean loadRunningTasksOnStartup = true;

    /**
     * The getters return the boxed values exactly as bound, so any of them can be null if a
     * property is explicitly bound to null.
     */
    public Boolean getEnable() {
        return enable;
    }

    public String getCron() {
        return cron;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Integer getMaxRetries() {
        return maxRetries;
    }

    public Integer getRetryDelay() {
        return retryDelay;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public Boolean getLoadRunningTasksOnStartup() {
        return loadRunningTasksOnStartup;
    }

    /**
     * Spring Boot's binder calls these setters with values from the configuration. Relaxed binding
     * maps keys such as codequery.max-retries or codequery.load-running-tasks-on-startup onto the
     * camel-case names.
     */
    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public void setMaxRetries(Integer maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setRetryDelay(Integer retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setLoadRunningTasksOnStartup(Boolean loadRunningTasksOnStartup) {
        this.loadRunningTasksOnStartup = loadRunningTasksOnStartup;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is checked first, so comparing an instance with itself returns true without
        // reading any field.
        if (o == this) return true;
        if (!(o instanceof CodequeryProperties)) return false;
        final CodequeryProperties other = (CodequeryProperties) o;
        // Asking the other object whether it can equal this one keeps equality symmetric. A
        // subclass that overrides canEqual to require its own type will then compare unequal in
        // both directions with a plain CodequeryProperties.
        if (!other.canEqual((Object) this)) return false;
        final Object this$enable = this.getEnable();
        final Object other$enable = other.getEnable();
        // Each field uses the same null-safe rule: two nulls are equal, null against a value is
        // unequal, and otherwise the boxed values' equals decides. For example, a timeout of 30
        // set on both sides compares equal even though the Integer objects differ.
        if (this$enable == null ? other$enable != null : !this$enable.equals(other$enable)) return false;
        final Object this$timeout = this.getTimeout();
        final Object other$timeout = other.getTimeout();
        if (this$timeout == null ? other$timeout != null : !this$timeout.equals(other$timeout)) return false;
        final Object this$maxRetries = this.getMaxRetries();
        final Object other$maxRetries = other.getMaxRetries();
        if (this$maxRetries == null ? other$maxRetries != null : !this$maxRetries.equals(other$maxRetries))
            return false;
        final Object this$retryDelay = this.getRetryDelay();
        final Object other$retryDelay = other.getRetryDelay();
        if (this$retryDelay == null ? other$retryDelay != null : !this$retryDelay.equals(other$retryDelay))
            return false;
        final Object this$batchSize = this.getBatchSize();
        final Object other$batchSize = other.getBatchSize();
        if (this$batchSize == null ? other$batchSize != null : !this$batchSize.equals(other$batchSize)) return false;
        final Object this$loadRunningTasksOnStartup = this.getLoadRunningTasksOnStartup();
        final Object other$loadRunningTasksOnStartup = other.getLoadRunningTasksOnStartup();
        if (this$loadRunningTasksOnStartup == null ? other$loadRunningTasksOnStartup != null : !this$loadRunningTasksOnStartup.equals(other$loadRunningTasksOnStartup))
            return false;
        final Object this$cron = this.getCron();
        final Object other$cron = other.getCron();
        if (this$cron == null ? other$cron != null : !this$cron.equals(other$cron)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        // Subclasses can override this to narrow which objects count as equal; here any
        // CodequeryProperties instance qualifies.
        return other instanceof CodequeryProperties;
    }

    @Override
    public int hashCode() {
        // Each field folds into the running result as result * 59 + fieldHash, and a null field
        // contributes 43. Starting from 1 with enable = false, whose Boolean hash is 1237, gives
        // 59 + 1237 = 1296. Adding timeout = 30 then gives 1296 * 59 + 30 = 76494.
        final int PRIME = 59;
        int result = 1;
        final Object $enable = this.getEnable();
        result = result * PRIME + ($enable == null ? 43 : $enable.hashCode());
        final Object $timeout = this.getTimeout();
        result = result * PRIME + ($timeout == null ? 43 : $timeout.hashCode());
        final Object $maxRetries = this.getMaxRetries();
        result = result * PRIME + ($maxRetries == null ? 43 : $maxRetries.hashCode());
        final Object $retryDelay = this.getRetryDelay();
        result = result * PRIME + ($retryDelay == null ? 43 : $retryDelay.hashCode());
        final Object $batchSize = this.getBatchSize();
        result = result * PRIME + ($batchSize == null ? 43 : $batchSize.hashCode());
        final Object $loadRunningTasksOnStartup = this.getLoadRunningTasksOnStartup();
        result = result * PRIME + ($loadRunningTasksOnStartup == null ? 43 : $loadRunningTasksOnStartup.hashCode());
        final Object $cron = this.getCron();
        // The fields are folded in the same order that equals compares them, and cron comes last.
        // Two instances that are equal by equals therefore get the same hash.
        result = result * PRIME + ($cron == null ? 43 : $cron.hashCode());
        return result;
    }

    public String toString() {
        // Lists every field, including null ones, in declaration order.
        return "CodequeryProperties(enable=" + this.getEnable() + ", cron=" + this.getCron() + ", timeout=" + this.getTimeout() + ", maxRetries=" + this.getMaxRetries() + ", retryDelay=" + this.getRetryDelay() + ", batchSize=" + this.getBatchSize() + ", loadRunningTasksOnStartup=" + this.getLoadRunningTasksOnStartup() + ")";
    }
}
