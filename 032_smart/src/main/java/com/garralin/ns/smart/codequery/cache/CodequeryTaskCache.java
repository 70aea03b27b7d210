/*
 * Keeps an in-memory map from task id to CodequeryTask for tasks treated as running, shared as one
 * Spring bean. Callers add, update, look up and remove tasks by id. The ConcurrentHashMap lets
 * these calls come from several threads without outside locking.
 */
package com.garralin.ns.smart.codequery.cache;

import com.garralin.ns.smart.codequery.entity.CodequeryTask;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CodequeryTaskCache {
    private static final Logger log = LoggerFactory.getLogger(CodequeryTaskCache.class);
    /**
     * Keyed by CodequeryTask.getId(); a task with a null id is never stored, so every key is
     * non-null.
     */
    private final ConcurrentHashMap<String, CodequeryTask> runningTasks = new ConcurrentHashMap<>();

    public void addRunningTask(CodequeryTask task) {
        if (task != null && task.getId() != null) {
            // Adding a task whose id is already present replaces the earlier object under that id.
            runningTasks.put(task.getId(), task);
            log.debug("任务已添加到缓存, taskId: {}, 当前缓存任务数: {}", task.getId(), runningTasks.size());
        }
    }

    public void removeRunningTask(String taskId) {
        if (taskId != null) {
            CodequeryTask removed = runningTasks.remove(taskId);
            if (removed != null) {
                log.debug("任务已从缓存移除, taskId: {}, 当前缓存任务数: {}", taskId, runningTasks.size());
            }
        }
    }

    public Collection<CodequeryTask> getRunningTasks() {
        // This is a live view of the map, not a snapshot, so later adds and removes show through
        // it while it is iterated.
        return runningTasks.values();
    }

    public CodequeryTask getRunningTask(String taskId) {
        // ConcurrentHashMap.get throws NullPointerException for a null key, whereas containsTask
        // returns false for null.
        return runningTasks.get(taskId);
    }

    public void updateRunningTask(CodequeryTask task) {
        // Only replaces an entry that already exists, so an update for a task that was never added
        // or was already removed does nothing.
        if (task != null && task.getId() != null && runningTasks.containsKey(task.getId())) {
            runningTasks.put(task.getId(), task);
            log.debug("缓存任务已更新, taskId: {}", task.getId());
        }
    }

    public int getRunningTaskCount() {
        return runningTasks.size();
    }

    public void clear() {
        // The size is read before clearing so the log line can report how many tasks were dropped.
        int count = runningTasks.size();
        runningTasks.clear();
        log.info("任务缓存已清空, 清理任务数: {}", count);
    }

    public boolean containsTask(String taskId) {
        return taskId != null && runningTasks.containsKey(taskId);
    }
}
