/*
 * Binds the query parameters for listing data applications, with defaults that apply when a
 * parameter is absent.
 */
package com.garralin.ns.share4.dto.datacenter;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 数据申请查询条件；状态、已读、申请类型为 null 或 -1 时不过滤
 */
@Data
public class DataApplyFilterDTO {
    private Integer status;
    private String name;
    /**
     * With -1, the read flags and applyType are left out of the filter.
     */
    private Integer hasRead = -1;
    private Integer hasReadApply = -1;
    private Integer hasReadCheck = -1;
    private Integer applyType = -1;
    private String userId;
    /**
     * Binds request parameters given as "yyyy-MM-dd HH:mm:ss", for example "2000-01-01 08:00:00".
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date beginTime;
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
    /**
     * The page number starts at 1, and the page size defaults to 10 rows.
     */
    private Integer page = 1;
    private Integer size = 10;
}
