/*
 * Declares batch status-update and batch delete operations for task records; any Exception rolls
 * the call back.
 */
package com.garralin.ns.analy.service;

import com.garralin.ns.analy.entity.TbZxfxTaskManage;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public interface AsyncService {

    //批量修改 任务执行状态
    public void updateTaskManageBatch(List<TbZxfxTaskManage> list);

    //批量删除 任务
    public void deleteTaskManageBatch(List<String> ids);

}
