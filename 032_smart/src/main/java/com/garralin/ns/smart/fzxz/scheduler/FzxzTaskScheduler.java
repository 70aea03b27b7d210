/*
 * Polls on a cron schedule and brings status-0 tasks up to date from the analysis engine. Each run
 * first handles the current tenant, then, if a tenant schema service is present, switches to every
 * schema in turn and repeats the same sync. A sync loads the pending tasks, fetches the engine
 * tasks with the same ids in one call, and sets each local task to done, failed or timed out, with
 * its elapsed seconds. All loaded tasks are then saved back in one batch.
 */
package com.garralin.ns.smart.fzxz.scheduler;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;
import com.garralin.ns.smart.fzxz.service.FzxzTaskService;
import com.garralin.ns.sys.service.TenantSchemaService;
import com.garralin.ns.sys.utils.TenantUserUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class FzxzTaskScheduler {

    private static final Logger log = LoggerFactory.getLogger(FzxzTaskScheduler.class);
    /**
     * Defaults to false, so polling does nothing unless this property is switched on.
     */
    @Value("${smart.fzxz.syncTask:false}")
    private Boolean syncTask;

    /**
     * Timeout in minutes; it is multiplied by 60 before being compared with the cost in seconds.
     */
    @Value("${smart.fzxz.taskTimeout:30}")
    private double taskTimeout;


    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;

    @Autowired
    private FzxzTaskService fzxzTaskService;


    @Autowired
    private TenantUserUtil tenantUserUtil;
    /**
     * Optional bean; when absent only the current tenant is synced.
     */
    @Autowired(required = false)
    private TenantSchemaService tenantService;

    /**
     * 定时轮询，同步当前租户及各租户下待处理任务的状态
     */
    @Scheduled(cron = "${cloud.query.cron:0/3 * * * * ?}")
    public void pollingTask() {
        if(!syncTask) return;
        // The outer finally clears the tenant context even if the first sync or the schema listing
        // throws.
        try {
            //当前租户处理
            tenantUserUtil.userManage();
            this.syncTaskStatus();
            //不存在租户，直接返回
            if(tenantService==null){
                return;
            }
            //获取租户模式
            List<String> tenantSchemas = tenantService.queryAllTenantSchemas();
            for (String schema : tenantSchemas) {
                // Per-schema try/catch keeps one failing schema from stopping the others, and the
                // inner finally clears that schema's context before the next one is set.
                try {
                    tenantUserUtil.userManage(schema);
                    this.syncTaskStatus();
                } catch (Exception e) {
                    log.error("辅助新增定时任务处理租户 schema={} 异常",schema,e);
                }finally {
                    //放掉租户
                    tenantUserUtil.removeUser();
                }
            }
        } finally {
            //放掉租户
            tenantUserUtil.removeUser();
        }
    }

    public void syncTaskStatus(){
        //查找待执行或者运行中的记录
        LambdaQueryWrapper<FzxzTask> queryWrapper = Wrappers.lambdaQuery(FzxzTask.class)
                .eq(FzxzTask::getStatus, 0);
        // Returning early on an empty result avoids an engine call with an empty id list.
        List<FzxzTask> lstTasks = fzxzTaskService.list(queryWrapper);
        if (lstTasks == null || lstTasks.isEmpty()) {
            return;
        }
        // A local task's id doubles as its engine task id, which is why the ids are passed to the
        // engine unchanged and matched by equality below.
        List<String> lstGeoserver3TaskIds = lstTasks.stream().map(FzxzTask::getId).collect(Collectors.toList());
        List<TbAnalysisTask> lstTbAnalysisTasks = geoserver3TaskService.findTaskByIds(lstGeoserver3TaskIds);
        for (FzxzTask fzxzTask : lstTasks) {
            // Linear search through the engine results for each task; a task with no match is
            // marked failed.
            Optional<TbAnalysisTask> optionalTbAnalysisTask = lstTbAnalysisTasks.stream().filter(p -> Objects.equals(fzxzTask.getId(), p.getId())).findFirst();
            if (optionalTbAnalysisTask == null || !optionalTbAnalysisTask.isPresent()) {
                fzxzTask.setStatus(-1);
                fzxzTask.setMessage("未查询到引擎中对应任务");
            } else {
                TbAnalysisTask tbAnalysisTask = optionalTbAnalysisTask.get();
                // Engine status 200 means success (local status 1) and 500 means failure (local
                // status -1); any other value is treated as still running.
                if (tbAnalysisTask.getStatus() == 200) {
                    fzxzTask.setStatus(1);
                    fzxzTask.setMessage(tbAnalysisTask.getMsg());
                    fzxzTask.setCost(getCost(fzxzTask.getCreateTime(),new Date()));
                } else if (tbAnalysisTask.getStatus() == 500) {
                    fzxzTask.setStatus(-1);
                    fzxzTask.setMessage(tbAnalysisTask.getMsg());
                    fzxzTask.setCost(getCost(fzxzTask.getCreateTime(),new Date()));
                } else {
                    // 如果等待超过指定时间，则判定为超时，超时时间（分钟）取自配置 smart.fzxz.taskTimeout
                    double cost = getCost(fzxzTask.getCreateTime(),new Date());
                    fzxzTask.setCost(cost);
                    // Example: with the default of 30 minutes the limit is 1800 s, so a task
                    // created 1801 s ago is failed while one created 1799 s ago stays at status 0
                    // with its cost refreshed.
                    if(cost>(taskTimeout*60)){
                        fzxzTask.setStatus(-1);
                        fzxzTask.setMessage("等待结果超时！");
                    }
                }
            }
        }
        // Every loaded task is written back, including still-running ones, so their cost is
        // updated on each poll.
        fzxzTaskService.saveOrUpdateBatch(lstTasks);
    }

    /**
     * 用来计算任务耗时
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return 耗时，单位定为秒
     */
    private double getCost(Date start, Date end) {
        // A missing creation time gives a cost of 0.0, so such a task never reaches the timeout
        // branch.
        if (start == null || end == null) {
            return 0.0;
        }
        double e = end.getTime() / 1000d;
        double s = start.getTime() / 1000d;
        double res = e - s;
        // 保留两位小数，多余位数直接舍去
        return BigDecimal.valueOf(res).setScale(2, 1).doubleValue();
    }
}
