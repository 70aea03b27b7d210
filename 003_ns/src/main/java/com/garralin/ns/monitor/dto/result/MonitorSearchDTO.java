/*
 * Query filter for access statistics and records; every field is boxed, so unset criteria and
 * paging stay null.
 */
package com.garralin.ns.monitor.dto.result;

import lombok.Data;

/**
 * 访问统计、访问记录查询条件
 */
@Data
public class MonitorSearchDTO {
    private String id;
    private String cid;
    private String name;
    private Integer type;
    private Integer secType;
    private Integer userType;
    private Integer status;
    private Long strTime;
    private Long endTime;
    private Integer page;
    private Integer size;
}
