/*
 * Service contract for scheduled tasks on top of MyBatis-Plus. It covers creating, starting,
 * pausing, stopping, deleting and updating tasks, status and progress updates, log retrieval,
 * batch and job-id lookups, and syncing a task from a job DTO.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.dto.XxlJobTaskDTO;
import com.garralin.ns.share.entity.Task;

import java.util.List;

public interface TaskService extends IService<Task> {

  boolean add(Task task, boolean registered) throws Exception;

  boolean start(String taskId) throws Exception;

  boolean pause(String taskId);

  boolean stop(String taskId);

  boolean delete(Task task);

  boolean update(Task task);

  boolean updateStatus(String taskId, int status);

  boolean updateProgress(String taskId, int progress);

  String getLog(String taskId) throws Exception;

  List<Task> getTasks(List<String> taskIds);

  Task getByJobId(Integer jobId);

  String getTaskScheduleUrl() throws Exception;

  void clearDataTotalView();

  void updateByXxlJobTaskDTO(XxlJobTaskDTO xxlJobTaskDTO);
}
