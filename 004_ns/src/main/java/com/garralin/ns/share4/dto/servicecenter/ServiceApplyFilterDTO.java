/*
 * Binds the query for listing service applications, with paging that defaults to page 1 of 10
 * rows.
 */
package com.garralin.ns.share4.dto.servicecenter;

import lombok.Data;

/**
 * 服务申请查询条件；状态、已读为 null 或 -1 时不过滤
 */
@Data
public class ServiceApplyFilterDTO {
    private Integer status;
    private String name;
    /**
     * With -1, the read flags are left out of the filter.
     */
    private Integer hasRead = -1;
    private Integer hasReadApply = -1;
    private Integer hasReadCheck = -1;
    private String userId;
    private Integer page = 1;
    private Integer size = 10;
}
