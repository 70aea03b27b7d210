/*
 * Polls code-query tasks that are held in an in-memory cache. For each task it asks the analysis
 * task service about the task's sub-requests and writes changed tasks back to the database in one
 * batch. At startup, initCache loads tasks with status 0 into the cache. On each enabled tick,
 * pollingTask sets a user context for the default tenant and then for each tenant schema, and runs
 * doPollingTask under each one. syncData parses a task's result JSON into request details,
 * queryStatus retries doQueryStatus through a RetryTemplate, and processSuccessfulTask adds
 * display config, render info and results to requests that succeeded. Status 0 means running, 1
 * success and -1 failure, and finished or failed tasks leave the cache.
 */
package com.garralin.ns.smart.codequery.scheduler;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.smart.codequery.cache.CodequeryTaskCache;
import com.garralin.ns.smart.codequery.config.CodequeryProperties;
import com.garralin.ns.smart.codequery.dto.CodequeryGraphAndFields;
import com.garralin.ns.smart.codequery.dto.CodequeryResultDetail;
import com.garralin.ns.smart.codequery.dto.VersionTableMapping;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;
import com.garralin.ns.smart.codequery.entity.CodequeryTask;
import com.garralin.ns.smart.codequery.service.CodequeryCatalogService;
import com.garralin.ns.smart.codequery.service.CodequeryTaskService;
import com.garralin.ns.sys.service.TenantSchemaService;
import com.garralin.ns.sys.utils.TenantUserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 微观查询定时任务处理类
 * 在项目启动时初始化任务列表到缓存，通过缓存遍历状态标记为处理中的任务
 * 更改他们的执行状态
 */
@Component
public class CodequeryScheduler {

    private static final Logger log = LoggerFactory.getLogger(CodequeryScheduler.class);

    @Autowired
    private CodequeryProperties codequeryProperties;
    /**
     * Holds the running tasks; a poll changes these same task objects in place and then writes
     * them back in batch.
     */
    @Autowired
    private CodequeryTaskCache taskCache;
    @Autowired
    private CodequeryTaskService codequeryTaskService;
    @Autowired
    private CodequeryCatalogService codequeryCatalogService;
    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;
    //用户 和租户
    @Autowired
    private TenantUserUtil tenantUserUtil;
    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;
    /**
     * Used only by queryStatus; its configured policy decides how many attempts are made and which
     * exceptions are retried.
     */
    @Autowired
    private RetryTemplate codequeryRetryTemplate;

    /**
     * Optional bean; when absent, each poll handles only the default context and skips the
     * per-tenant loop.
     */
    @Autowired(required = false)
    private  TenantSchemaService tenantService;

    /**
     * 项目启动时初始化缓存，加载所有运行中的任务
     */
    @PostConstruct
    public void initCache() {
        // Any exception during loading is caught and logged, so a failed load leaves the cache
        // empty or partly filled but does not stop bean creation.
        if (codequeryProperties.getLoadRunningTasksOnStartup()) {
            try {
                tenantUserUtil.userManage();
                // 查询所有运行中的任务（status=0）
                List<CodequeryTask> runningTasks = codequeryTaskService.list(
                        Wrappers.lambdaQuery(CodequeryTask.class)
                                .eq(CodequeryTask::getStatus, 0)
                );

                // 添加到缓存
                for (CodequeryTask task : runningTasks) {
                    taskCache.addRunningTask(task);
                }

                log.info("缓存初始化完成，加载运行中任务数: {}", runningTasks.size());
            } catch (Exception e) {
                log.error("缓存初始化失败", e);
            }
        }
    }

    /**
     * 定时任务入口，周期循环，查询微观查询结果
     */
    @Scheduled(cron = "${codequery.cron:0/10 * * * * ?}")
    public void pollingTask(){
        //每次定时任务，均处理默认的租户
        pollingTask(false);
    }

    /**
     * 定时任务入口，周期循环（使用缓存）
     */
    public void pollingTask(Boolean testEnable){
        //如果已经关闭了微观查询,则不执行
        if(!codequeryProperties.getEnable() && !testEnable){
            // The scheduled entry passes false, so the enable flag stops it; a call with true runs
            // the poll even when the feature is disabled.
            return;
        }
        // The default context is polled first, then every tenant schema; removeUser runs after
        // each tenant and once more at the end.
        try{
            //定时任务，定时处理所有租户的任务
            tenantUserUtil.userManage();
            //原先的默认租户的，也进行定时任务的处理
            doPollingTask();
            if( this.tenantService != null) {
                //查询所有的租户
                List<String> tenantSchemas = tenantService.queryAllTenantSchemas();
                //遍历所有的租户
                for(String schema : tenantSchemas) {
                    // A failure in one tenant is logged and the loop moves on to the next schema.
                    try {
                        //设置用户
                        tenantUserUtil.userManage(schema);
                        //去执行每个租户的定时任务
                        doPollingTask();
                    } catch (Exception e) {
                        log.error("微观查询定时任务处理租户 schema={} 异常", schema, e);
                    } finally {
                        //移除当前用户
                        tenantUserUtil.removeUser();
                    }
                }
            }

        } catch (Exception e){
            log.error("定时任务执行异常", e);
        } finally {
            //移除当前用户
            tenantUserUtil.removeUser();
        }
    }

    /**
     * 定时任务实际进行处理的方法
     */
    private void doPollingTask() {
        try {
            // 从缓存获取运行中的任务
            Collection<CodequeryTask> runningTasks = taskCache.getRunningTasks();
            // An empty cache returns before any database write.
            if (runningTasks.isEmpty()) {
                log.debug("没有运行中的任务需要处理");
                return;
            }

            log.info("开始处理运行中任务，任务数: {}", runningTasks.size());

            // 批量更新容器
            List<CodequeryTask> updatedTasks = new ArrayList<>();
            // Every task in completedTasks is also in updatedTasks, so it is saved before it is
            // dropped from the cache.
            List<CodequeryTask> completedTasks = new ArrayList<>();

            // 遍历缓存中的任务进行状态同步
            for (CodequeryTask task : runningTasks) {
                try {
                    // syncData changes status, message and result on the task itself; true means
                    // something must be saved.
                    boolean isUpdated = syncData(task);
                    if (isUpdated) {
                        updatedTasks.add(task);
                        // 如果任务已完成或失败，从缓存中移除
                        if (task.getStatus() != 0) {
                            completedTasks.add(task);
                        }
                    }
                } catch (Exception e) {
                    // 异常处理：记录日志，标记任务失败
                    handleTaskError(task, e);
                    // handleTaskError has already set status -1, so the task is added to both
                    // lists to persist the failure.
                    updatedTasks.add(task);
                    completedTasks.add(task);
                }
            }

            // 批量更新数据库
            if (!updatedTasks.isEmpty()) {
                // All changes are written at once after the loop. If this throws, the outer catch
                // logs it and the removals below are skipped, so the changed tasks stay cached and
                // are processed again next tick.
                codequeryTaskService.updateBatchById(updatedTasks);
                log.info("批量更新任务状态完成，更新任务数: {}", updatedTasks.size());
            }

            // 从缓存中移除已完成的任务
            for (CodequeryTask completedTask : completedTasks) {
                taskCache.removeRunningTask(completedTask.getId());
            }

            if (!completedTasks.isEmpty()) {
                log.info("已完成任务数: {}, 剩余运行中任务数: {}",
                        completedTasks.size(), taskCache.getRunningTaskCount());
            }
        } catch (Exception e){
            log.error("定时任务执行异常", e);
        }
    }

    /**
     * 处理任务异常
     */
    private void handleTaskError(CodequeryTask task, Exception e) {
        log.error("任务处理异常, taskId: {}, userId: {}",
                task.getId(), task.getUserId(), e);

        // The message is chosen by exception class; any other exception has its own message
        // appended after a fixed prefix.
        task.setStatus(-1);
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

    /**
     * 同步数据库中记录的任务状态
     */
    private boolean syncData(CodequeryTask task) {
        log.debug("开始同步任务状态, taskId: {}, userId: {}", task.getId(), task.getUserId());
        boolean hasChangeStatus = false;

        // 检查任务是否超时
        if (isTaskTimeout(task)) {
            // The timeout is checked before any remote call. A task past its deadline is failed as
            // a whole, and its stored request list is left untouched.
            log.warn("任务执行超时, taskId: {}, 创建时间: {}",
                    task.getId(), task.getCreateTime());
            task.setStatus(-1);
            task.setMessage("等待结果超时！");
            return true;
        }

        // 从任务中获取请求任务列表
        Gson gson = new Gson();
        // The result field holds a JSON array of request details, and the same field is
        // overwritten below with the updated list. A null result makes Gson return null, and the
        // loop then throws; doPollingTask turns that into a failed task.
        List<CodequeryResultDetail> requestTasks = gson.fromJson(task.getResult(),
                new TypeToken<List<CodequeryResultDetail>>() {}.getType());

        // 遍历请求任务，向Geoserver三维中心,调用api，查询任务执行状态
        for (CodequeryResultDetail requestTask : requestTasks) {
            // Requests at 1 or -1 are final and are not queried again.
            if (requestTask.getStatus() == 0) {
                boolean statusChanged = queryStatus(requestTask);
                if (statusChanged) {
                    hasChangeStatus = true;
                }
            }
        }

        // 检查所有请求任务的最终执行状态
        CodequeryResultDetail running = requestTasks.stream()
                .filter(f -> f.getStatus() == 0)
                .findAny()
                .orElse(null);
        // The three-way outcome works like this: statuses [1, 1] give task status 1; [1, -1] give
        // -1; [1, 0] leave the task at 0. An empty list has neither kind, so it counts as success
        // at once.
        CodequeryResultDetail failed = requestTasks.stream()
                .filter(f -> f.getStatus() == -1)
                .findAny()
                .orElse(null);

        if (running == null && failed == null) {
            // 所有任务执行成功, 设置执行任务结果
            task.setStatus(1);
            // The updated details, including any added results, are written back so the next parse
            // sees the new request statuses.
            task.setResult(JSONObject.toJSONString(requestTasks));
            hasChangeStatus = true;
            log.info("任务执行完成, taskId: {}", task.getId());
        } else if (running == null && failed != null) {
            // 任务执行失败
            task.setStatus(-1);
            task.setResult(JSONObject.toJSONString(requestTasks));
            hasChangeStatus = true;
            log.warn("任务执行失败, taskId: {}", task.getId());
        } else if (hasChangeStatus) {
            // 部分请求任务状态已变化，保存最新的请求任务列表
            task.setResult(JSONObject.toJSONString(requestTasks));
        }
        return hasChangeStatus;
    }

    /**
     * 检查任务是否超时
     */
    private boolean isTaskTimeout(CodequeryTask task) {
        // A task without a creation time never times out.
        if (task.getCreateTime() == null) {
            return false;
        }
        long createTime = task.getCreateTime().getTime();
        long nowTime = System.currentTimeMillis();
        // The timeout is in minutes; for example 30 gives 30*60 = 1800, then *1000L = 1,800,000
        // ms.
        long timeoutMillis = codequeryProperties.getTimeout() * 60 * 1000L;
        return (nowTime - createTime) > timeoutMillis;
    }

    /**
     * 使用RetryTemplate重试查询状态,向Geoserver三维中心，调用api重试机制
     */
    private Boolean queryStatus(CodequeryResultDetail requestTask) {
        try {
            // ConnectException and TimeoutException are rethrown so the template can retry. The
            // second callback runs when retries are exhausted: it marks the request -1 and returns
            // true, so syncData records the change.
            return codequeryRetryTemplate.execute(context -> {
                try {
                    return doQueryStatus(requestTask);
                } catch (ConnectException | TimeoutException e) {
                    throw e; // 抛出异常触发重试
                }
            }, context -> {
                // 重试耗尽后的降级处理
                log.warn("重试 {} 次后仍失败，标记任务失败", codequeryProperties.getMaxRetries());
                requestTask.setStatus(-1);
                requestTask.setMessage("网络或服务异常，多次重试失败");
                return true; // 返回true表示任务状态已更新
            });
        } catch (Exception e) {
            // 理论上不应该到这里
            log.error("重试执行器异常（不应发生）", e);
            // The request keeps its current status, so it is queried again on the next tick unless
            // the whole task times out.
            return false;
        }
    }

    /**
     * 实际查询状态的方法
     */
    private Boolean doQueryStatus(CodequeryResultDetail requestTask) throws ConnectException, TimeoutException {
        String catalogId = requestTask.getCatalogId();
        String uniqueTaskID = requestTask.getUniqueTaskId();

        try {
            // 查询任务状态
            TbAnalysisTask task = geoserver3TaskService.findTaskById(uniqueTaskID);
            // A missing task is treated as still pending. The request stays at 0 until the task
            // appears or the parent task times out.
            if (task == null) {
                log.warn("未找到分析任务, uniqueTaskID: {}", uniqueTaskID);
                return false; // 返回false表示状态未变化，下次定时继续查询
            }

            // 任务执行异常
            if (task.getStatus() == 500) {
                requestTask.setStatus(-1);
                requestTask.setMessage(task.getMsg());
                log.warn("分析任务执行失败, uniqueTaskID: {}, message: {}",
                        uniqueTaskID, task.getMsg());
                return true;
            }

            // 任务执行成功
            if (task.getStatus() == 200) {
                requestTask.setStatus(1);
                requestTask.setMessage(task.getMsg());
                // This call can itself set the request to -1 if building the results fails, and
                // the method still returns true.
                processSuccessfulTask(requestTask, catalogId, uniqueTaskID);
                log.info("分析任务执行成功, uniqueTaskID: {}", uniqueTaskID);
                return true;
            }

            // 任务仍在处理中，返回false表示状态未变化，下次定时继续查询
            log.debug("分析任务仍在处理中, uniqueTaskID: {}, status: {}",
                    uniqueTaskID, task.getStatus());
            return false;

        } catch (Exception e) {
            log.error("查询任务状态异常, uniqueTaskID: {}", uniqueTaskID, e);
            // Every exception inside this method leaves it as a RuntimeException with the original
            // as its cause.
            throw new RuntimeException("查询任务状态失败", e);
        }
    }

    /**
     * 处理验证成功的请求任务
     */
    private void processSuccessfulTask(CodequeryResultDetail requestTask,
                                       String catalogId, String uniqueTaskID) {
        try {

            // 获取图表和字段配置
            CodequeryGraphAndFields graphAndFields = codequeryCatalogService.queryDisplayConfig(catalogId);
            // The catalog's graph and field configuration are copied onto the request for display.
            requestTask.setGraph(graphAndFields.getGraph());
            requestTask.setFields(graphAndFields.getFields());
            // 查询目录详情
            CodequeryCatalog codequeryCatalog = codequeryCatalogService.queryDetail(catalogId,false);
            // 获取任务结果
            JSONObject resultData = geoserver3TaskService.findResult(uniqueTaskID);
            //设置结果年份的渲染信息
            CodequeryResultDetail.YearResult yearResult;

            // One YearResult is made per version mapping, and each gets the same "Results" array.
            // For example, two versions give two entries that differ only in node id and render
            // info.
            for (VersionTableMapping curVersion : codequeryCatalog.getVersionTableMappings()){
                // 每个版本单独一个结果对象
                yearResult = new CodequeryResultDetail.YearResult();
                try {
                    DatasetRenderDTO renderDTO = resCatalogService.getNodeRender(curVersion.getNodeId());
                    yearResult.setRender(renderDTO);
                } catch (Exception ex){
                    log.warn("获取渲染信息异常, nodeId: {}, catalogId: {}", curVersion.getNodeId(), catalogId, ex);
                }
                yearResult.setResNodeId(curVersion.getNodeId());
                yearResult.setResults(resultData.getJSONArray("Results"));
                // Entries are appended to the request's existing results list, so that list must
                // already exist. Any failure here falls to the catch below.
                requestTask.getResults().add(yearResult);
            }
        } catch (Exception e) {
            log.error("处理成功任务结果异常, catalogId: {}, uniqueTaskID: {}",
                    catalogId, uniqueTaskID, e);
            // The remote task succeeded, but failing to build its results marks the request -1,
            // and that makes the parent task fail.
            requestTask.setStatus(-1);
            requestTask.setMessage("获取任务结果失败: " + e.getMessage());
        }
    }

    /**
     * 计算耗时（秒）
     */
    private double getCost(Date start, Date end) {
        // Both times are turned into seconds and the difference is cut down, not rounded, to three
        // decimals. For example, start 1,000 ms and end 3,500 ms give 3.5 - 1.0 = 2.5.
        double e = end.getTime() / 1000.0;
        double s = start.getTime() / 1000.0;
        double res = e - s;
        return BigDecimal.valueOf(res).setScale(3, BigDecimal.ROUND_DOWN).doubleValue();
    }
}
