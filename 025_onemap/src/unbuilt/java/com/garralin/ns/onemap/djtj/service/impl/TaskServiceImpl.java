/*
 * Keeps Task rows in step with a remote task-schedule service whose base URL comes from the
 * geoserver3 config service. Starting a task, through add with start true or through start, posts
 * the task's param as JSON to that URL plus its handler and stores the returned UniqueTaskID as
 * JobId, with the task marked Running at progress 0. Status and progress changes load the row by
 * id, set one field and go through update, so listeners for finished tasks fire before the write.
 * Logs are fetched by posting the stored JobId to the service's log endpoint. Unknown ids and
 * rejected remote calls raise RuntimeException.
 */
package com.garralin.ns.onemap.djtj.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.onemap.common.constants.EnumTaskStatus;
import com.garralin.ns.onemap.djtj.entity.Task;
import com.garralin.ns.onemap.djtj.listener.TaskListener;
import com.garralin.ns.onemap.djtj.mapper.TaskMapper;
import com.garralin.ns.onemap.djtj.service.TaskService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Service for Task rows: starting a task posts its param to the task-schedule service, and every
 * update runs the finished-task listeners.
 */
@Service
public class TaskServiceImpl extends ServiceImpl<TaskMapper, Task> implements TaskService {
    private static final Logger log = LoggerFactory.getLogger(TaskServiceImpl.class);
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    /**
     * Reads cloud.query.enable and falls back to true when the property is absent.
     */
    @Value("${cloud.query.enable:true}")
    private Boolean enable;
    @Override
    public boolean add(Task entity,boolean start) throws Exception {
        // These defaults always apply, so with start false the row is saved as Init at progress 0
        // with no JobId set here.
        entity.setProgress(0);
        entity.setCreateTime(new Date());
        entity.setStatus(EnumTaskStatus.Init.value);
        // The remote job is created before save, so a failed start throws and no row is written,
        // and Running replaces the Init status set above.
        if(start){
            String taskId = this.startTask(entity);
            entity.setJobId(taskId);
            entity.setStartTime(new Date());
            entity.setStatus(EnumTaskStatus.Running.value);
            entity.setEndTime(null);
            entity.setProgress(0);
        }
        return this.save(entity);
    }

    @Override
    public boolean start(String id) throws Exception {
        Task entity = this.getById(id);
        // An unknown id raises an exception instead of returning false, and no remote call is
        // made.
        if (ObjectUtil.isNull(entity)) {
            throw new RuntimeException(String.format("无任务id为【%s】的任务,请联系管理员", id));
        }
        // A new remote job replaces the stored JobId; status becomes Running with progress 0,
        // and update() then runs the listeners.
        String djfxTaskId = startTask(entity);
        entity.setJobId(djfxTaskId);
        entity.setProgress(0);
        entity.setStartTime(new Date());
        entity.setEndTime(null);
        entity.setStatus(EnumTaskStatus.Running.value);
        return this.update(entity);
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
        // Listeners run before updateById, on every update while the status is Failed or Succeed,
        // not only on the change into it.
        this.taskListener(entity);
        // Returns false when updateById changes no row, for example when the id is not in the
        // table.
        return this.updateById(entity);
    }

    @Override
    public boolean updateStatus(String id, int status) {
        Task entity = this.getById(id);
        if (entity == null) {
           throw new RuntimeException(String.format("无任务id为【%s】的任务,请联系管理员", id));
        }
        entity.setStatus(status);
        EnumTaskStatus enumStatus = EnumTaskStatus.getEnumByValue(status);
        // Both end states force progress to 100, whatever was reported before.
        if (EnumTaskStatus.Failed == enumStatus || EnumTaskStatus.Succeed == enumStatus) {
            entity.setProgress(100);
        }
        // Going through update rather than updateById means that setting Failed or Succeed fires
        // the listeners, which already see progress 100.
        return this.update(entity);
    }

    @Override
    public boolean updateProgress(String id, int progress) {
        Task entity = this.getById(id);
        if (entity == null) {
            throw new RuntimeException(String.format("无任务id为【%s】的任务,请联系管理员", id));
        }
        // The progress is stored as given, and no range check is made.
        entity.setProgress(progress);
        return this.update(entity);
    }

    @Override
    public String getLog(String id) throws Exception {
        Task entity = this.getById(id);
        if (entity == null) {
            throw new RuntimeException(String.format("无任务id为【%s】的任务", id));
        }
        // The log is looked up by the remote JobId, not by the row id passed in.
        return this.getTaskLog(entity.getJobId());
    }

    @Override
    public List<Task> getTasks(List<String> ids) {
        QueryWrapper<Task> serviceWrapper = new QueryWrapper<>();
        // Ids with no matching row are left out of the result, and the result order is not tied to
        // the order of ids.
        serviceWrapper.lambda().in(Task::getId, ids);
        return this.list(serviceWrapper);
    }

    @Override
    public Task getByJobId(String jobId) {
        QueryWrapper<Task> serviceWrapper = new QueryWrapper<>();
        serviceWrapper.lambda().eq(Task::getJobId, jobId);
        // MyBatis-Plus getOne throws if more than one row shares the JobId, and returns null if
        // none does.
        return this.getOne(serviceWrapper);
    }

    /**
     * 获取任务管理url
     *
     * @return url
     * @throws Exception -
     */
    @Override
    public String getTaskScheduleUrl() throws Exception{
        return geoserver3ConfigService.getUrl();
    }

    private void taskListener(Task entity){
        //调用监听器
        EnumTaskStatus enumStatus = EnumTaskStatus.getEnumByValue(entity.getStatus());
        if(EnumTaskStatus.Failed == enumStatus || EnumTaskStatus.Succeed == enumStatus){
            // The boolean each listener returns is ignored, and an exception from one listener
            // stops the listeners after it and skips the updateById that follows.
            TaskListener.getTaskFinishedListeners().forEach(f -> f.test(entity));
        }
    }

    private String startTask(Task entity) throws Exception {
        // The handler is appended with no separator, so it must carry its own leading path part.
        String url = getTaskScheduleUrl() + entity.getHandler();
        // The param is sent as the JSON body without change, and the response body is expected to
        // parse as a JSON object.
        String result = HttpRequest.post(url)
                .body(entity.getParam())
                .contentType("application/json")
                .charset(CharsetUtil.CHARSET_UTF_8)
                .execute()
                .body();
        log.error("开始http任务：url:" + url + ",param: " + entity.getParam());
        System.out.println("创建并执行叠加分析任务b:" + result);
        JSONObject resultObject = JSONObject.parseObject(result);
        String statusCode = resultObject.getString("StatusCode");
        // Both "200" and "-1" count as a started job; any other code, or a missing one, logs the
        // Message and throws.
        if("200".equals(statusCode) || "-1".equals(statusCode)) {
            // For example, a reply with StatusCode "200" and UniqueTaskID "abc" returns "abc",
            // which callers store as JobId; a "-1" reply whose UniqueTaskID is absent returns
            // null.
            return resultObject.getString("UniqueTaskID");
        }
        log.error(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss") + "任务启动失败，请联系管理员:" +  resultObject.getString("Message"));
        throw new RuntimeException("接口调用失败，请联系管理员!");
    }

    private String getTaskLog(String jobId) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("jobId", jobId);
        // Unlike startTask, the endpoint path is fixed, and the body is a JSON object built here
        // that holds only jobId.
        String url = getTaskScheduleUrl() + "/rest/task/getJobLogDetailByJobId";
        String result = HttpRequest.post(url)
                .body(jsonObject.toJSONString())
                .contentType("application/json")
                .charset(CharsetUtil.CHARSET_UTF_8)
                .execute()
                .body();
        JSONObject resultObject = JSONObject.parseObject(result);
        String statusCode = resultObject.getString("StatusCode");
        // Only "200" yields the log text, read from Results.logContent.
        JSONObject results = resultObject.getJSONObject("Results");
        // A "200" reply without a Results object counts as a failure and falls through to the
        // exception.
        if("200".equals(statusCode) && results != null) {
            return results.getString("logContent");
        }
        log.error(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss") + "获取日志失败，请联系管理员:" +  resultObject.getString("Message"));
        throw new RuntimeException("接口调用失败，请联系管理员!");
    }
}
