package com.garralin.ns.kjgh.mapper.sitinganalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisItem;

/**
 * <p>
 *  Mapper 接口
 * </p>
 */
public interface SitingAnalysisItemMapper extends BaseMapper<SitingAnalysisItem> {

}
