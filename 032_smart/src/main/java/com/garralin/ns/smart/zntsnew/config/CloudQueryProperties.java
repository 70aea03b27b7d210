package com.garralin.ns.smart.zntsnew.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 云查询配置类
 */
@Component
@ConfigurationProperties(prefix = "cloud.query")
@Data
public class CloudQueryProperties {

    /**
     * 是否启用定时任务
     */
    private Boolean enable = false;
    
    /**
     * 任务超时时间
     */
    private Integer timeout = 30;
    
    /**
     * 定时任务表达式
     * 默认每三秒执行一次
     */
    private String cron = "0/3 * * * * ?";
    
    /**
     * 每次扫描的最大任务数
     */
    private Integer batchSize = 50;
    
    /**
     * 任务调度失败时的最大重试次数
     */
    private Integer maxRetries = 3;
    
    /**
     * 重试间隔时间(毫秒)
     */
    private Long retryInterval = 1000L;
    
    /**
     * 系统启动时是否加载正在运行的任务
     */
    private Boolean loadRunningTasksOnStartup = true;
    
    /**
     * 是否记录详细日志
     */
    private Boolean enableDetailLog = false;
    
}
