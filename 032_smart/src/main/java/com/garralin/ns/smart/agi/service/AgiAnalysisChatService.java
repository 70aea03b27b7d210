package com.garralin.ns.smart.agi.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.agi.entity.AgiAnalysisChat;

/**
 * 对话表(AgiAnalysisChat)表服务接口
 *
 */
public interface AgiAnalysisChatService extends IService<AgiAnalysisChat> {


}
