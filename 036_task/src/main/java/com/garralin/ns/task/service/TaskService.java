package com.garralin.ns.task.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.task.dto.XxlJobTaskDTO;
import com.garralin.ns.task.entity.Task;

import java.util.List;

/**
 * Tasks have two keys: the local String id, and jobId, the Integer the remote scheduler returns on
 * start. getLog and getByJobId rely on jobId, so they only work for started tasks. In the
 * implementation, updates that leave a task Failed or Succeed run the TaskListener callbacks.
 */
public interface TaskService extends IService<Task> {

    /**
     * 持久化任务，可选择同时启动
     *
     * @param entity 任务实体
     * @param start  是否立即启动
     * @return 持久化结果
     */
    boolean add(Task entity, boolean start) throws Exception;

    /**
     * 启动任务
     *
     * @param id 任务id
     * @return 启动结果
     */
    boolean start(String id) throws Exception;

    /**
     * 暂停任务
     *
     * @param id 任务id
     * @return 暂停结果
     */
    boolean pause(String id);

    /**
     * 停止任务
     *
     * @param id 任务id
     * @return 停止结果
     */
    boolean stop(String id);

    /**
     * 删除任务
     *
     * @param entity 任务实体
     * @return 删除结果
     */
    boolean delete(Task entity);

    /**
     * 更新任务
     *
     * @param entity 任务实体
     * @return 更新结果
     */
    boolean update(Task entity);

    /**
     * 更新任务状态
     *
     * @param id 任务id
     * @return 更新状态
     */
    boolean updateStatus(String id, int status);

    /**
     * 更新任务进度
     *
     * @param id 任务id
     * @return 更新进度
     */
    boolean updateProgress(String id, int progress);

    /**
     * 获取任务日志
     *
     * @param id 任务id
     * @return 日志内容
     */
    String getLog(String id) throws Exception;

    /**
     * 根据ID查询任务信息
     * @param ids 任务ids
     * */
    List<Task> getTasks(List<String> ids);

    /**
     * 根据JobId获取任务详细信息
     *
     * @param jobId 调度任务Id
     * @return 任务详细信息
     */
    Task getByJobId(Integer jobId);

    /**
     * 获取调度接口的服务地址
     *
     * @return 地址
     */
    String getTaskScheduleUrl() throws Exception;

    /**
     * 数据访问量清零
     */
    void clearDataTotalView();

    /**
     * 根据自动调度任务结果更新本地任务
     *
     * @param xxlJobTaskDTO 自动调度返回的任务结果
     */
    void updateByXxlJobTaskDTO(XxlJobTaskDTO xxlJobTaskDTO);
}
