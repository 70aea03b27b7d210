/*
 * Runs two scheduled jobs that encrypt and watermark the exported data of approved applications,
 * first in the default tenant context and then once per tenant schema when a tenant service
 * exists. The first job finds applications approved and created in the last 24 hours and skips
 * those with a Redis marker key. For each with a finished export task, it encrypts and/or submits
 * remote watermark tasks for every direct subfolder of the export path. Watermark task IDs collect
 * under a per-application Redis key, which the second job polls every ten seconds before writing
 * the combined result into the application's params JSON.
 */
package com.garralin.ns.zyfx.utils;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.service.TenantSchemaService;
import com.garralin.ns.sys.utils.RedisUtil;
import com.garralin.ns.sys.utils.TenantUserUtil;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.service.DataEncryptService;
import com.garralin.ns.zyfx.service.ZyfxDataExportTaskService;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;
import com.garralin.webstore.export.constant.ExportTaskStatusEnum;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * @Description 定时任务：轮询24小时内审核通过的申请数据，处理加密水印
 */
@Component
public class GeomarkScheduler {

    /**
     * Gates both scheduled jobs; the property defaults to false, so nothing runs unless it is set.
     */
    @Value("${geomark.query.enable:false}")
    private Boolean enable;

    // Redis常量：申请处理标记key
    private static final String REDIS_KEY_PREFIX = "geomark:%s";

    // Redis常量：区分处理状态（处理中）
    private static final String REDIS_VALUE_PROCESSING = "1";

    // 审核状态：通过
    private static final Integer CHECK_STATUS_APPROVED = 2;

    // Redis过期时间：24小时
    private static final Integer REDIS_KEY_EXPIRE_HOURS = 24;

    /**
     * Key per application ID whose value is the comma-separated list of remote watermark task IDs,
     * one per exported subfolder; the result job scans all keys with this prefix.
     */
    private static final String REDIS_WATERMARK_TASK_PREFIX = "watermark:task:%s";

    // 水印任务状态：完成
    private static final String TASK_STATUS_FINISHED = "SUCCESS";
    
    // 水印任务状态：失败
    private static final String TASK_STATUS_FAILED = "FAIL";

    private final Logger log = LoggerFactory.getLogger(GeomarkScheduler.class);

    @Resource
    private ZyfxDataExportTaskService zyfxDataExportTaskService;

    @Resource
    private ZyfxObjectApplyService applyService;

    /**
     * Optional bean: when no tenant service exists, only the default context set by userManage()
     * is polled.
     */
    @Autowired(required = false)
    private TenantSchemaService tenantService;

    /**
     * Sets and clears the per-run tenant context; every userManage call here is paired with
     * removeUser in a finally block.
     */
    @Autowired
    private TenantUserUtil tenantUserUtil;

    @Autowired
    DataEncryptService dataEncryptService;

    @Resource
    RedisUtil redisUtil;
    /**
     * @Description 定时任务：查询24小时内状态改变为通过的数据，执行加密与水印操作
     */
    @Scheduled(cron = "${geomark.query.cron:0/3 * * * * ?}")
    public void pollingTask() {
        // Returns before any tenant context is set, so a disabled scheduler does no database or
        // Redis work.
        if(!enable){
            return;
        }

        // The outer finally clears the context even if listing tenant schemas throws;
        // doPollingTask catches its own exceptions, so the tenant loop still runs after a failure
        // in the default context.
        try {
            // 租户持久化
            tenantUserUtil.userManage();

            // 顶层执行
            doPollingTask();

            //获取其他租户数据
            if(tenantService!=null) {
                List<String> tenantSchemas = tenantService.queryAllTenantSchemas();
                for (String schema : tenantSchemas) {
                    // Each schema has its own try, so an exception in one tenant is logged and the
                    // remaining schemas still run; the finally clears that tenant's context before
                    // the next userManage(schema).
                    try{
                        // 租户持久化
                        tenantUserUtil.userManage(schema);
        
                        // masterTenant中执行
                        doPollingTask();
                    }catch (Exception e){
                        log.error("吉印定时任务处理租户 schema={} 异常", schema, e);
                    }finally {
                        tenantUserUtil.removeUser();
                    }
                }
            }
        } finally {
            tenantUserUtil.removeUser();
        }
    }

    private void doPollingTask(){
        try {
            // 1. 计算24小时前的时间（数据库时间基准）
            LocalDateTime twentyFourHoursAgo = LocalDateTime.now().minusHours(24);
            // The cutoff is converted to a Date in the JVM's default zone; a run at 10:00 covers
            // applications created since 10:00 the previous day.
            Date startTime = Date.from(twentyFourHoursAgo.atZone(ZoneId.systemDefault()).toInstant());
            
            // 2. 从数据库获取24小时内审核通过的申请数据
            List<ZyfxObjectApply> applies = applyService.list(Wrappers.lambdaQuery(ZyfxObjectApply.class)
                    .ge(ZyfxObjectApply::getCreatetime, startTime)  // 24小时内
                    .eq(ZyfxObjectApply::getCheckstatus, CHECK_STATUS_APPROVED)  // 审核通过
            );

            // An empty result ends the run without any Redis access.
            if (CollectionUtils.isEmpty(applies)) {
                log.info("未查询到24小时内审核通过的申请数据，跳过本次处理");
                return;
            }

            log.info("本次轮询查询到{}条24小时内审核通过的申请数据", applies.size());

            // 3. 过滤出未被标记的apply（Redis中不存在即未处理）
            List<String> needProcessApplyIds = applies.stream()
                    .map(ZyfxObjectApply::getId)
                    .filter(applyId -> {
                        // A marker key, whatever its value, means this application was already
                        // handled or ruled out within the key's 24-hour lifetime; each ID costs
                        // one Redis lookup.
                        String redisKey = String.format(REDIS_KEY_PREFIX, applyId);
                        boolean exists = redisUtil.hasKey(redisKey);
                        if (exists) {
                            log.info("申请ID:{}已在Redis中标记，跳过处理", applyId);
                        }
                        // 仅返回不存在的（即未处理的）applyId
                        return !exists;
                    })
                    .collect(Collectors.toList());

            if (CollectionUtils.isEmpty(needProcessApplyIds)) {
                log.info("所有符合条件的申请均已处理，跳过本次执行");
                return;
            }

            log.info("本次需要处理加密水印的申请数量：{}", needProcessApplyIds.size());

            // 4. 关联数据库：查询所有需要处理的申请对应的导出任务
            List<ZyfxDataExportTask> dataExportTasks = zyfxDataExportTaskService.listByApplyIds(needProcessApplyIds);

            // Guards against the same application ID appearing more than once in the query result,
            // so each is handled at most once per run.
            Set<String> processedApplyIds = new HashSet<>();

            for (ZyfxObjectApply applyInfo : applies) {
                String applyId = applyInfo.getId();

                // 跳过已处理的applyId
                if (!needProcessApplyIds.contains(applyId) || processedApplyIds.contains(applyId)) {
                    continue;
                }

                String redisKey = String.format(REDIS_KEY_PREFIX, applyId);

                // 5. 匹配当前apply对应的导出任务
                ZyfxDataExportTask exportTask = dataExportTasks.stream()
                        .filter(task -> applyId.equals(task.getApplyId()))
                        .findAny()
                        .orElse(null);

                // With no export task, the marker is still written, so the application is not
                // re-examined until the key expires after 24 hours.
                if (exportTask == null) {
                    log.warn("申请ID:{}未查询到对应的导出任务，跳过处理", applyId);
                    redisUtil.setInfoByBoundValueOps(redisKey, null, REDIS_KEY_EXPIRE_HOURS, TimeUnit.HOURS);
                    processedApplyIds.add(applyId);
                    continue;
                }

                // 6. 检查导出任务状态是否为已完成
                ExportTaskStatusEnum statusEnum = ExportTaskStatusEnum.getByValue(exportTask.getExportStatus());
                // An unfinished export writes no marker, so the same application is checked again
                // on the next poll until its export finishes or it leaves the 24-hour window.
                if (statusEnum != ExportTaskStatusEnum.FINISHED) {
                    log.info("申请ID:{}的导出任务状态为{}，未完成提取，跳过处理", applyId, statusEnum);
                    processedApplyIds.add(applyId);
                    continue;
                }

                // 7. 执行加密+水印操作：先写入Redis标记，再执行逻辑
                redisUtil.setInfoByBoundValueOps(redisKey, null, REDIS_KEY_EXPIRE_HOURS, TimeUnit.HOURS);
                // The marker is written before processing, so a later poll skips this application
                // even while it is still being handled; handleEncryptionAndWatermark deletes it on
                // exception so the next poll retries.
                processedApplyIds.add(applyId);

                // 8. 调用加密和水印方法
                handleEncryptionAndWatermark(applyInfo, exportTask, applyId);
            }
        } catch (Exception e) {
            // Any failure ends the whole run for this tenant; markers already written stay in
            // place.
            log.error("加密水印轮询任务执行异常", e);
        }
    }

    /**
     * 定时任务：查询水印任务结果
     * 每10秒执行一次，查询redis中watermark:task:<applyId>对应的水印任务结果
     */
    @Scheduled(cron = "0/10 * * * * ?")
    public void watermarkResultPollingTask() {
        if(!enable){
            return;
        }

        // Same tenant handling as pollingTask: default context first, then each schema, with the
        // context cleared after each.
        try {
            // 租户持久化
            tenantUserUtil.userManage();

            // 顶层执行
            doWatermarkResultPollingTask();

            // 获取其他租户数据
            if(tenantService!=null) {
                List<String> tenantSchemas = tenantService.queryAllTenantSchemas();
                for (String schema : tenantSchemas) {
                    try{
                        // 租户持久化
                        tenantUserUtil.userManage(schema);
        
                        // masterTenant中执行
                        doWatermarkResultPollingTask();
                    }catch (Exception e){
                        log.error("水印结果查询任务处理租户 schema={} 异常", schema, e);
                    }finally {
                        tenantUserUtil.removeUser();
                    }
                }
            }
        } finally {
            tenantUserUtil.removeUser();
        }
    }

    /**
     * 执行水印结果查询任务
     */
    private void doWatermarkResultPollingTask() {
        try {
            // 1. 从Redis中获取所有水印任务的key
            Set<String> taskKeys = redisUtil.keys(String.format(REDIS_WATERMARK_TASK_PREFIX, "*"));
            if (CollectionUtils.isEmpty(taskKeys)) {
                log.info("没有待查询的水印任务，跳过本次执行");
                return;
            }

            // 2. 遍历所有水印任务key，查询任务结果
            for (String taskKey : taskKeys) {
                // 从key中提取applyId
                String purePrefix = String.format(REDIS_WATERMARK_TASK_PREFIX, "");
                // Strips the prefix to recover the application ID: for key watermark:task:A1 the
                // formatted prefix watermark:task: has 15 characters and the substring yields A1.
                String applyId = taskKey.substring(purePrefix.length());
                // Removes double quotes around the stored value so the comma-separated IDs split
                // cleanly.
                String taskId = StrUtil.replace(redisUtil.getInfoByBoundValueOps(taskKey), "\"", "");

                // A blank value cannot be queried, so the key is deleted and this job never
                // updates that application's status.
                if (StrUtil.isBlank(taskId)) {
                    log.warn("申请ID:{}的水印任务ID为空，删除无效缓存", applyId);
                    redisUtil.del(taskKey);
                    continue;
                }

                // Errors are caught per key, so one failing remote query does not stop the other
                // applications.
                try {
                    // 3. 查询水印任务结果（每个文件夹一个任务，逗号分隔：任一失败即失败，全部成功才成功）
                    String status = TASK_STATUS_FINISHED;
                    // Status starts at SUCCESS; a non-success folder status replaces it unless
                    // FAIL is already held, so FAIL sticks. Folders RUNNING,FAIL give FAIL;
                    // FAIL,RUNNING also give FAIL; SUCCESS,RUNNING give RUNNING, which leaves the
                    // key for the next poll.
                    for (String folderTaskId : taskId.split(",")) {
                        JSONObject taskDetail = WatermarkTaskClient.getInstance().getTaskDetail(folderTaskId);
                        // Upper-casing lets remote statuses in any case compare with SUCCESS and
                        // FAIL.
                        String folderStatus = taskDetail.getString("status").toUpperCase();
                        if (!TASK_STATUS_FINISHED.equals(folderStatus) && !TASK_STATUS_FAILED.equals(status)) {
                            status = folderStatus;
                        }
                    }

                    // Task results are fetched only to be logged; the status update does not
                    // depend on them.
                    if (TASK_STATUS_FINISHED.equals(status)) {
                        // 任务执行成功
                        for (String folderTaskId : taskId.split(",")) {
                            JSONObject result = WatermarkTaskClient.getInstance().getTaskResult(folderTaskId, 1, 10);
                            log.info("申请ID:{}的水印任务执行成功，结果:{}", applyId, JSON.toJSONString(result));
                        }

                        // 更新ZyfxObjectApply表的params字段中的EncryptionWatermarkStatus为true
                        updateWatermarkStatus(applyId, true);

                    } else if (TASK_STATUS_FAILED.equals(status)) {
                        // On failure the status is recorded as false; updateWatermarkStatus
                        // deletes the task key once the write succeeds.
                        log.error("申请ID:{}的水印任务执行失败", applyId);

                        // 更新ZyfxObjectApply表的params字段中的EncryptionWatermarkStatus为false
                        updateWatermarkStatus(applyId, false);
                    } else {
                        // 任务仍在处理中，继续查询
                        log.info("申请ID:{}的水印任务仍在处理中，状态:{}", applyId, status);
                    }
                } catch (Exception e) {
                    log.error("查询申请ID:{}的水印任务结果异常", applyId, e);
                }
            }
        } catch (Exception e) {
            log.error("水印结果查询任务执行异常", e);
        }
    }

    /**
     * 更新ZyfxObjectApply表的params字段中的水印状态
     * @param applyId 申请ID
     * @param success 水印任务是否成功
     */
    private void updateWatermarkStatus(String applyId, boolean success) {
        try {
            // 1. 获取对应的ZyfxObjectApply对象
            ZyfxObjectApply applyInfo = applyService.getById(applyId);
            // Returning here leaves the task key in Redis, so the result job queries the same
            // tasks again on its next run until the key expires.
            if (applyInfo == null) {
                log.error("申请ID:{}不存在，无法更新水印状态", applyId);
                return;
            }

            // 2. 解析params字段
            String params = applyInfo.getParams();
            if (StrUtil.isBlank(params)) {
                log.error("申请ID:{}的params为空，无法更新水印状态", applyId);
                return;
            }

            // 3. 解析JSON并更新EncryptionWatermarkStatus字段
            JSONObject paramsNode = JSONObject.parseObject(params);
            
            // 从params中获取加密信息
            boolean hasDataEncryption = paramsNode.getBooleanValue("dataEncryption");
            
            // With encryption requested, the final flag is the AND of EncryptionStatus and the
            // watermark result: encryption true and watermark false gives false.
            if (hasDataEncryption) {
                // 如果有加密操作，检查加密状态
                if (!paramsNode.containsKey("EncryptionStatus")) {
                    // 加密任务尚未完成，暂不更新最终状态
                    log.info("申请ID:{}的加密任务尚未完成，暂不更新最终状态", applyId);
                    // The task key is kept, so the watermark result is re-evaluated every ten
                    // seconds until the encryption status is written or the key expires.
                    return;
                }
                
                // 从params中获取加密状态
                boolean encryptionSuccess = paramsNode.getBooleanValue("EncryptionStatus");
                // 加密和水印都必须成功
                paramsNode.put("EncryptionWatermarkStatus", encryptionSuccess && success);
            } else {
                // 没有加密操作，直接使用水印状态
                paramsNode.put("EncryptionWatermarkStatus", success);
            }

            // 4. 更新数据库
            applyInfo.setParams(paramsNode.toJSONString());
            // The task key is deleted only after this update, so an exception during the save
            // keeps the key and the check repeats.
            applyService.updateById(applyInfo);
            log.info("申请ID:{}的水印状态已更新为:{}", applyId, success);

            // 5. 删除Redis中的水印任务缓存
            String taskKey = String.format(REDIS_WATERMARK_TASK_PREFIX, applyId);
            redisUtil.del(taskKey);

        } catch (Exception e) {
            log.error("更新申请ID:{}的水印状态异常", applyId, e);
        }
    }

    /**
     * 处理加密和水印逻辑
     * @param applyInfo 申请信息
     * @param exportTask 导出任务信息
     * @param applyId 申请ID
     */
    private void handleEncryptionAndWatermark(ZyfxObjectApply applyInfo, ZyfxDataExportTask exportTask, String applyId) {
        // 1. 获取导出任务的导出路径（ExportPath即为最终导出文件夹路径）
        String rootExportPath = exportTask.getExportPath();
        // Path and directory problems record a final false status, so any later pass returns early
        // at the EncryptionWatermarkStatus check.
        if (StrUtil.isBlank(rootExportPath)) {
            log.error("申请ID:{}的导出任务路径为空，加密水印操作失败", applyId);
            // 更新数据库，标记加密水印状态为false
            updateEncryptionWatermarkStatus(applyInfo, false);
            return;
        }

        // 2. 校验导出路径是否存在（直接使用ExportPath，无需拼接子文件夹）
        File rootDir = new File(rootExportPath);
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            log.error("申请ID:{}的导出路径不存在或不是文件夹:{}", applyId, rootExportPath);
            // 更新数据库，标记加密水印状态为false
            updateEncryptionWatermarkStatus(applyInfo, false);
            return;
        }

        // 3. 解析APPLY的params字段中的加密水印相关字段
        String params = applyInfo.getParams();
        // Blank params returns without recording a status and keeps the marker, so the application
        // is not retried until the marker expires.
        if (StrUtil.isBlank(params)) {
            log.info("申请ID:{}的params为空，无需处理加密水印", applyId);
            return;
        }

        try {
            // 解析JSON字符串
            JSONObject paramsNode = JSONObject.parseObject(params);

            // 前置判断：如果已经有EncryptionWatermarkStatus字段，说明加密水印任务已处理，直接返回
            if (paramsNode.containsKey("EncryptionWatermarkStatus")) {
                log.info("申请ID:{}已存在EncryptionWatermarkStatus字段，跳过加密水印处理", applyId);
                return;
            }

            // 判断是否开启加密或水印，都未开启则直接结束
            boolean hasDataEncryption = paramsNode.getBooleanValue("dataEncryption");
            boolean hasDataWatermark = paramsNode.getBooleanValue("dataWatermark");

            // Neither option requested counts as success.
            if (!hasDataEncryption && !hasDataWatermark) {
                log.info("申请ID:{}未开启加密和水印，无需处理", applyId);
                // 更新数据库，标记加密水印状态为true
                updateEncryptionWatermarkStatus(applyInfo, true);
                return;
            }

            // 获取导出格式，兼容两种字段名（exportFormat或format）
            String exportFormat = StrUtil.trimToNull(paramsNode.getString("exportFormat"));
            String format = StrUtil.trimToNull(paramsNode.getString("format"));

            // 取出有值的格式字段（优先使用exportFormat，若为空则用format）
            String finalFormat = StrUtil.isNotBlank(exportFormat) ? exportFormat : format;

            // 判断最终格式字段是否为空，是则直接结束
            if (StrUtil.isBlank(finalFormat)) {
                log.info("申请ID:{} 加密加水印-导出格式为空，无需处理", applyId);
                // 更新数据库，标记加密水印状态为true
                updateEncryptionWatermarkStatus(applyInfo, true);
                return;
            }

            // The comparison is case-insensitive; any format other than shp or tiff continues to
            // folder processing.
            String lowerFormat = finalFormat.toLowerCase();
            // 若导出格式为shp/tiff，则直接结束
            if (lowerFormat.toLowerCase().equals("shp") || lowerFormat.toLowerCase().equals("tiff")) {
                log.info("申请ID:{}加密加水印不支持shp、tiff格式，无需处理", applyId);
                // 更新数据库，标记加密水印状态为true
                updateEncryptionWatermarkStatus(applyInfo, true);
                return;
            }

            // 使用公用方法收集导出路径下的文件夹
            List<File> allFolders = new ArrayList<>();
            // Only direct subfolders of the export root are processed; files lying directly in the
            // root are neither encrypted nor watermarked.
            collectAllFolders(rootDir, allFolders);

            log.info("申请ID:{}共发现{}个文件夹需要处理", applyId, allFolders.size());

            // 判断文件夹是否为空，为空则标记加密水印状态为false
            if (allFolders.isEmpty()) {
                log.error("申请ID:{}的导出路径下未找到任何文件夹:{}", applyId, rootExportPath);
                // 更新数据库，标记加密水印状态为false
                updateEncryptionWatermarkStatus(applyInfo, false);
                return;
            }

            // 先判断是否需要加密，完成后再处理水印

            // 执行加密操作（步骤一）
            if (hasDataEncryption) {
                String encryptUser = paramsNode.getString("Encryptuser");
                // Encryptendtime must be an ISO yyyy-MM-dd date, and the expiry becomes the start
                // of that day in the JVM zone; a missing or malformed value throws, which the
                // catch below turns into marker removal and a retry.
                LocalDate localDate = LocalDate.parse(paramsNode.getString("Encryptendtime"));
                Date encryptEndtime = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
                String encryptStrKey = paramsNode.getString("EncryptstrKey");

                // 对每个文件夹执行加密操作，跟踪加密状态
                boolean allEncryptionSuccess = true;
                // Every folder is attempted even after a failure; one failed folder makes
                // allEncryptionSuccess false.
                for (File folder : allFolders) {
                    String folderPath = folder.getAbsolutePath();
                    boolean encryptionSuccess = executeEncryption(folderPath, applyId, encryptUser, encryptEndtime, encryptStrKey);
                    if(!encryptionSuccess) {
                        allEncryptionSuccess = false;
                        log.error("申请ID:{}的文件夹{}加密失败", applyId, folderPath);
                    }
                }

                // 记录加密状态
                paramsNode.put("EncryptionStatus", allEncryptionSuccess);
                // 更新数据库，保存加密状态
                applyInfo.setParams(paramsNode.toJSONString());
                // EncryptionStatus is saved before watermarking so updateWatermarkStatus, run
                // later by the result job, can combine it with the watermark outcome; without it
                // that method keeps waiting.
                applyService.updateById(applyInfo);
                
                // 只有当不需要水印时，才在此处直接更新EncryptionWatermarkStatus
                if (!hasDataWatermark) {
                    // updateEncryptionWatermarkStatus re-reads applyInfo's params, which now
                    // include EncryptionStatus, so both keys are stored.
                    updateEncryptionWatermarkStatus(applyInfo, allEncryptionSuccess);
                }
            }

            // 执行水印操作（步骤二）
            if (hasDataWatermark) {
                String watermarkUserInfor = paramsNode.getString("WatermarkUserInfor");
                String watermarkDistributor = paramsNode.getString("WatermarkDistributor");
                String watermarkDistributionOperator = paramsNode.getString("WatermarkDistributionOperator");
                String watermarkRemark = paramsNode.getString("WatermarkRemark");

                // 对每个文件夹执行水印操作，异步执行，不跟踪状态
                for (File folder : allFolders) {
                    String folderPath = folder.getAbsolutePath();
                    // Each call submits a remote task and appends its ID to the application's task
                    // key; watermarkResultPollingTask determines the outcome later, and a failed
                    // submission is only logged.
                    executeWatermark(folderPath, applyId, watermarkUserInfor, watermarkDistributor, watermarkDistributionOperator, watermarkRemark);
                }
            }

        } catch (JSONException e) {
            log.error("申请ID:{}的params解析JSON异常", applyId, e);
            // 解析异常，移除Redis标记，允许下次重试
            handleProcessError(applyId);
        } catch (Exception e) {
            // Deleting the marker makes the next poll pick this application up again, as long as
            // it is still in the 24-hour window and has no EncryptionWatermarkStatus.
            log.error("申请ID:{}加密水印处理异常", applyId, e);
            // 执行失败，移除Redis标记，允许下次重试
            handleProcessError(applyId);
        }
    }

    /**
     * 更新ZyfxObjectApply的加密水印状态
     * @param applyInfo 申请信息
     * @param success 操作是否成功
     */
    private void updateEncryptionWatermarkStatus(ZyfxObjectApply applyInfo, boolean success) {
        // Null or blank params parse to null with fastjson, so a new object is used and the status
        // is still saved; only JSON parse errors are caught here, and other exceptions reach the
        // caller.
        try {
            JSONObject paramsNode = JSONObject.parseObject(applyInfo.getParams());
            if (paramsNode == null) {
                paramsNode = new JSONObject();
            }
            paramsNode.put("EncryptionWatermarkStatus", success);
            applyInfo.setParams(paramsNode.toJSONString());
            applyService.updateById(applyInfo);
        } catch (JSONException e) {
            log.error("更新加密水印状态失败", e);
        }
    }

    /**
     * 处理异常情况，移除Redis标记，允许重试
     * @param applyId 申请ID
     */
    private void handleProcessError(String applyId) {
        // Only the processing marker is removed; the watermark task key is left as it is.
        String redisKey = String.format(REDIS_KEY_PREFIX, applyId);
        redisUtil.del(redisKey);
    }

    /**
     * 公用方法：收集当前目录下的直接子文件夹（不递归）
     * @param currentDir 当前遍历的目录
     * @param folders 用于存储所有文件夹的集合
     */
    private void collectAllFolders(File currentDir, List<File> folders) {
        // Null, missing or non-directory input leaves the list unchanged.
        if (currentDir == null || !currentDir.exists() || !currentDir.isDirectory()) {
            return;
        }

        // listFiles returns null on an I/O error, which is treated like an empty folder.
        File[] subFiles = currentDir.listFiles();
        if (subFiles == null) {
            return;
        }

        // listFiles guarantees no order, so folders may be processed in a different order between
        // runs.
        for (File subFile : subFiles) {
            if (subFile.isDirectory()) {
                // 将子文件夹添加到列表
                folders.add(subFile);
            }
        }
    }

    /**
     * 执行加密操作
     * @param exportPath 文件夹路径
     * @param applyId 申请ID
     * @param encryptUser 加密用户
     * @param encryptEndtime 加密结束时间
     * @param encryptStrKey 加密密钥
     * @return 加密操作是否成功
     */
    private boolean executeEncryption(String exportPath, String applyId, String encryptUser, Date encryptEndtime, String encryptStrKey) {
        // Any exception, including one from the service call, becomes false so the caller keeps
        // processing the remaining folders.
        try {
            log.info("开始处理申请ID:{}的数据加密，导出路径：{}", applyId, exportPath);
            // 调用加密方法
            BaseResponse encryptData = dataEncryptService.oneEncrypt(exportPath, encryptStrKey, encryptUser, encryptEndtime);
            log.info("申请ID:{}加密操作返回结果：{}", applyId, JSON.toJSONString(encryptData));
            
            // 判断加密操作是否成功
            if (encryptData.getCode() == 200) {
                return true;
            } else {
                log.error("申请ID:{}加密操作失败，返回码：{}", applyId, encryptData.getCode());
                return false;
            }
        } catch (Exception e) {
            log.error("申请ID:{}加密操作执行异常", applyId, e);
            return false;
        }
    }

    /**
     * 执行水印操作
     * @param exportPath 文件夹路径
     * @param applyId 申请ID
     * @param watermarkUserInfor 水印用户信息
     * @param watermarkDistributor 分发主体
     * @param watermarkDistributionOperator 分发操作人
     * @param watermarkRemark 水印备注
     * @return 水印操作是否成功
     */
    private boolean executeWatermark(String exportPath, String applyId, String watermarkUserInfor, String watermarkDistributor, String watermarkDistributionOperator, String watermarkRemark) {
        try {
            log.info("开始发起申请ID:{}的数据水印任务，导出路径：{}", applyId, exportPath);
            // 1. 获取agentId
            String agentId = WatermarkTaskClient.getInstance().getAgentId();
            log.info("申请ID:{}获取到的代理ID:{}", applyId, agentId);
            log.info("申请ID:{}数据水印参数：UserInfor：{}，exportPath：{}，watermarkDistributor：{}，watermarkDistributionOperator：{}",applyId,watermarkUserInfor, exportPath, watermarkDistributor, watermarkDistributionOperator);
            // 2. 调用addEmbedTask方法
            String taskId = WatermarkTaskClient.getInstance().addEmbedTask(
                agentId,
                    watermarkUserInfor,
                    exportPath,
                null,
                false,
                applyId,
                watermarkDistributor,
                watermarkDistributionOperator,
                watermarkRemark
            );
            log.info("申请ID:{}的水印任务已发起，任务ID:{}", applyId, taskId);

            // 3. 将水印任务ID追加存入Redis（同一申请各文件夹的任务ID逗号分隔）
            String redisKey = String.format(REDIS_WATERMARK_TASK_PREFIX, applyId);
            // Read-then-append: with stored value t1 and new task t2 the key becomes t1,t2, and
            // each write resets the 24-hour expiry.
            String taskIds = redisUtil.getInfoByBoundValueOps(redisKey);
            redisUtil.setInfoByBoundValueOps(redisKey, StrUtil.isBlank(taskIds) ? taskId : taskIds + "," + taskId, REDIS_KEY_EXPIRE_HOURS, TimeUnit.HOURS);

            // True means only that the task was submitted, not that watermarking finished.
            return true;
        } catch (Exception e) {
            log.error("申请ID:{}发起水印任务异常", applyId, e);
            return false;
        }
    }
}
