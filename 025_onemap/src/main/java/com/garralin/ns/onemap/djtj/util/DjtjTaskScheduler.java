/*
 * Polls tasks whose status is 1 on a cron schedule and copies each one's status and progress from
 * the analysis-task service. When a task reports 200, it launches one follow-up custom statistics
 * request for the linked record and caches any results in Redis. pollingTask runs doPollingTask
 * once in the default user context set by userManage(), then once per tenant schema when a schema
 * service is present, clearing the user context after each run. doPollingTask hands the record to
 * startCustomStatTask, which builds the request from the record's stored JSON parameters and
 * returns the engine's task id.
 */
package com.garralin.ns.onemap.djtj.util;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.onemap.djtj.entity.SuperimposedStatisticalRecord;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.onemap.djtj.service.SuperimposedStatisticalRecordService;
import com.garralin.ns.task.service.TaskService;
import com.garralin.ns.onemap.service.AnalysisService;
import com.garralin.ns.sys.service.TenantSchemaService;
import com.garralin.ns.sys.utils.Md5Utils;
import com.garralin.ns.sys.utils.RedisUtil;
import com.garralin.ns.sys.utils.TenantUserUtil;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DjtjTaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(DjtjTaskScheduler.class);

    /**
     * The scheduled method does nothing unless this is set to true, and it defaults to false.
     */
    @Value("${djtj.query.enable:false}")
    private Boolean enable;

    @Value("${djtj.query.timeout:30}")
    private int timeout;

    @Autowired
    private SuperimposedStatisticalRecordService superimposedStatisticalRecordService;

    @Resource
    private RedisUtil redisUtil;

    /**
     * Key prefix for cached statistics results; the full key is this prefix followed by the MD5 of
     * the request JSON.
     */
    private static final String DjfxStatResultRedisKey = "DjfxStatResult:";

    @Autowired
    private TaskService taskService;

    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Resource
    private AnalysisService iAnalysisEngineService;

    @Autowired
    private TenantUserUtil tenantUserUtil;

    /**
     * May be null when no schema service bean exists, and then only the default context is polled.
     */
    @Autowired(required = false)
    private TenantSchemaService tenantService;

    /**
     * The default cron fires every 3 seconds.
     */
    @Scheduled(cron = "${cloud.query.cron:0/3 * * * * ?}")
    public void pollingTask(){
        if (enable){
            try {
                // Sets the default context before the first pass, and the outer finally removes it
                // even if that pass throws. An exception from this pass leaves pollingTask and
                // skips the tenant loop.
                tenantUserUtil.userManage();
                this.doPollingTask();
                if (tenantService != null){
                    List<String> tenantSchemas = tenantService.queryAllTenantSchemas();
                    for (String schema : tenantSchemas){
                        // Each schema has its own try, so a failure in one schema is logged and
                        // the remaining schemas are still polled; finally clears that schema's
                        // context.
                        try {
                            tenantUserUtil.userManage(schema);
                            this.doPollingTask();
                        }catch (Exception e){
                            log.error("叠加统计定时任务处理租户 schema={} 异常", schema, e);
                        }finally {
                            tenantUserUtil.removeUser();
                        }
                    }
                }
            }finally {
                tenantUserUtil.removeUser();
            }
        }
    }

    private void doPollingTask(){
        //查询叠加统计任务
        List<Task> tasks = taskService.list(Wrappers.lambdaQuery(Task.class).eq(Task::getStatus, 1));
        if(!tasks.isEmpty()){
            for(Task task : tasks){
                //根据任务id 查询数据叠加任务基本信息
                try {
                    TbAnalysisTask taskInfo = geoserver3TaskService.findTaskById(String.valueOf(task.getJobId()));
                    // Tasks with no remote info or remote status 0 are skipped and not saved.
                    if (taskInfo == null || taskInfo.getStatus() == 0){
                        continue;
                    }
                    //根据任务状态判断是否需要调用串联任务的第二个任务
                    /**
                     * 1.判断任务状态是200 500 -1  其他状态表示没有任务信息不做处理
                     * 2.任务状态是200的时候调用串联的任务
                     * 2.1 判断任务是否为第一个串联任务 如果是执行串联任务 否则不执行
                     */
                    if (taskInfo.getStatus() == 500) {
                        // Remote status 500 maps to Failed, 200 to Succeed and -1 to Running. Any
                        // other status leaves the status and progress unchanged, but the task is
                        // still saved.
                        task.setStatus(EnumTaskStatus.Failed.value);
                        task.setProgress((int)taskInfo.getProgress());
                    }else if (taskInfo.getStatus() == 200){
                        task.setStatus(EnumTaskStatus.Succeed.value);
                        task.setProgress((int)taskInfo.getProgress());

                        // Only records for this task that have no defaultStattaskId yet are
                        // matched. Once an id is saved, later polls no longer find the record, so
                        // it gets at most one successful launch.
                        QueryWrapper<SuperimposedStatisticalRecord> superimposedStatisticalRecordQueryWrapper = new QueryWrapper<>();
                        superimposedStatisticalRecordQueryWrapper.lambda()
                                .eq(SuperimposedStatisticalRecord::getTaskId, task.getId())
                                .isNull(SuperimposedStatisticalRecord::getDefaultStattaskId);
                        List<SuperimposedStatisticalRecord> list = superimposedStatisticalRecordService.list(superimposedStatisticalRecordQueryWrapper);
                        if(list != null && list.size()>0 ){
                            // Only the first matching record is used.
                            SuperimposedStatisticalRecord record = list.get(0);
                            String defaultStattaskId = this.startCustomStatTask(record);
                            // When the engine call fails or returns no id, the record keeps a null
                            // defaultStattaskId.
                            if(StringUtils.isNotEmpty(defaultStattaskId)) {
                                record.setDefaultStattaskId(defaultStattaskId);
                                superimposedStatisticalRecordService.saveOrUpdate(record);
                            }
                        }

                    } else if (taskInfo.getStatus() == -1){
                        task.setStatus(EnumTaskStatus.Running.value);
                        task.setProgress((int)taskInfo.getProgress());
                    }

                    //修改任务表中的任务状态
                    taskService.saveOrUpdate(task);
                } catch (Exception e) {
                    // A failure on one task prints the stack trace and moves on to the next task,
                    // and that task's update is not saved.
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * Returns the engine's UniqueTaskID when Message equals "success" (case-sensitive), and
     * otherwise returns null. A null record also gives null.
     */
    private String startCustomStatTask(SuperimposedStatisticalRecord superimposedStatisticalRecord) throws Exception{
        if(ObjectUtil.isNotNull(superimposedStatisticalRecord)){
            JSONObject param = new JSONObject();
            //获取数据叠加分析任务id
            Task task = taskService.getById((superimposedStatisticalRecord.getTaskId()));
            param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
            // A new random AnalysisID is made for each call, so the request JSON, and therefore
            // its MD5 cache key, differs on every launch.
            param.put("AnalysisID", UUID.randomUUID().toString());
            param.put("djfxTaskId", task.getJobId());
            String tjParam = superimposedStatisticalRecord.getTjParam();
            // Maps the stored parameters: fzzd gives groupFields, tjzb gives statFields, filter
            // becomes the where clause, and tjfw supplies the geometry blocks and the spatial
            // relationship.
            JSONObject tjParamOJsonObject = JSONObject.parseObject(tjParam);
            param.put("groupFields",  tjParamOJsonObject.getString("fzzd"));
            param.put("statFields", tjParamOJsonObject.getJSONArray("tjzb"));
            param.put("filter", MapUtil.of("whereclause", tjParamOJsonObject.getString("filter")));
            JSONObject tjfwJsonObject = tjParamOJsonObject.getJSONObject("tjfw");

            JSONArray blocks = tjfwJsonObject.getJSONArray("geometryData");
            // An empty geometryData array is replaced by null before it goes into Blocks, so []
            // becomes null while a missing array stays null.
            if(blocks != null && blocks.size() == 0){
                blocks = null;
            }
            param.put("Blocks", blocks);
            param.put("SpatialRel", tjfwJsonObject.getString("relationship"));

            // 执行查询
            JSONObject jsonObject = iAnalysisEngineService.doCustomStatTask(param);
            String message = jsonObject.getString("Message");
            if(StrUtil.isNotBlank(message) && "success".equals(message)){
                JSONArray jsonArray = jsonObject.getJSONArray("Results");
                if(jsonArray != null && jsonArray.size()> 0){
                    // Results are cached only when the array is non-empty, but the task id is
                    // still returned when Results is empty or missing.
                    String paramMd5 = Md5Utils.getMD5Str(param.toJSONString(), "UTF-8");
                    redisUtil.set(DjfxStatResultRedisKey + paramMd5, jsonArray.toJSONString());
                }
                return jsonObject.getString("UniqueTaskID");
            }

        }
        return null;
    }
}
