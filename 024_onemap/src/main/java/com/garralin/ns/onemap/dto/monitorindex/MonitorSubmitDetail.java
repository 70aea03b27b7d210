/*
 * A Lombok-generated holder for one region's submission statistics: indicator counts, a
 * preformatted submit rate, and child-region counts.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * With the no-arg constructor or an unset builder field, every int count starts at 0 and both
 * strings at null.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorSubmitDetail {
    /**
     * 行政区代码
     */
    private String xzqdm;

    /**
     * 行政区名称
     */
    private String xzqmc;

    /**
     * 总指标数
     */
    private int totalIndexCount;

    /**
     * 已提交指标数
     */
    private int submitIndexCount;

    /**
     * 提交率
     */
    private String percentSubIndex;

    /**
     * 子行政区总数
     */
    private int childNodeTotalCount;

    /**
     * 已提交子行政区数
     */
    private int submitChildNodeCount;
}
