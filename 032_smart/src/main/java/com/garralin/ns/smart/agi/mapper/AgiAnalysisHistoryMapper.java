package com.garralin.ns.smart.agi.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.agi.entity.AgiAnalysisHistory;

/**
 * (AgiAnalysisHistory)表数据库访问层
 *
 */
public interface AgiAnalysisHistoryMapper extends BaseMapper<AgiAnalysisHistory> {


}
