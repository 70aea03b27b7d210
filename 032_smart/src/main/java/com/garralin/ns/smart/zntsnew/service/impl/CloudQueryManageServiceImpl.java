/*
 * Handles cloud query tasks: it sends each new task's geometry to the national and provincial
 * query services and reads results, status, rules and reports back through them. addCloudQuery
 * decrypts the input geometry when it is flagged as encrypted and computes its centroid, area and
 * place name. It then applies the plan's count and area limits, dispatches country groups and
 * province items to their services, and saves the task last. Provincial results for a single
 * service id are cached in Redis for five minutes once their status is not 0.
 */
package com.garralin.ns.smart.zntsnew.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanUserService;
import com.garralin.ns.smart.znts.service.NationalCloudQueryService;
import com.garralin.ns.smart.znts.service.ProvincialCloudQueryService;
import com.garralin.ns.smart.zntsnew.dto.CentroidInfo;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;
import com.garralin.ns.smart.zntsnew.enums.CloudQueryGroup;
import com.garralin.ns.smart.zntsnew.service.CloudQueryGJService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryManageService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryRecordNewService;
import com.garralin.ns.smart.zntsnew.service.CloudQuerySJService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryTaskService;
import com.garralin.ns.smart.zntsnew.util.TaskGeoCentroidTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * @description: 云查询管理服务实现类
 */
@Service
public class CloudQueryManageServiceImpl implements CloudQueryManageService {
    @Autowired
    private ProvincialCloudQueryService provincialCloudQueryService;
    @Autowired
    private NationalCloudQueryService nationalCloudQueryService;
    @Autowired
    private CloudQuerySJService cloudQuerySJService;
    @Autowired
    private CloudQueryGJService cloudQueryGJService;
    @Autowired
    private CloudQueryTaskService cloudQueryTaskService;
    @Autowired
    private CloudQueryRecordNewService cloudQueryRecordNewService;
    @Autowired
    private CloudQueryPlanService cloudQueryPlanService;
    @Autowired
    private CloudQueryPlanUserService cloudQueryPlanUserService;
    @Autowired
    private BizEncryptRecordsService bizEncryptRecordsService;
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private TaskGeoCentroidTools taskGeoCentroidTools;

    @Override
    public Map<String, Object> queryCloudConfig(String planId) throws Exception {
        // sj comes from the provincial config service and gj from the national list, both for the
        // same planId.
        Map<String, Object> map = new HashMap<>();
        map.put("sj", provincialCloudQueryService.getCloudQueryConfig(planId));
        map.put("gj", nationalCloudQueryService.getCloudList(planId));
        return map;
    }

    @Override
    public JSONArray queryCloudRule(String planId, String userId) throws Exception {

        // A blank planId falls back to the user's own plan, and the rules are looked up by that
        // plan's service name.
        CloudQueryPlan plan = StringUtils.isBlank(planId) ?
                cloudQueryPlanService.getByUserId(userId) :
                cloudQueryPlanService.getById(planId);
        return cloudQuerySJService.queryRule(plan.getServiceName());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String addCloudQuery(CloudAnalaysParamDTO param, String userId) throws Exception {
        // Delegates with no planId and no xmInfo, so the user's own plan is used.
        return addCloudQuery(param, userId, null, null);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String addCloudQuery(CloudAnalaysParamDTO param, String userId, String planId, JSONObject xmInfo) throws Exception {
        Assert.isTrue(ObjectUtils.isNotEmpty(param.getWkts()), "wkts不能为空！");
        // param is serialized here, before any decryption, so the stored task keeps the WKTs
        // exactly as the caller sent them.
        CloudQueryTask task = CloudQueryTask.builder().
                id(UUID.randomUUID().toString()).
                userId(userId).
                createTime(new Date()).
                status(0).
                param(JSON.toJSONString(param)).
                name(param.getName()).
                tag(param.getTag()).
                build();
        // Decryption replaces the WKTs in param, so the centroid, the area and both dispatches all
        // work on decrypted coordinates.
        if (param.isEncrypt()) {
            //加密状态需要解密
            wktEncypt(param);
        }
        CentroidInfo info = taskGeoCentroidTools.getInfo(param.getWkts());
        task.setLat(info.getLat());
        task.setLon(info.getLon());
        task.setAddress(info.getXzqmc());
        task.setArea(info.getArea());
        // An explicit planId wins; otherwise the user's plan is used, and it feeds both the limit
        // check and the provincial dispatch.
        CloudQueryPlan plan = StringUtils.isNotBlank(planId)?
                cloudQueryPlanService.getById(planId) :
                cloudQueryPlanService.getByUserId(userId);
        //校验云分析使用情况
        checkUse(plan, userId, info.getArea());
        // checkUse may already have written the user's incremented query count. Because the method
        // is transactional with rollbackFor Exception, writes made through this transaction are
        // undone if a dispatch below throws.
        if (ObjectUtils.isNotEmpty(param.getCountry())) {
            cloudQueryGJService.sendCloudQuery(userId, task.getId(), param, info);
        }
        if (ObjectUtils.isNotEmpty(param.getProvince())) {
            cloudQuerySJService.sendCloudQuery(plan, task.getId(), param, task.getAddress(), xmInfo);
        }
        // The task row is saved only after both dispatches succeed, so a failed dispatch leaves no
        // task.
        cloudQueryTaskService.saveInfo(task);
        return task.getId();
    }

    @Override
    public IPage<CloudQueryTask> queryTaskPage(String userId, Integer page, Integer size, String tag) {
        return cloudQueryTaskService.queryPage(userId, page, size, tag);
    }

    @Override
    public CloudQueryTask queryTaskInfo(String taskId) {
        return cloudQueryTaskService.queryInfoById(taskId);
    }


    @Override
    public JSONObject queryRuleResult(String rid) {
        return cloudQuerySJService.queryRuleResult(rid);
    }

    @Override
    public JSONArray queryAnalysResult(String rid, String serviceIds) {
        // Blank serviceIds asks for every result and bypasses the cache.
        if (StringUtils.isBlank(serviceIds) ) {
            //查询全部,不缓存
            return cloudQuerySJService.queryAnalysResult(rid, serviceIds);
        }
        String[] split = serviceIds.split(",");
        // With several ids, the results are fetched once and each is cached under its own key, so
        // later single-id calls can hit the cache.
        if (split.length > 1) {
            //查询多值,按单个服务缓存结果
            JSONArray jsonArray = cloudQuerySJService.queryAnalysResult(rid, serviceIds);
            cacheRes(jsonArray, rid);
            return jsonArray;
        }
       // 单值,设置缓存
        BoundValueOperations boundValueOps = redisTemplate.boundValueOps("cloudQueryRes:" + rid + "-" +serviceIds);
        Object res = boundValueOps.get();
        if (res == null) {
            JSONArray array = cloudQuerySJService.queryAnalysResult(rid, serviceIds);
            cacheRes(array,  rid);
            return array;
        }
        // A cache hit holds one result object, so it is wrapped in an array to match the shape of
        // an uncached call.
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(res);
        return jsonArray;

    }

    @Override
    public JSONObject queryAnalysResultCountry(String rid, String group) {
        return cloudQueryGJService.queryAnalysResult(rid, group);
    }

    /**
     * Both deletes run in one transaction, so a failure while removing records also keeps the task
     * row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTaskById(String id) {
        //删除任务主表
        cloudQueryTaskService.removeById(id);
        //删除任务云分析记录表
        cloudQueryRecordNewService.remove(Wrappers.lambdaQuery(CloudQueryRecordNew.class)
                .eq(CloudQueryRecordNew::getTaskId, id));
    }

    @Override
    public Map<String, Object> queryTaskInfoWithConfig(String taskId, String planId) throws Exception {
        CloudQueryTask cloudQueryTask = cloudQueryTaskService.queryInfoById(taskId);
        Map<String, Object> data = new HashMap<>();
        data.put("result", cloudQueryTask);
        // The config is looked up by planId on its own, not from the task.
        data.put("config", queryCloudConfig(planId));
        return data;
    }

    @Override
    public List<JSONObject> queryAnalysStatus(String rid) {
        // Each status entry is cut down to serviceId and status, then kept only if its serviceId
        // appears in the record's cid.
        CloudQueryRecordNew one = cloudQueryRecordNewService.getOne(Wrappers.lambdaQuery
                (CloudQueryRecordNew.class).eq(CloudQueryRecordNew::getRid, rid));
        JSONArray objects = cloudQuerySJService.queryAnalysStatus(rid);
        List<JSONObject> javaList = objects.toJavaList(JSONObject.class);

        // Here cid is read as a comma-separated list of service ids.
        List<String> cids = Arrays.asList(one.getCid().split(","));

        javaList = javaList.stream().
                map(m -> {
                    Integer status = m.getInteger("status");
                    String serviceId = m.getString("serviceId");
                    m = new JSONObject();
                    m.put("serviceId", serviceId);
                    m.put("status", status);
                    return m;
                })
                .filter(f -> {
                    String serviceId = f.getString("serviceId");
                    return cids.contains(serviceId);
                })
        .collect(Collectors.toList());
        return javaList;
    }

    @Override
    public void exportReport(HttpServletResponse response, String taskId) {
        // getSjTask returns the task's type 2 record, and that record's rid identifies the report
        // to export.
        CloudQueryRecordNew record = cloudQueryRecordNewService.getSjTask(taskId);
        String rid = record.getRid();
        cloudQuerySJService.exportReport(response, rid);
    }

    @Override
    public JSONObject findReport(String planId, String userId)throws Exception {
        // An explicit planId wins, otherwise the user's plan is used; the report is found by the
        // plan's dtspId.
        CloudQueryPlan plan = StringUtils.isNotBlank(planId)?
                cloudQueryPlanService.getById(planId) :
                cloudQueryPlanService.getByUserId(userId);
        return cloudQuerySJService.findReport(plan.getDtspId());
    }

    @Override
    public JSONObject findTaskParam(String rid) {
        return cloudQuerySJService.findTaskParam(rid);
    }

    @Override
    public List findRuleRes(String taskId, String planId, String limitType, Boolean result, Integer verify) {
        // Unlike the other plan lookups, planId is used directly here with no fallback to the
        // user's plan.
        CloudQueryRecordNew sjTask = cloudQueryRecordNewService.getSjTask(taskId);
        CloudQueryPlan plan = cloudQueryPlanService.getById(planId);
        return cloudQuerySJService.findRuleResult(plan.getServiceName(), sjTask.getRid(), limitType,result, verify);
    }


    /**
     * Limits apply only to plans in the TY group; all other plans pass unchecked.
     */
    private void checkUse(CloudQueryPlan plan, String userId, Double area) {
        if (CloudQueryGroup.TY.type.equals(plan.getGroup())) {

            // The count limit is enforced only when the user has a plan-user row for this plan;
            // without one, nothing is checked or counted.
            if (plan.getLimitTimes() != null) {
                //计划开启查询次数限制
                LambdaQueryWrapper<CloudQueryPlanUser> wrapper = Wrappers.lambdaQuery(CloudQueryPlanUser.class);
                wrapper.eq(CloudQueryPlanUser::getUserId, userId).
                        eq(CloudQueryPlanUser::getPlanId, plan.getId());
                CloudQueryPlanUser planUser = cloudQueryPlanUserService.getOne(wrapper);
                if (planUser != null) {
                    // Each accepted query stores the incremented count. With a limit of 5, a
                    // stored count of 4 becomes 5 and passes, while 5 would become 6 and throw
                    // without saving.
                    Integer index = planUser.getQueryTime() + 1;
                    if (plan.getLimitTimes() != null && index > plan.getLimitTimes()) {
                        throw new RuntimeException("当前累计查询次数已达上限【" + plan.getLimitTimes() + "】！");
                    }else {
                        planUser.setQueryTime(index);
                        cloudQueryPlanUserService.updateById(planUser);
                    }

                }
            }

            // A null or zero area limit means no limit. The area checked is computed from the
            // decrypted WKTs and is reported in square meters.
            if (plan.getLimitAreas() != null &&
                    plan.getLimitAreas() != 0 &&
                    plan.getLimitAreas() < area) {

                throw new RuntimeException("当前分析面积为【" + BigDecimal.valueOf(area).toString()
                        + "】平方米，已超过单次分析上限【" + plan.getLimitAreas() +"】平方米！");
            }
        }

    }

    /**
     * Only results whose status is not 0 are cached, so results still at status 0 are fetched
     * again on the next call.
     */
    private void cacheRes(JSONArray jsonArray, String rid) {
        for (Object o : jsonArray) {
            JSONObject jsonObject = (JSONObject) o;
            Integer status = jsonObject.getInteger("status");
            if (status != 0) {
                //缓存五分钟
                String serviceId = jsonObject.getString("serviceId");
                // setIfAbsent leaves an existing entry and its expiry untouched; a new entry
                // expires after five minutes.
                redisTemplate.boundValueOps("cloudQueryRes:" + rid + "-" + serviceId).
                        setIfAbsent(jsonObject, 5, TimeUnit.MINUTES);

            }
        }

    }

    /**
     * If blocks exist, each block's wkt is decrypted in place and wkts is rebuilt from the blocks;
     * otherwise wkts is decrypted directly. A WKT that fails to decrypt aborts the call with an
     * exception, so the new list always matches the input.
     */
    private void wktEncypt(CloudAnalaysParamDTO param) {
        if (CollectionUtil.isNotEmpty(param.getBlocks())) {
            List<String> wkts = new ArrayList<>();
            param.getBlocks().forEach(f -> {
                try {
                    String wkt = bizEncryptRecordsService.wktEncrypt(f.getWkt(), EncryptType.Decrypt);
                    f.setWkt(wkt);
                    wkts.add(wkt);
                } catch (Exception e) {
                    throw new RuntimeException("wkt解密失败！", e);
                }
            });
            param.setWkts(wkts);
        }else {
            List<String> wkts = new ArrayList<>();
            param.getWkts().forEach(p -> {
                try {
                    wkts.add(bizEncryptRecordsService.wktEncrypt(p, EncryptType.Decrypt));
                } catch (Exception e) {
                    throw new RuntimeException("wkt解密失败！", e);
                }
            });
            param.setWkts(wkts);
        }
    }
}
