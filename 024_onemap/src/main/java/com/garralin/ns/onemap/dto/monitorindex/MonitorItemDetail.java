/*
 * A Lombok-generated data holder for one monitoring indicator's details: its identity and name,
 * statistic type, per-region chart entries, legend and layer info, latest threshold, warning-level
 * percentages and historical totals, with no behaviour of its own.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import com.alibaba.fastjson.JSONArray;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorItemDetail {
    /**
     * 指标Id
     */
    private String id;

    /**
     * 指标名称
     */
    private String desc;

    /**
     * 关联业务
     */
    private JSONArray associateBehavior;

    /**
     * 统计方式
     */
    private Integer statisticType;

    /**
     * 总计：统计方式为分类统计时存在
     */
    private Double totalValue;

    /**
     * 区域数据
     */
    private List<MonitorItemChartInfo> regionData;

    /**
     * 图例：统计方式为分类统计时存在
     */
    private JSONArray legend;

    /**
     * 专题图层
     */
    private MonitorItemLayerInfo layerInfo;

    /**
     * 最新阈值日期
     */
    private String lastestThresholdDate;

    /**
     * 最新的阈值
     */
    private Double lastestThresholdValue;

    /**
     * 阈值类型：1.数值阈值 2.增减阈值
     */
    private Integer thresholdType;

    /**
     * 预警等级： key = 0 一般预警；key = 1 较明显预警；key = 2 严重预警
     * */
    private Map<Integer, Double> changePercents;

    /**
     * 历史变化数据
     * {"20190910":{"total":397252000}}
     */
    private Map<Integer,Map<String,Double>> changeTotalData;
}
