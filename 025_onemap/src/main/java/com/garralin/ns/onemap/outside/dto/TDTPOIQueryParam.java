/*
 * Lombok-generated data holder with builder and both constructors, carrying search parameters:
 * keyword, query type, level, map bound, paging start and count, admin code, centre point, and
 * radius. Every field is a String except the Double radius.
 */
package com.garralin.ns.onemap.outside.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TDTPOIQueryParam {
    /**
     * 关键字
     */
    private String keyWord;
    /**
     * 查询类型
     */
    private String queryType;
    /**
     * 分级显示级别
     */
    private String level;
    /**
     * 地图范围查询范围
     */
    private String mapBound;
    /**
     * 数据返回起始位置
     */
    private String start;
    /**
     * 数据返回最大记录数
     */
    private String count;
    /**
     * 指定行政区划编码
     */
    private String specifyAdminCode;
    /**
     * 查询中心点
     */
    private String pointLonlat;
    /**
     * 查询半径
     */
    private Double queryRadius;


}
