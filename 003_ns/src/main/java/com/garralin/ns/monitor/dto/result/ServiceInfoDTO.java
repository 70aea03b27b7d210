/*
 * Service id, name, group id and url with Lombok accessors.
 */
package com.garralin.ns.monitor.dto.result;

import lombok.Data;

/**
 * 服务资源信息
 */
@Data
public class ServiceInfoDTO {
    private String id;
    private String name;
    private String groupId;
    private String url;
}
