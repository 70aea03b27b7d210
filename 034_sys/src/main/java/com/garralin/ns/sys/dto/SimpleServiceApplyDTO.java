/*
 * Query parameters for service applications, filtered by one or many service ids, a user, a token
 * flag and a state.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.Data;

/**
 * 服务申请查询参数
 */
@Data
public class SimpleServiceApplyDTO {

    private String serviceId;

    private List<String> serviceIds;

    private String userId;

    private Boolean isToken;

    private Integer state;
}
