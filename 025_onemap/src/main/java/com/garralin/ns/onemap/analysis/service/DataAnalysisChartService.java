/*
 * Service contract for chart rows: MyBatis-Plus CRUD plus customSave, which stamps timestamps
 * before saving.
 */
package com.garralin.ns.onemap.analysis.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysisChart;

public interface DataAnalysisChartService extends IService<TbBizDataAnalysisChart> {
    boolean customSave(TbBizDataAnalysisChart entity);

}
