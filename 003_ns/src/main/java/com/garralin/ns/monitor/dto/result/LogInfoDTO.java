/*
 * Flat record of one service access with Lombok accessors: caller, service, address, url, method,
 * response code, time cost, exception value, access time and result.
 */
package com.garralin.ns.monitor.dto.result;

import lombok.Data;

/**
 * 访问日志（Elasticsearch 文档）
 */
@Data
public class LogInfoDTO {
    private String logId;
    private String userType;
    private String serviceType;
    private String serviceTypeName;
    private String userId;
    private String userName;
    private String serviceId;
    private String serviceName;
    private String serviceGroup;
    private String ipAddress;
    private String url;
    private String method;
    private Integer code;
    private Long costTime;
    private Integer exception;
    private Long accessTime;
    private String result;
}
