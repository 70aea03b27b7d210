/*
 * Gives the result table the standard MyBatis-Plus service operations; znfx saves a row here under
 * the reply's id after a successful analysis.
 */
package com.garralin.ns.smart.agi.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.agi.entity.AgiAnalysisResult;
import com.garralin.ns.smart.agi.mapper.AgiAnalysisResultMapper;
import com.garralin.ns.smart.agi.service.AgiAnalysisResultService;

import org.springframework.stereotype.Service;

@Service
public class AgiAnalysisResultServiceImpl extends ServiceImpl<AgiAnalysisResultMapper, AgiAnalysisResult> implements AgiAnalysisResultService {


}
