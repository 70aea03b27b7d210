/*
 * Keeps an in-memory, thread-safe map of running cloud query tasks keyed by task ID, held by a
 * single Spring bean. Callers add a task when it starts, look it up or replace it while it runs,
 * and remove it when it ends. Null tasks, tasks without an ID and null IDs are ignored instead of
 * raising errors.
 */
package com.garralin.ns.smart.zntsnew.cache;

import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 云查询任务缓存管理器
 * 管理正在运行的任务缓存
 */
@Component
public class CloudQueryTaskCache {
    
    private static final Logger log = LoggerFactory.getLogger(CloudQueryTaskCache.class);
    
    // 存储正在运行的任务缓存，key为任务ID
    private final ConcurrentHashMap<String, CloudQueryTask> runningTasks = new ConcurrentHashMap<>();
    
    /**
     * 添加任务到缓存
     * 
     * @param task 任务对象
     */
    public void addRunningTask(CloudQueryTask task) {
        if (task == null || task.getId() == null) {
            return;
        }
        
        // A task whose ID is already cached replaces the earlier entry.
        runningTasks.put(task.getId(), task);
        log.debug("任务已添加到缓存, taskId: {}, userId: {}", task.getId(), task.getUserId());
    }
    
    /**
     * 从缓存中移除任务
     * 
     * @param taskId 任务ID
     * @return 被移除的任务对象
     */
    public CloudQueryTask removeRunningTask(String taskId) {
        if (taskId == null) {
            return null;
        }
        
        CloudQueryTask removed = runningTasks.remove(taskId);
        if (removed != null) {
            log.debug("任务已从缓存中移除, taskId: {}, userId: {}", taskId, removed.getUserId());
        }
        
        return removed;
    }
    
    /**
     * 获取所有正在运行的任务
     * 
     * @return 正在运行的任务集合
     */
    public Collection<CloudQueryTask> getRunningTasks() {
        // Returns the map's live view, not a snapshot, so later adds and removals show through it.
        return runningTasks.values();
    }
    
    /**
     * 获取正在运行的任务数量
     * 
     * @return 任务数量
     */
    public int getRunningTaskCount() {
        return runningTasks.size();
    }
    
    /**
     * 判断任务是否在缓存中
     * 
     * @param taskId 任务ID
     * @return 是否在缓存中
     */
    public boolean containsTask(String taskId) {
        return taskId != null && runningTasks.containsKey(taskId);
    }
    
    /**
     * 获取缓存中的任务
     * 
     * @param taskId 任务ID
     * @return 任务对象，如果不存在则返回null
     */
    public CloudQueryTask getTask(String taskId) {
        return taskId != null ? runningTasks.get(taskId) : null;
    }
    
    /**
     * 清空缓存
     */
    public void clear() {
        int size = runningTasks.size();
        runningTasks.clear();
        log.info("任务缓存已清空, 清空任务数: {}", size);
    }
    
    /**
     * 更新缓存中的任务信息
     * 
     * @param task 任务对象
     */
    public void updateTask(CloudQueryTask task) {
        // Only replaces an entry that already exists; a task that was never added is ignored here,
        // so new tasks must go through addRunningTask.
        if (task != null && task.getId() != null && runningTasks.containsKey(task.getId())) {
            runningTasks.put(task.getId(), task);
            log.debug("缓存中任务已更新, taskId: {}", task.getId());
        }
    }
}
