/*
 * Holds the same fields as the apply query params but as a separate type; callSuper makes equality
 * include page and rows.
 */
package com.garralin.ns.share.compoment;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * RestServiceCheck 分页查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RestServiceCheckQueryParams extends PageQureyParam {
    private Integer type;
    private String userId;
    private String order;
    private String orderType;
}
