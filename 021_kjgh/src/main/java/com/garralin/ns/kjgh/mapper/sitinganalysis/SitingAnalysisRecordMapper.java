package com.garralin.ns.kjgh.mapper.sitinganalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisRecord;

/**
 * <p>
 *  Mapper 接口
 * </p>
 */
public interface SitingAnalysisRecordMapper extends BaseMapper<SitingAnalysisRecord> {

}
