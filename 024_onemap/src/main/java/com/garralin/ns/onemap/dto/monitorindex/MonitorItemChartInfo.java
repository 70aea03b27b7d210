/*
 * Lombok-built chart row: one region's code, name, WKT geometry text and statistic value.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 指标统计图表信息，年内总量增幅、年内个体占比
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MonitorItemChartInfo {
    private String xzqdm;//代码
    private String xzqmc;//承载区域
    private String wkt;
    private Double value;//统计值
}
