/*
 * Keeps Task rows through MyBatis-Plus and drives a remote scheduling service with JSON POST
 * requests to a base URL taken from the analysis engine service. Starting a task posts its param
 * and copies the returned job id, times, status and progress onto the row. Every entity update
 * goes through update(entity), which first runs the registered finished-task predicates when the
 * status is Failed or Succeed. Scheduler results arrive through updateByXxlJobTaskDTO, which
 * updates by job id and then re-reads the row to notify listeners.
 */
package com.garralin.ns.task.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.sys.service.IAnalysisEngineService;
import com.garralin.ns.task.constant.TaskListener;
import com.garralin.ns.task.dto.XxlJobTaskDTO;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.mapper.TaskMapper;
import com.garralin.ns.task.service.TaskService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskServiceImpl extends ServiceImpl<TaskMapper, Task> implements TaskService {

    private static final Logger log = LoggerFactory.getLogger(TaskServiceImpl.class);

    @Resource
    private IAnalysisEngineService iAnalysisEngineService;

    @Override
    public boolean add(Task entity, boolean start) throws Exception {
        // These are the defaults for a new task. When start is false, the row is saved with
        // progress 0, Init status and no job id.
        entity.setProgress(0);
        entity.setCreateTime(new Date());
        entity.setStatus(EnumTaskStatus.Init.value);
        if (start) {
            JSONObject result = startTask(entity);
            entity.setJobId(result.getInteger("taskId"));
            entity.setStartTime(ObjectUtil.isNotNull(result.getDate("startTime")) ? result.getDate("startTime") : null);
            // The remote status is a type string, mapped to the enum and stored as its numeric
            // value. Missing start or end times stay null, and a missing progress becomes 0.
            EnumTaskStatus enumTaskStatus = EnumTaskStatus.getEnumByType(result.getString("status"));
            entity.setStatus(enumTaskStatus.value);
            entity.setEndTime(ObjectUtil.isNotNull(result.getDate("endTime")) ? result.getDate("endTime") : null);
            entity.setProgress(ObjectUtil.isNotNull(result.getInteger("progress")) ? result.getInteger("progress") : 0);
        }
        return save(entity);
    }

    @Override
    public boolean start(String id) throws Exception {
        Task entity = getById(id);
        if (ObjectUtil.isNull(entity)) {
            throw new RuntimeException(String.format("无任务id为【%s】的任务,请联系管理员", id));
        }
        // Restarting reuses the stored handler and param. Only the new job id comes from the
        // response, while progress and status are reset to 0 and Init.
        JSONObject result = startTask(entity);

        entity.setJobId(result.getInteger("taskId"));
        entity.setProgress(0);
        entity.setStatus(EnumTaskStatus.Init.value);

        return update(entity);
    }

    @Override
    public boolean pause(String id) {
        return false;
    }

    @Override
    public boolean stop(String id) {
        return false;
    }

    @Override
    public boolean delete(Task entity) {
        return false;
    }

    @Override
    public boolean update(Task entity) {
        // Listeners run before updateById, so they see the entity's new values before the row is
        // written.
        taskListener(entity);
        return updateById(entity);
    }

    @Override
    public boolean updateStatus(String id, int status) {
        Task entity = getById(id);
        if (entity == null) {
            throw new RuntimeException(String.format("无任务id为【%s】的任务,请联系管理员", id));
        }
        entity.setStatus(status);
        EnumTaskStatus enumStatus = EnumTaskStatus.getEnumByValue(status);
        // A finished status forces progress to 100. For example, a task at 40 set to Succeed is
        // saved with 100 and then passed to the listeners by update().
        if (EnumTaskStatus.Failed == enumStatus || EnumTaskStatus.Succeed == enumStatus) {
            entity.setProgress(100);
        }
        return update(entity);
    }

    @Override
    public boolean updateProgress(String id, int progress) {
        Task entity = getById(id);
        if (entity == null) {
            throw new RuntimeException(String.format("无任务id为【%s】的任务,请联系管理员", id));
        }
        // Status is left as stored, so update() still fires the listeners when that status is
        // already Failed or Succeed.
        entity.setProgress(progress);
        return update(entity);
    }

    @Override
    public String getLog(String id) throws Exception {
        Task entity = getById(id);
        if (entity == null) {
            throw new RuntimeException(String.format("无任务id为【%s】的任务", id));
        }
        return getTaskLog(entity.getJobId());
    }

    @Override
    public List<Task> getTasks(List<String> ids) {
        QueryWrapper<Task> serviceWrapper = new QueryWrapper<>();
        serviceWrapper.lambda().in(Task::getId, ids);
        return list(serviceWrapper);
    }

    @Override
    public Task getByJobId(Integer jobId) {
        QueryWrapper<Task> serviceWrapper = new QueryWrapper<>();
        serviceWrapper.lambda().eq(Task::getJobId, jobId);
        // Looks up the row linked to a scheduler job id, giving null when none matches.
        return getOne(serviceWrapper);
    }

    @Override
    public String getTaskScheduleUrl() throws Exception {
        return iAnalysisEngineService.getBaseUrl();
    }

    @Override
    public void clearDataTotalView() {
        baseMapper.clearDataTotalView();
    }

    /**
     * 根据自动调度任务结果更新本地任务
     * @param xxlJobTaskDTO 自动调度返回的任务结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateByXxlJobTaskDTO(XxlJobTaskDTO xxlJobTaskDTO) {
        UpdateWrapper<Task> taskUpdateWrapper = new UpdateWrapper<>();
        // A missing or non-numeric progress converts to 0. The eq condition limits the update to
        // rows whose job id is the DTO's task id.
        taskUpdateWrapper.lambda().set(Task::getProgress, Convert.toInt(xxlJobTaskDTO.getProgress(), 0)).
                eq(Task::getJobId, xxlJobTaskDTO.getTaskId());
        // This second lambda() view writes into the same wrapper, so one UPDATE sets progress,
        // start and end time, and the status value mapped from the DTO's status type.
        taskUpdateWrapper.lambda().set(Task::getStartTime, xxlJobTaskDTO.getStartTime()).set(Task::getEndTime, xxlJobTaskDTO.getEndTime()).
                set(Task::getStatus, EnumTaskStatus.getEnumByType(xxlJobTaskDTO.getStatus()).value);
        // Listeners get the row re-read by job id only when the update matched, so they see stored
        // values. A listener that throws rolls the update back through the transaction.
        if (update(taskUpdateWrapper)) {
            taskListener(getByJobId(xxlJobTaskDTO.getTaskId()));
        }
    }

    /**
     * 监听任务状态变化
     * @param entity 任务实体
     */
    private void taskListener(Task entity) {
        EnumTaskStatus enumStatus = EnumTaskStatus.getEnumByValue(entity.getStatus());
        if (EnumTaskStatus.Failed == enumStatus || EnumTaskStatus.Succeed == enumStatus) {
            // Each predicate's boolean result is ignored.
            TaskListener.getTaskFinishedListeners().forEach(f -> f.test(entity));
        }
    }

    /**
     * 启动调度任务
     */
    private JSONObject startTask(Task entity) throws Exception {
        // The handler is appended directly to the base URL, and the task's param is sent unchanged
        // as the JSON body.
        String url = getTaskScheduleUrl() + entity.getHandler();
        String result = HttpRequest.post(url).body(entity.getParam())
                .contentType("application/json").charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        JSONObject resultObject = JSONObject.parseObject(result);
        String statusCode = resultObject.getString("StatusCode");
        // Success means the response's StatusCode string is "200". Anything else logs the
        // service's Message and throws, which stops add or start before any save.
        if (!"200".equals(statusCode)) {
            log.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "任务启动失败，请联系管理员:" + resultObject.getString("Message"));
            throw new RuntimeException("接口调用失败，请联系管理员!");
        }
        // Only the Results object is returned; callers read taskId, startTime, status, endTime and
        // progress from it.
        return resultObject.getJSONObject("Results");
    }

    /**
     * 获取任务日志
     */
    private String getTaskLog(int jobId) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("jobId", jobId);
        String url = getTaskScheduleUrl() + "/rest/task/getJobLogDetailByJobId";
        String result = HttpRequest.post(url).body(jsonObject.toJSONString())
                .contentType("application/json").charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        JSONObject resultObject = JSONObject.parseObject(result);
        String statusCode = resultObject.getString("StatusCode");
        JSONObject results = resultObject.getJSONObject("Results");
        // A non-200 code and a missing Results object both count as failure; otherwise the
        // logContent field is returned.
        if (!"200".equals(statusCode) || results == null) {
            log.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "获取日志失败，请联系管理员:" + resultObject.getString("Message"));
            throw new RuntimeException("接口调用失败，请联系管理员!");
        }
        return results.getString("logContent");
    }
}
