package com.garralin.ns.smart.agi.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.agi.entity.AgiAnalysisResult;

/**
 * 节点执行后的结果(AgiAnalysisResult)表数据库访问层
 *
 */
public interface AgiAnalysisResultMapper extends BaseMapper<AgiAnalysisResult> {


}
