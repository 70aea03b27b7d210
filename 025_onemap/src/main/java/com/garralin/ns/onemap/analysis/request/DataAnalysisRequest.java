/*
 * Request body that pairs one analysis record with its chart list, the same two values that
 * saveAll takes.
 */
package com.garralin.ns.onemap.analysis.request;

import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysis;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysisChart;
import lombok.Data;

import java.util.List;

@Data
public class DataAnalysisRequest {
    private TbBizDataAnalysis dataAnalysis;
    private List<TbBizDataAnalysisChart> dataAnalysisCharts;
}
