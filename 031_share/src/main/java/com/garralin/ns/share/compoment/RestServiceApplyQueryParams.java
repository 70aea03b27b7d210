/*
 * Adds type, user and sort fields to the paging fields; equals and hashCode also compare the
 * inherited page and rows.
 */
package com.garralin.ns.share.compoment;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * RestServiceApply 分页查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RestServiceApplyQueryParams extends PageQureyParam {
    private Integer type;
    private String userId;
    private String order;
    private String orderType;
}
