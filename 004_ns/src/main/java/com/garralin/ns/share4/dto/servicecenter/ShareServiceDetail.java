/*
 * Pairs a service's shared record with group-specific detail, which is typed as Object.
 */
package com.garralin.ns.share4.dto.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareService;

import lombok.Data;

/**
 * 服务详情：公共信息与按服务分组的详细信息
 */
@Data
public class ShareServiceDetail {
    private ShareService base;
    /**
     * The runtime type of this field depends on the service group, so callers must cast it.
     */
    private Object detail;
}
