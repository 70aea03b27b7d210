/*
 * Polls cloud query tasks on a cron schedule (every 3 seconds unless cloud.query.cron overrides
 * it) and writes their outcome to the database. Tasks with status 0 are loaded into the shared
 * task cache at startup. Each poll walks the cache and asks the remote services for the progress
 * of each pending record. It then rolls the record counts up into a task status of 1 (success) or
 * -1 (failure), batch-updates tasks and records, and removes finished tasks from the cache. A poll
 * runs once in the default user context, then once per tenant schema when a tenant service is
 * present, and clears the user context after each run.
 */
package com.garralin.ns.smart.zntsnew.util;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;
import com.garralin.ns.smart.zntsnew.cache.CloudQueryTaskCache;
import com.garralin.ns.smart.zntsnew.config.CloudQueryProperties;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;
import com.garralin.ns.smart.zntsnew.enums.CloudQueryType;
import com.garralin.ns.smart.zntsnew.service.CloudQueryRecordNewService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryTaskService;
import com.garralin.ns.sys.service.TenantSchemaService;
import com.garralin.ns.sys.utils.TenantUserUtil;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 云查询任务状态定时轮询
 **/

@Component
public class CloudScheduler {

    private static final Logger log = LoggerFactory.getLogger(CloudScheduler.class);


    @Autowired
    private CloudQueryProperties cloudQueryProperties;

    @Autowired
    private CloudQueryTaskCache taskCache;

    @Autowired
    private CloudQueryTaskService cloudQueryTaskService;

    @Autowired
    private CloudQueryRecordNewService cloudQueryRecordNewService;

    @Autowired
    private CloudQueryHttpUtil cloudQueryHttpUtil;

    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;

    @Autowired
    private TenantUserUtil tenantUserUtil;

    /**
     * Wraps each remote status check for a record, so transient failures are retried before the
     * record is marked failed.
     */
    @Autowired
    private RetryTemplate cloudQueryRetryTemplate;

    /**
     * Optional; when absent, only the default context is polled.
     */
    @Autowired(required = false)
    private TenantSchemaService tenantService;

    /**
     * Runs once after injection. userManage sets the user context before the database query. A
     * failure is only logged, so startup goes on with whatever tasks were added before it.
     */
    @PostConstruct
    public void initCache() {
        // 系统启动时加载运行中的任务
        if (cloudQueryProperties.getLoadRunningTasksOnStartup()) {
            try {
                tenantUserUtil.userManage();
                List<CloudQueryTask> runningTasks = cloudQueryTaskService.list(
                        Wrappers.lambdaQuery(CloudQueryTask.class)
                                .eq(CloudQueryTask::getStatus, 0)
                );
                for (CloudQueryTask task : runningTasks) {
                    taskCache.addRunningTask(task);
                }
                log.info("云查询缓存初始化完成，加载运行中任务数: {}", runningTasks.size());
            } catch (Exception e) {
                log.error("云查询缓存初始化失败", e);
            }
        }
    }

    @Scheduled(cron = "${cloud.query.cron:0/3 * * * * ?}")
    public void pollingTask() {
        // Passing false means the enable switch in the properties is honoured.
        pollingTask(false);
    }

    /**
     * testEnable true runs the poll even when polling is switched off in the properties.
     */
    public void pollingTask(Boolean testEnable) {
        // 检查开关状态
        if (!cloudQueryProperties.getEnable() && !testEnable) {
            return;
        }
        try {
            //管理员
            tenantUserUtil.userManage();
            doPollingTask();

            //多租户支持
            if (tenantService != null) {
                List<String> tenantSchemas = tenantService.queryAllTenantSchemas();
                for (String schema : tenantSchemas) {
                    // Each schema has its own try block, so an error in one tenant does not skip
                    // the rest, and its finally clears that tenant's context before the next
                    // schema is set.
                    try {
                        tenantUserUtil.userManage(schema);
                        doPollingTask();
                    } catch (Exception e) {
                        log.error("云查询定时任务处理租户 schema={} 异常", schema, e);
                    } finally {
                        tenantUserUtil.removeUser();
                    }
                }
            }
        } catch (Exception e) {
            log.error("云查询定时任务执行异常", e);
        } finally {
            // Clears the context once more, covering an error thrown before or between the tenant
            // passes.
            tenantUserUtil.removeUser();
        }
    }
    private void doPollingTask() {
        try {
            // 从缓存中获取运行中的任务
            Collection<CloudQueryTask> runningTasks = taskCache.getRunningTasks();

            if (runningTasks.isEmpty()) {
                if (cloudQueryProperties.getEnableDetailLog()) {
                    log.debug("没有运行中的云查询任务需要处理");
                }
                return;
            }

            log.info("开始处理运行中云查询任务，任务数: {}", runningTasks.size());

            // 批量处理任务状态更新
            List<CloudQueryTask> updatedTasks = new ArrayList<>();
            List<CloudQueryTask> completedTasks = new ArrayList<>();

            // A task goes into updatedTasks when syncData reports a change, and into
            // completedTasks when its status has also left 0. A task that throws is failed by
            // handleTaskError and written to the database as well.
            for (CloudQueryTask task : runningTasks) {
                try {
                    boolean shouldUpdate = syncData(task);
                    if (shouldUpdate) {
                        updatedTasks.add(task);

                        // 如果任务已完成或失败，从缓存中移除
                        if (task.getStatus() != 0) {
                            completedTasks.add(task);
                        }
                    }
                } catch (Exception e) {
                    handleTaskError(task, e);
                    updatedTasks.add(task);
                    completedTasks.add(task);
                }
            }

            // 批量更新数据库
            if (!updatedTasks.isEmpty()) {
                // If this batch update throws, the catch below skips the removals, so the finished
                // tasks stay cached and are polled again next time.
                cloudQueryTaskService.updateBatchById(updatedTasks);
                log.info("批量更新云查询任务状态完成，更新任务数: {}", updatedTasks.size());
            }

            // 从缓存中移除已完成的任务
            for (CloudQueryTask completedTask : completedTasks) {
                taskCache.removeRunningTask(completedTask.getId());
            }

            if (!completedTasks.isEmpty()) {
                log.info("已完成云查询任务数: {}, 剩余运行中任务数: {}",
                        completedTasks.size(), taskCache.getRunningTaskCount());
            }

        } catch (Exception e) {
            log.error("云查询定时任务执行异常", e);
        }
    }
    /**
     * 处理任务错误
     */
    private void handleTaskError(CloudQueryTask task, Exception e) {
        // Sets status -1 and a message chosen by exception type. Any other exception gets its own
        // message appended. The task is also removed from the cache here, apart from the later
        // bulk removal.
        log.error("云查询任务处理异常, taskId: {}, userId: {}", task.getId(), task.getUserId(), e);

        // 设置失败状态
        task.setStatus(-1);

        // 根据异常类型设置不同的错误消息
        if (e instanceof TimeoutException) {
            task.setMessage("任务执行超时");
        } else if (e instanceof ConnectException) {
            task.setMessage("网络连接异常，请稍后重试");
        } else {
            task.setMessage("任务执行失败: " + e.getMessage());
        }

        // 从缓存中移除失败的任务
        taskCache.removeRunningTask(task.getId());
    }

    // 主任务逻辑
    private boolean syncData(CloudQueryTask task) {
        if (cloudQueryProperties.getEnableDetailLog()) {
            log.debug("开始同步云查询任务状态, taskId: {}, userId: {}", task.getId(), task.getUserId());
        }

        // 检查任务是否超时
        if (isTaskTimeout(task)) {
            log.warn("云查询任务执行超时, taskId: {}, 创建时间: {}", task.getId(), task.getCreateTime());
            task.setStatus(-1);
            task.setMessage("等待结果超时！");
            return true;
        }

        boolean hasChangeStatus = false;
        // Only records still at status 0 are fetched. Records that finished on earlier polls are
        // not queried again.
        List<CloudQueryRecordNew> records = cloudQueryRecordNewService.list(
                Wrappers.lambdaQuery(CloudQueryRecordNew.class)
                        .eq(CloudQueryRecordNew::getTaskId, task.getId())
                        .eq(CloudQueryRecordNew::getStatus, 0)
        );

        // 处理每条记录
        for (CloudQueryRecordNew record : records) {
            // processRecord changes the record in place, so the stream checks below see the new
            // statuses.
            boolean statusChanged = processRecord(record);
            if (statusChanged) {
                hasChangeStatus = true;
                // 更新任务消息
                if (record.getMessage() != null) {
                    task.setMessage(record.getMessage());
                }
            }
        }

        // 检查任务整体状态
        CloudQueryRecordNew running = records.stream()
                .filter(f -> f.getStatus() == 0)
                .findAny().orElse(null);
        CloudQueryRecordNew failed = records.stream()
                .filter(f -> f.getStatus() == -1)
                .findAny().orElse(null);
        // The count query runs only when no fetched record is running or failed, and it finds
        // records marked -1 on earlier polls. If no records are pending at all, the task is
        // settled on this poll.
        boolean failedEarlier = running == null && failed == null && cloudQueryRecordNewService.count(
                Wrappers.lambdaQuery(CloudQueryRecordNew.class)
                        .eq(CloudQueryRecordNew::getTaskId, task.getId())
                        .eq(CloudQueryRecordNew::getStatus, -1)) > 0;

        // No record running and no failure anywhere gives 1. No record running with any failure
        // gives -1. Otherwise the status stays 0, but a record change still returns true, so the
        // task's message is saved.
        if (running == null && failed == null && !failedEarlier) {
            task.setStatus(1);
            hasChangeStatus = true;
            log.info("云查询任务执行完成, taskId: {}", task.getId());
        } else if (running == null && (failed != null || failedEarlier)) {
            task.setStatus(-1);
            hasChangeStatus = true;
            log.warn("云查询任务执行失败, taskId: {}", task.getId());
        }

        if (hasChangeStatus && !records.isEmpty()) {
            cloudQueryRecordNewService.updateBatchById(records);
        }

        return hasChangeStatus;
    }

    /**
     * 检查任务是否超时
     */
    private boolean isTaskTimeout(CloudQueryTask task) {
        // A task without a create time never times out.
        if (task.getCreateTime() == null) {
            return false;
        }
        long createTime = task.getCreateTime().getTime();
        long nowTime = System.currentTimeMillis();
        // The timeout property is in minutes; for example 30 gives 1,800,000 ms, so a task created
        // 31 minutes ago fails.
        long timeoutMillis = cloudQueryProperties.getTimeout() * 60 * 1000L;
        return (nowTime - createTime) > timeoutMillis;
    }

    /**
     * 处理单条记录
     */
    private boolean processRecord(CloudQueryRecordNew record) {
        try {
            // The recovery callback runs once retries are used up. It marks the record -1 and
            // returns true, so the record counts as changed and the task can fail.
            return cloudQueryRetryTemplate.execute(context -> doProcessRecord(record),
                    context -> {
                        log.warn("重试 {} 次后仍失败，标记记录失败", cloudQueryProperties.getMaxRetries());
                        record.setStatus(-1);
                        record.setMessage("网络或服务异常，多次重试失败");
                        return true;
                    });
        } catch (Exception e) {
            // Errors thrown by the retry template itself are logged, and the record is treated as
            // unchanged.
            log.error("重试执行器异常（不应发生）", e);
            return false;
        }
    }

    /**
     * 执行记录状态处理
     */
    private boolean doProcessRecord(CloudQueryRecordNew record) throws ConnectException, TimeoutException {
        try {
            Integer oldStatus = record.getStatus();
            // Records whose type matches SJ use the data-cloud query, and every other type uses
            // the international query. Both return the same record object after changing it, which
            // is why the old status is read first.
            CloudQueryRecordNew updatedRecord = CloudQueryType.SJ.value.equals(record.getType()) ?
                    queryStatusSJ(record) : queryStatusGJ(record);
            return !oldStatus.equals(updatedRecord.getStatus());
        } catch (Exception e) {
            log.error("处理云查询记录状态异常, recordId: {}", record.getId(), e);
            // Rethrowing lets the retry template see the failure and retry.
            throw new RuntimeException("处理记录状态失败", e);
        }
    }

    // 查询数据云方法
    private CloudQueryRecordNew queryStatusSJ(CloudQueryRecordNew record) {
        JSONArray array = cloudQueryHttpUtil.getProvincialResultByTaskId(record.getRid(),record.getCid());
        List<JSONObject> javaList = array.toJavaList(JSONObject.class);
        //当与数据云的连接出现问题时，1.直接失败，2.然后结合定制时任务状态，如果定制时任务手动结束生成结果就忽律外调接口的错误
        boolean flag = javaList.stream().allMatch(a -> a.getInteger("status") == -1);
        if (flag) {
            TbAnalysisTask task = geoserver3TaskService.findTaskById(record.getRid());
            if(task.getStatus()==500){
                record.setStatus(-1);
                record.setMessage(task.getMsg());
                return record;
            }
        }
        // Entries without a "result" object are dropped before counting, so they count neither as
        // success nor as failure.
        List<JSONObject> result = javaList.stream().map(m -> m.getJSONObject("result")).collect(Collectors.toList());
        result = CollectionUtil.removeNull(result);
        CloudQueryRecordNew recordNew = totalManage(result, "status", record);
        List<String> isResult = new ArrayList<>();
        for (JSONObject object : result) {
            Object o = object.get("Results");
            if (o instanceof List && !((List<?>) o).isEmpty()) {
                // The service id is read from "serviceId", falling back to "ServiceId", and only
                // for results with a non-empty Results list. The ids are joined with commas,
                // giving an empty string when none qualify.
                isResult.add(object.getString("serviceId") == null ? object.getString("ServiceId") : object.getString("serviceId"));
            }
        }
        recordNew.setResultIds(String.join(",", isResult));
        return recordNew;
    }

    // 查询国际方法
    private CloudQueryRecordNew queryStatusGJ(CloudQueryRecordNew record) {
        String rid = record.getRid();
        // The request-id list holds only this record's rid, and progress is read from each entry's
        // "state" field.
        JSONArray array = cloudQueryHttpUtil.getRecordStateByRequestIds(new ArrayList<String>() {{add(rid);}});
        return totalManage(array.toJavaList(JSONObject.class), "state", record);
    }

    // 总结处理方法
    private CloudQueryRecordNew totalManage(List<JSONObject> array, String statusField, CloudQueryRecordNew record) {
        Integer success = 0;
        Integer failed = 0;
        for (JSONObject object : array) {
            // Status 1 counts as success and 0 as still pending. Any other value counts as
            // failure.
            Integer status = object.getInteger(statusField);
            if (status == 1) {
                success++;
            } else if (status != 0) {
                failed++;
            }
        }
        record.setSuccess(success);
        record.setFailed(failed);
        int total = record.getSuccess() + record.getFailed();
        // Success is checked first. With a total of 3: 3 successes give 1, 2 successes and 1
        // failure give -1, and 1 success with 0 failures leaves the status unchanged. A final
        // status also stamps the end time and cost.
        if (record.getSuccess().equals(record.getTotal())) {
            record.setStatus(1);
            record.setEndTime(new Date());
            record.setCost(getCost(record.getStartTime(), record.getEndTime()));
        } else if (total == record.getTotal()) {
            record.setStatus(-1);
            record.setEndTime(new Date());
            record.setCost(getCost(record.getStartTime(), record.getEndTime()));
        }
        return record;
    }

    /**
     * Returns the elapsed seconds truncated to three decimals. For example, a start of 1,000 ms
     * and an end of 13,345 ms give 12.344 s.
     */
    private double getCost(Date start, Date end) {
        double e = end.getTime() / 1000.0;
        double s = start.getTime() / 1000.0;
        double res = e - s;
        return BigDecimal.valueOf(res).setScale(3, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public void addTaskToCache(CloudQueryTask task) {
        // Only tasks with status 0 are cached, so finished tasks never enter the polling set here.
        if (task != null && task.getStatus() == 0) {
            taskCache.addRunningTask(task);
            log.info("新云查询任务已添加到缓存, taskId: {}", task.getId());
        }
    }

    public void removeTaskFromCache(String taskId) {
        taskCache.removeRunningTask(taskId);
        log.info("云查询任务已从缓存中移除, taskId: {}", taskId);
    }
}
