/*
 * Saves chart rows with timestamps: an existing creation time is kept, the update time is always
 * set to now, and saveOrUpdate inserts or updates the row by id.
 */
package com.garralin.ns.onemap.analysis.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysisChart;
import com.garralin.ns.onemap.analysis.mapper.TbBizDataAnalysisChartMapper;
import com.garralin.ns.onemap.analysis.service.DataAnalysisChartService;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DataAnalysisChartServiceImpl extends ServiceImpl<TbBizDataAnalysisChartMapper, TbBizDataAnalysisChart> implements DataAnalysisChartService {

    @Override
    public boolean customSave(TbBizDataAnalysisChart entity) {
        LocalDateTime now = LocalDateTime.now();
        // Both timestamps come from one now value, so a new row gets equal creation and update
        // times.
        if(entity.getFcreateTime() == null) entity.setFcreateTime(now);
        entity.setFupdateTime(now);
        return saveOrUpdate(entity);
    }

}
