package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.SpecialStatResult;

/**
* <p>
* 专业统计任务结果表 服务类
* </P>
*/
public interface SpecialStatResultService extends IService<SpecialStatResult> {
    /**
     * 根据任务id获取结果信息
     *
     * @param taskId
     */
    SpecialStatResult getResultByTaskId(String taskId);

}
