/*
 * Holds today's and all-time access totals as primitive longs, which default to 0.
 */
package com.garralin.ns.share4.dto.datacenter;

import lombok.Data;

/**
 * 数据访问统计：今日与累计
 */
@Data
public class DataAccessStatDTO {
    private long todayCount;
    private long totalCount;
}
