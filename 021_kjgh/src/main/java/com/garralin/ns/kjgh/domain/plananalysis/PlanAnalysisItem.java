/*
 * One named overlay analysis item, combining its feature class with a pre-filter, an extra
 * attribute and a mutual-overlap flag.
 */
package com.garralin.ns.kjgh.domain.plananalysis;

import lombok.Builder;
import lombok.Data;

/**
 * 规划分析数据
 */
@Builder
@Data
public class PlanAnalysisItem {
    private String name;//叠合分析项名称
    private PlanAnalysisFeatureClass planAnalysisFeatureClass;//分析数据要素类
    private String preFilter;//预过滤属性
    private String attribute;//附加属性
    private Boolean allowCover;//是否允许互相覆盖
}
