package com.garralin.ns.smart.agi.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.agi.entity.AgiAnalysisResult;

/**
 * 节点执行后的结果(AgiAnalysisResult)表服务接口
 *
 */
public interface AgiAnalysisResultService extends IService<AgiAnalysisResult> {


}
