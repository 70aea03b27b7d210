/*
 * Carries service statistics as two totals plus three lists of name and count items.
 */
package com.garralin.ns.share4.dto.servicecenter;

import java.util.List;

import lombok.Data;

/**
 * 服务统计：服务总数、总访问量、数据服务与分析服务按目录统计、分析服务按分类统计
 */
@Data
public class ServiceSt {
    private Long total;
    private Long access;
    private List<StItem> sjfwSt;
    private List<StItem> fxfwSt;
    private List<StItem> fxfwFlSt;
}
