/*
 * Filter, sort and paging input for searching delivery records, defaulting to page 1 with a size
 * of 10.
 */
package com.garralin.ns.zyfx.dto;

import lombok.Data;

import java.util.Date;

/**
 * 汇交记录查询条件
 */
@Data
public class RestServiceDeliveryQueryParams {
    private Integer page = 1;
    private Integer size = 10;
    private String userId;
    /** 菜单类型：2 我的汇交（只查本人发起的） */
    private Integer menuType;
    private Integer type;
    private String number;
    private String dataName;
    private String unit;
    private String person;
    private Integer status;
    /**
     * The strTime and endTime pair bounds a time range, and either one may be null.
     */
    private Date strTime;
    private Date endTime;
    /** 排序字段（列名）与方向 */
    private String order;
    private String orderType;
}
