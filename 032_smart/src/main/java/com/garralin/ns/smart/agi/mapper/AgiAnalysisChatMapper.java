package com.garralin.ns.smart.agi.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.agi.entity.AgiAnalysisChat;

/**
 * 对话表(AgiAnalysisChat)表数据库访问层
 *
 */
public interface AgiAnalysisChatMapper extends BaseMapper<AgiAnalysisChat> {


}
