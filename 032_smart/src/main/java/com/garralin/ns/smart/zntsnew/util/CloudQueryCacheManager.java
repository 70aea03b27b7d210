/*
 * Keeps the running-task cache for cloud query tasks in step with task state, and lets callers
 * add, remove, check, count and clear entries by task id. manageTaskCache decides membership from
 * the status: 0 (running) puts the task in the cache, and any other value removes it by id.
 */
package com.garralin.ns.smart.zntsnew.util;

import com.garralin.ns.smart.zntsnew.cache.CloudQueryTaskCache;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *云接口缓存管理
 **/
@Component
public class CloudQueryCacheManager {

    private static final Logger log = LoggerFactory.getLogger(CloudQueryCacheManager.class);

    @Autowired
    private CloudQueryTaskCache taskCache;


    /**
     * 管理任务缓存（添加或移除）
     */
    public void manageTaskCache(CloudQueryTask task) {
        // Tasks without an id are skipped, because removal is keyed by id.
        if (task == null || task.getId() == null) {
            return;
        }

        try {
            if (task.getStatus() == 0) {//执行中
                taskCache.addRunningTask(task);
                log.debug("任务已添加到缓存, taskId: {}, status: {}", task.getId(), task.getStatus());
            } else {
                taskCache.removeRunningTask(task.getId());
                log.debug("任务已从缓存中移除, taskId: {}, status: {}", task.getId(), task.getStatus());
            }
        } catch (Exception e) {
            // Cache errors are only logged, so this method does not pass them on to its caller.
            log.warn("管理任务缓存失败, taskId: {}, status: {}, error: {}",
                    task.getId(), task.getStatus(), e.getMessage());
        }
    }


    /**
     * 添加任务到缓存
     */
    public void addTaskToCache(CloudQueryTask task) {
        // Unlike manageTaskCache, this adds the task whatever its status is.
        if (task != null) {
            taskCache.addRunningTask(task);
        }
    }

    /**
     * 从缓存中移除任务
     */
    public void removeTaskFromCache(String taskId) {
        if (taskId != null) {
            taskCache.removeRunningTask(taskId);
        }
    }

    /**
     * 检查任务是否在缓存中
     */
    public boolean isTaskInCache(String taskId) {
        return taskCache.containsTask(taskId);
    }

    /**
     * 获取缓存中任务数量
     */
    public int getCachedTaskCount() {
        return taskCache.getRunningTaskCount();
    }

    /**
     * 清空所有缓存
     */
    public void clearAllCache() {
        taskCache.clear();
        log.info("所有云查询任务缓存已清空");
    }

}
