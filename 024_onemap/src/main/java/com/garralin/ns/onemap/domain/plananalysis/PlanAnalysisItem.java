/*
 * Plain data holder for one plan analysis entry: a name, a feature class reference, a pre-filter
 * string, an attribute field name and an allow-cover flag.
 */
package com.garralin.ns.onemap.domain.plananalysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals/hashCode, both constructors and a builder; allowCover is a
 * boxed Boolean, so it stays null when unset.
 */
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Data
public class PlanAnalysisItem {
    /**
     * name
     */
    private String name;
    /**
     * 要素类引用
     */
    private PlanAnalysisFeatureClass planAnalysisFeatureClass;
    /**
     * 预过滤条件
     */
    private String preFilter;
    /**
     * 统计属性字段
     */
    private String attribute;
    /**
     * 是否允许叠加
     */
    private Boolean allowCover;
}
