/*
 * Declares task lifecycle operations on top of IService CRUD: adding, starting, pausing, stopping,
 * deleting, updating, status and progress changes, log retrieval, and lookups by id list or job
 * id.
 */
package com.garralin.ns.onemap.djtj.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.djtj.entity.Task;

import java.util.List;

public interface TaskService extends IService<Task> {

    /**
     * Only add, start, getLog and getTaskScheduleUrl declare throws Exception; the other methods
     * declare no checked exceptions.
     */
    boolean add(Task task,boolean initRun)throws Exception;

    boolean start(String taskId)throws Exception;

    boolean pause(String taskId);

    boolean stop(String taskId);

    boolean delete(Task task);

    boolean update(Task task);

    /**
     * Status and progress are plain ints; this interface sets no allowed range for either.
     */
    boolean updateStatus(String taskId, int status);

    boolean updateProgress(String taskId, int progress);

    String getLog(String taskId)throws Exception;

    List<Task> getTasks(List<String> ids);

    /**
     * Looks up by job id, a different key from the taskId taken by start, pause, stop and getLog.
     */
    Task getByJobId(String jobId);

    /**
     * 获取任务调度接口地址
     */
    public String getTaskScheduleUrl()throws Exception;

}
