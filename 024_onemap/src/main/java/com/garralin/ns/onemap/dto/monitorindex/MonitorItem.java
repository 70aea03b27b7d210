/*
 * Lombok-built record of one monitored indicator for a region code, with its latest total value
 * and date and its latest threshold value and date.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MonitorItem {
    private String id;
    private String name;
    private String unit;
    private Integer type;//监测类型 0正指标 1逆指标
    private Integer changeType;//0年内总量增幅   1年内个人占比
    private Double latestTotalValue;
    private Integer latestDate;//指标数据更新时间
    /**
     * A String, unlike the Integer latestDate.
     */
    private String lastestThresholdDate;//检查阈值更新时间
    private Double lastestThresholdValue;
    private Integer thresholdType;//0区间值1动态值
    private String xzqdm;
}
