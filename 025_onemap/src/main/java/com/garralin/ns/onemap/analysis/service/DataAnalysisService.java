/*
 * Service contract for analysis records: MyBatis-Plus CRUD plus saving with charts, deleting with
 * reordering, lookups against a remote analysis service, and moving a record within the stored
 * order.
 */
package com.garralin.ns.onemap.analysis.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysis;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysisChart;

import java.util.List;

public interface DataAnalysisService extends IService<TbBizDataAnalysis> {
    Boolean saveAll(TbBizDataAnalysis dataAnalysis, List<TbBizDataAnalysisChart> dataAnalysisChat);

    boolean customSave(TbBizDataAnalysis entity);


    boolean customDelete(TbBizDataAnalysis entity);

    boolean checksServerName(String name);

    TbBizDataAnalysis searchServerByName(TbBizDataAnalysis dataAnalysis, Integer index);

    TbBizDataAnalysis searchDiagramjson(TbBizDataAnalysis dataanalysis);

    TbBizDataAnalysis searchTaskById(TbBizDataAnalysis dataAnalysis);

    TbBizDataAnalysis runServer(TbBizDataAnalysis dataAnalysis);

    /**
     * type selects the move, one of top, bottom, up or down; any other value makes the shown
     * implementation return false.
     */
    Boolean setStroe(TbBizDataAnalysis dataAnalysis,String type );
}
