/*
 * Row of a block or allow list for a resource: address, block and expiry times, reason, source and
 * status.
 */
package com.garralin.ns.monitor.dto.result;

import lombok.Data;

/**
 * 黑白名单列表项
 */
@Data
public class RollResultDTO {
    private String id;
    private String resourceId;
    private String authorizerId;
    private Integer roll;
    private String ip;
    private Long blockedAt;
    private Long expiresAt;
    private String reason;
    private String source;
    private Integer status;
}
