package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.SpecialStatTask;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

/**
* <p>
* 专业统计任务表 服务类
* </P>
*/
public interface SpecialStatTaskService extends IService<SpecialStatTask> {
    /**
     * @description 获取当前用户分页信息
     * @param bizRequestParamDTO
     * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.onemap.entity.SpecialStatTask>
     */
    IPage<SpecialStatTask> searchSpecialStatTaskPage(BizRequestParamDTO bizRequestParamDTO) throws Exception;
    /**
     * @description 保存参数并开始运行任务
     * @param entity
     * @return void
     */
    void saveAndStartTask(SpecialStatTask entity) throws Exception;
    /**
     * @description 删除该任务
     * @param taskId 任务id
     * @return void
     */
    void deleteTask(String taskId);
}
