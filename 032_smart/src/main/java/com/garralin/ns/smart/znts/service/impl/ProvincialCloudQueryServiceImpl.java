/*
 * Links the current user's cloud query items to a remote analysis service (dtspService) and keeps
 * local task records in step with it. The two send methods build a serviceList from the user's
 * items, start a remote task, and save a record with status 0 whose cloudId and requestId both
 * hold the returned task id. The read methods later poll the remote side by that id and promote
 * the record to status 1 with stored results once every service reports done. The configuration
 * methods either read a plan's remote service groups, dropping hidden services, or sync those
 * groups into the local item table. statisticsByServiceName caches chart settings per service name
 * in a Redis hash for ten minutes and turns analysis rows into grouped trees.
 */
package com.garralin.ns.smart.znts.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.service.IDTSPService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;
import com.garralin.ns.smart.znts.enums.BizEnum;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.smart.znts.entity.CloudQueryRecord;
import com.garralin.ns.smart.znts.service.CloudQueryItemSjService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanUserService;
import com.garralin.ns.smart.znts.service.CloudQueryRecordService;
import com.garralin.ns.smart.znts.service.ICloudQueryConfigService;
import com.garralin.ns.smart.znts.service.ProvincialCloudQueryService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;
import com.garralin.ns.sys.exception.Code200Exception;
import com.garralin.ns.sys.service.ITokenService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 省级调用云查询服务类
 */
@Service
public class ProvincialCloudQueryServiceImpl implements ProvincialCloudQueryService {

    private static final Logger log = LoggerFactory.getLogger(ProvincialCloudQueryServiceImpl.class);

    @Resource
    private ITokenService tokenService;

    /**
     * Used only for the "dtspChart" hash that statisticsByServiceName reads and fills.
     */
    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    @Resource
    private CloudQueryItemSjService cloudQueryItemSjService;

    @Resource
    private CloudQueryHttpUtil cloudQueryHttpUtil;

    @Resource
    private CloudQueryRecordService cloudQueryRecordService;

    @Resource
    private CloudQueryPlanUserService cloudQueryPlanUserService;

    @Resource
    private CloudQueryPlanService cloudQueryPlanService;

    @Resource
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    /**
     * Every remote call goes through this service: task start and reset, results, images, status,
     * rules and plan configuration.
     */
    @Resource
    private IDTSPService dtspService;

    /**
     * Used only by dataManages, to turn an analysis result into the three-level land statistics
     * tree.
     */
    @Resource
    private IYZFXService yzfxService;

    @Resource
    private ICloudQueryConfigService cloudQueryConfigService;

    @Value("${cloud.query.defaultUserid:''}")
    private String defaultUserid;


    /**
     * Starts a remote analysis for the current user and returns its task id. The params map is
     * wrapped as JSON, given a serviceList, sent, and the same enriched JSON is stored as the
     * record's param. A missing or blank task id throws before anything is saved, and rollbackFor
     * covers checked exceptions from the save.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String sendCloudQuery(Map<String, Object> params) throws Exception {
        // Spring's Assert throws IllegalArgumentException for a null or empty map, so no remote
        // call happens without parameters.
        Assert.notEmpty(params, "参数不能为空");
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        JSONObject jsonObject = new JSONObject(params);
        String group = jsonObject.getString("group");
        // Only the first block's WKT narrows the item selection; with a missing or empty Blocks
        // array wkt stays null.
        JSONArray blocks = jsonObject.getJSONArray("Blocks");
        String wkt = null;
        if (!CollectionUtils.isEmpty(blocks)) {
            wkt = blocks.getJSONObject(0).getString("WKT");
        }
        // Items are chosen by user, geometry and the request's group, with an empty string as the
        // fourth argument.
        List<CloudQueryItemSj> cloudQueryItems = cloudQueryItemSjService.getUserCloudQueryItems(userId, wkt, group, "");
        List<Map<String, String>> serviceList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(cloudQueryItems)) {
            // Items can share a service id, so ids are made distinct before wrapping: items with
            // ids a, a, b give [{serviceId:a},{serviceId:b}]. With no items an empty serviceList
            // is still put into the request.
            List<Map<String, String>> services = cloudQueryItems.stream()
                    .map(CloudQueryItemSj::getServiceid)
                    .distinct()
                    .map(serviceId -> MapUtil.<String, String>builder("serviceId", serviceId).build())
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(services)) {
                serviceList.addAll(services);
            }
        }
        jsonObject.put("serviceList", serviceList);
        // 调用接口，获取uniqueTaskId
        String serviceName = cloudQueryConfigService.getProvincialServiceName();
        JSONObject responseObj = dtspService.analysisExtention(jsonObject, serviceName);
        // The key is read exactly as "UniqueTaskID"; a blank value is treated as a failed start.
        String uniqueTaskId = responseObj.getString("UniqueTaskID");
        if (StringUtils.isBlank(uniqueTaskId)) {
            throw new RuntimeException("调用云查询服务失败！");
        }
        // cloudId and requestId both get the task id, so selectSJCloudQueryByRequestId and the
        // cloudId-based updates find this record. Status 0 marks it as unfinished for the polling
        // methods.
        CloudQueryRecord cloudQueryRecord = CloudQueryRecord.builder()
                .cloudId(uniqueTaskId)
                .requestId(uniqueTaskId)
                .userId(userId)
                .param(jsonObject.toJSONString())
                .status(0)
                .updateTime(new Date())
                .type(BizEnum.SJ.value)
                .build();
        cloudQueryRecordService.saveRecord(cloudQueryRecord);
        return uniqueTaskId;
    }

    /**
     * Returns all of the user's items, with no geometry or group filter, grouped by grouptype.
     * Sorting by order before grouping into a LinkedHashMap makes groups appear in order of their
     * lowest-order item and keeps items sorted inside each group. For example, orders A:1, B:2,
     * A:3 give A:[1,3] then B:[2]. A null order or grouptype makes the comparator or groupingBy
     * throw a NullPointerException.
     */
    @Override
    public LinkedHashMap<String, List<CloudQueryItemSj>> getCloudQueryMeta() throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        List<CloudQueryItemSj> cloudQueryItems = cloudQueryItemSjService.getUserCloudQueryItems(userId, null, null, null);
        if (CollectionUtils.isEmpty(cloudQueryItems)) {
            throw new RuntimeException("云查询项不存在！");
        }
        cloudQueryItems = cloudQueryItems.stream()
                .sorted(Comparator.comparing(CloudQueryItemSj::getOrder)).collect(Collectors.toList());
        // 同一级类服务 分为一组
        LinkedHashMap<String, List<CloudQueryItemSj>> tableNameMap = cloudQueryItems.stream()
                .collect(Collectors.groupingBy(CloudQueryItemSj::getGrouptype,
                        LinkedHashMap::new, Collectors.toList()));
        return tableNameMap;
    }

    /**
     * Returns the Results array of the rule query for the configured service name, or null when
     * the response lacks that key.
     */
    @Override
    public JSONArray getCloudRuleMeta() throws Exception {
        String serviceName = cloudQueryConfigService.getProvincialServiceName();
        JSONObject responseObj = dtspService.queryRules(serviceName);
        return responseObj.getJSONArray("Results");
    }

    /**
     * Uses the current user and a null plan id, so the three-argument overload falls back to the
     * user's plan.
     */
    @Override
    public List<Map<String, Object>> getCloudQueryConfig() throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        return getCloudQueryConfig(null, userId);
    }

    /**
     * Same as the no-argument form, but a non-blank planId selects that plan instead of the
     * user's.
     */
    @Override
    public List<Map<String, Object>> getCloudQueryConfig(String planId) throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        return getCloudQueryConfig(planId, userId);
    }

    /**
     * Picks the plan by user when planId is blank, else by id, then reads the plan's remote
     * service groups. Plan items of type 2 list hidden service ids. With nothing hidden, every
     * group is returned whole, with its services sorted by serviceAlias. When something is hidden,
     * each group keeps only services and groupType, services stay in remote order, and groups left
     * empty are dropped.
     */
    @Override
    public List<Map<String, Object>> getCloudQueryConfig(String planId, String userId) throws Exception {
        CloudQueryPlan plan = StringUtils.isBlank(planId)? cloudQueryPlanService.getByUserId(userId)
                : cloudQueryPlanService.getById(planId);
        if (plan == null) {
            throw new RuntimeException("没有对应方案！！");
        }
        // The plan id is filled from the resolved plan so that the hidden-item lookup below uses
        // the user's plan too.
        if (StringUtils.isBlank(planId)) {
            planId = plan.getId();
        }
        JSONObject responseObj = dtspService.findByName(plan.getServiceName());
        JSONArray config = responseObj.getJSONArray("Results");
        // An empty or missing Results array is an error here, whereas getCloudRuleMeta returns it
        // as is.
        if (CollectionUtils.isEmpty(config)) {
            throw new RuntimeException("调用查询省级云查询配置服务失败！");
        }
        List<CloudQueryPlanItem> cloudQueryPlanItems = cloudQueryPlanItemService.queryByPlanIdAndType(planId, 2);
        if (CollectionUtils.isEmpty(cloudQueryPlanItems)) {
            // 无隐藏，服务按服务别名排序
            return (List) config.stream().map(item -> {
                        JSONObject object = (JSONObject) item;
                        List<Object> collect = object.getJSONArray("services")
                                .stream()
                                .sorted(Comparator.comparing(a -> ((JSONObject) a).getString("serviceAlias")))
                                .collect(Collectors.toList());
                        object.put("services", collect);
                        // Copying the group's top-level entries into a HashMap gives plain map
                        // elements that include the sorted services list.
                        return new HashMap<>(object);
                    })
                    .collect(Collectors.toList());
        }
        // Hidden ids are matched exactly and case-sensitively against each service's serviceId via
        // List.contains.
        List<String> hideServiceIds = cloudQueryPlanItems.stream().map(CloudQueryPlanItem::getItemId)
                .collect(Collectors.toList());
        return config.stream()
                .map(result -> {
                    JSONObject resultObject = (JSONObject) result;
                    JSONArray services = resultObject.getJSONArray("services");
                    if (CollectionUtils.isEmpty(services)) {
                        return null;
                    }
                    List<Object> serviceResults = services.stream()
                            // 过滤隐藏服务
                            .filter(service -> !hideServiceIds.contains(((JSONObject) service).getString("serviceId")))
                            .collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(serviceResults)) {
                        return null;
                    }
                    // Only services and groupType survive here; any other group fields are left
                    // out of the result.
                    return MapUtil.<String, Object>builder("services", serviceResults)
                            .put("groupType", resultObject.getString("groupType"))
                            .build();
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Fetches one service's results for a task and returns them unchanged. A missing or empty
     * Results array is returned as is, possibly null, and the record is left untouched. When every
     * entry has status exactly 1, the record with that cloudId becomes status 1 and stores this
     * array as text. One entry with status 0 or no status leaves the record as it was.
     */
    @Override
    public JSONArray getCloudQueryInfo(String id, String serviceId) {
        JSONObject queryResults = dtspService.findResulByServiceId(id, serviceId);
        JSONArray results = queryResults.getJSONArray("Results");
        if (CollectionUtils.isEmpty(results)) {
            return results;
        }
        // 如果所有状态为1，说明查询完成，更新本地状态
        boolean isAllSuccess = results.stream().noneMatch(item -> {
            JSONObject object = (JSONObject) item;
            Integer status = object.getInteger("status");
            return status == null || status != 1;
        });
        if (isAllSuccess) {
            // The stored text is a JSON array, so getResultDetail, which only reuses a stored JSON
            // object, fetches such a record from the remote side again.
            cloudQueryRecordService.updateRecordResultByCloudId(id, 1, results.toJSONString());
        }
        return results;
    }

    /**
     * Builds one entry per record sharing the request id, keyed by the record's tag. Finished
     * records with a stored result object are served from it. The others are fetched remotely together
     * with their images. No records throws. Any exception inside the loop is printed and the
     * method returns null.
     */
    @Override
    public JSONObject getResultDetail(String requestId) {
        // Several records can share a request id; each adds one entry under its tag, and a later
        // record with the same tag overwrites an earlier one.
        List<CloudQueryRecord> cloudQueryRecords = cloudQueryRecordService.selectSJCloudQueryByRequestId(requestId);
        if (CollectionUtils.isEmpty(cloudQueryRecords)) {
            throw new RuntimeException("云查询记录不存在！");
        }
        JSONObject jsonObjectResult = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            for (CloudQueryRecord cloudQuery : cloudQueryRecords) {
                // A stored result is used only when it parses to a JSON object keyed by service
                // name, which is the shape written below from Items.
                Object storedResult = StringUtils.isNotEmpty(cloudQuery.getResult()) ? JSON.parse(cloudQuery.getResult()) : null;
                if (Objects.equals(cloudQuery.getStatus(), 1) && storedResult instanceof JSONObject){
                    JSONObject jsonObjectResult1 = (JSONObject) storedResult;
                    jsonObject.put(cloudQuery.getTag(), jsonObjectResult1);
                } else {
                    // A null serviceId asks for every service of the task, for both results and
                    // images.
                    JSONObject queryResults = dtspService.findResulByServiceId(cloudQuery.getCloudId(), null);
                    JSONArray results = queryResults.getJSONArray("Results");
                    JSONObject imageResponseObj = dtspService.findImageByServiceId(cloudQuery.getCloudId(), null);
                    JSONArray imageResults = imageResponseObj.getJSONArray("Results");
                    JSONObject Items = new JSONObject();
                    for (int i = 0; i < results.size(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        JSONObject dtspResult = result.getJSONObject("result");
                        // setImage attaches the matching image before the result is keyed by
                        // serviceName; two results with one serviceName leave only the later one.
                        setImage(dtspResult, imageResults);
                        Items.put(result.getString( "serviceName"), dtspResult);
                    }
                    //如果所有状态为1，说明查询完成，更新本地状态
                    if(cloudQuery.getStatus() == null || cloudQuery.getStatus() == 0) {
                        // noneMatch is true on an empty stream, so an empty Results array marks
                        // the record done and stores "{}".
                        boolean isAllSuccess = results.stream().noneMatch(item -> {
                            JSONObject object = (JSONObject) item;
                            Integer status = object.getInteger("status");
                            return status == null || status != 1;
                        });
                        if (isAllSuccess) {
                            cloudQuery.setStatus(1);
                            // Items.toString() writes a JSON object keyed by service name, so the
                            // next call parses it and takes the stored branch without remote
                            // calls.
                            cloudQuery.setResult(Items.toString());
                            cloudQueryRecordService.saveOrUpdate(cloudQuery);
                        }
                    }
                    jsonObject.put(cloudQuery.getTag(), Items);
                }
            }
            return jsonObject;
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    return  null;
    }

    /**
     * Gives a result the image of the first image entry with an equal serviceId; Objects.equals
     * lets two null ids match. The loop stops at that first match even when its image is null, so
     * a later entry for the same service is never used. A null image list leaves the result
     * unchanged.
     */
    private void setImage(JSONObject dtspResult, JSONArray imageResults) {
        if ( imageResults == null){
            return;
        }
        String serviceId = dtspResult.getString("serviceId");
        for (int j = 0; j < imageResults.size(); j++) {
            JSONObject imageResult = imageResults.getJSONObject(j);
            if (Objects.equals(serviceId, imageResult.getString("serviceId"))){
                if ( imageResult.getString("image")!= null){
                    // The image text is parsed into a JSON object before it is stored under
                    // imgString, so callers get structured data rather than a string.
                    dtspResult.put("imgString",JSON.parseObject(imageResult.getString("image")));
                }
                return;
            }
        }
    }



    /**
     * Reads the rule result for a task id together with the configured provincial dtsp id; no
     * local record is read or written.
     */
    @Override
    public JSONObject getRuleResultDetail(String ruleId) {
        return dtspService.findRuleResultByTaskId(ruleId, cloudQueryConfigService.getProvincialDtspId());
    }

    /**
     * Syncs the local items of the plan's dtsp id with the plan's remote service list. Each remote
     * service is matched to a local item by groupType, serviceId and serviceName, ignoring case.
     * Matches are updated, unmatched services become new items, and local items left unmatched
     * after all groups are deleted before the batch save. A missing or empty Results array returns
     * before anything is deleted, so local items stay as they were. An unknown planId makes
     * getServiceName throw a NullPointerException.
     */
    @Override
    public void updateCloudQueryConfig(String planId) {
        CloudQueryPlan plan = cloudQueryPlanService.getById(planId);
        JSONObject responseObj = dtspService.findByName(plan.getServiceName());
        JSONArray results = responseObj.getJSONArray("Results");
        if (CollectionUtils.isEmpty(results)) {
            return;
        }
        // 获取所有已有配置
        List<CloudQueryItemSj> allCloudQueryItemSj = cloudQueryItemSjService.queryByDtsp(plan.getDtspId());
        List<CloudQueryItemSj> cloudQueryItems = new ArrayList<>();
        for (Object result : results) {
            JSONObject resultObject = (JSONObject) result;
            JSONArray services = resultObject.getJSONArray("services");
            if (CollectionUtils.isEmpty(services)) {
                continue;
            }
            List<CloudQueryItemSj> byServices = services.stream().map(service -> {
                JSONObject serviceObject = (JSONObject) service;
                // groupType is read from each service object, not from its group. A local item
                // with a null grouptype, serviceid or servicename throws on equalsIgnoreCase,
                // while a null remote value simply fails to match.
                CloudQueryItemSj cloudQueryItemSj = allCloudQueryItemSj.stream()
                        .filter(s -> s.getGrouptype().equalsIgnoreCase(serviceObject.getString("groupType"))
                                && s.getServiceid().equalsIgnoreCase(serviceObject.getString("serviceId"))
                                && s.getServicename().equalsIgnoreCase(serviceObject.getString("serviceName")))
                        .findFirst()
                        .orElse(null);
                if (cloudQueryItemSj == null) {
                    // A new item takes its id from the remote "id", so saveOrUpdateBatch may
                    // update an existing row with that id rather than insert one.
                    cloudQueryItemSj = CloudQueryItemSj.builder()
                            .id(serviceObject.getString("id"))
                            .dtspid(serviceObject.getString("dtspId"))
                            .serviceid(serviceObject.getString("serviceId"))
                            .enable(serviceObject.getInteger("enable"))
                            .servicealias(serviceObject.getString( "serviceAlias"))
                            .servicename(serviceObject.getString( "serviceName"))
                            .grouptype(serviceObject.getString("groupType"))
                            .layers(serviceObject.getJSONArray("layers") != null ? serviceObject.getJSONArray("layers").toJSONString() : null)
                            .chartdata(serviceObject.getString( "chartData"))
                            .chartlayout(serviceObject.getString( "chartLayout"))
                            .charttype(serviceObject.getString( "chartType"))
                            .serviceinfo(serviceObject.getJSONObject("serviceInfo") != null ? serviceObject.getJSONObject("serviceInfo").toJSONString() : null)
                            .versions(serviceObject.containsKey("versions")? (serviceObject.getJSONArray("versions")!= null) ? serviceObject.getJSONArray("versions").toJSONString() : null : null)
                            .extention(serviceObject.getString( "extention"))
                            .order(serviceObject.getInteger("order"))
                            .defaultyear(serviceObject.getInteger("defaultYear"))
                            .build();
                } else {
                    // Removing the match keeps it out of the delete list and stops a second remote
                    // service from matching the same item; that second service then becomes a new
                    // item.
                    allCloudQueryItemSj.remove(cloudQueryItemSj);
                    cloudQueryItemSj.setDtspid(serviceObject.getString("dtspId"));
                    cloudQueryItemSj.setEnable(serviceObject.getInteger("enable"));
                    cloudQueryItemSj.setServicealias(serviceObject.getString( "serviceAlias"));
                    cloudQueryItemSj.setLayers(serviceObject.getJSONArray("layers") != null ? serviceObject.getJSONArray("layers").toJSONString() : null);
                    cloudQueryItemSj.setChartdata(serviceObject.getString( "chartData"));
                    cloudQueryItemSj.setChartlayout(serviceObject.getString( "chartLayout"));
                    cloudQueryItemSj.setChartdata(serviceObject.getString("chartData"));
                    cloudQueryItemSj.setCharttype(serviceObject.getString("chartType"));
                    cloudQueryItemSj.setServiceinfo(serviceObject.getJSONObject("serviceInfo") != null ? serviceObject.getJSONObject("serviceInfo").toJSONString() : null);
                    cloudQueryItemSj.setVersions(serviceObject.containsKey("versions")? (serviceObject.getJSONArray("versions")!= null) ? serviceObject.getJSONArray("versions").toJSONString() : null : null);
                    cloudQueryItemSj.setExtention(serviceObject.getString( "extention"));
                    cloudQueryItemSj.setDefaultyear(serviceObject.getInteger("defaultYear"));
                    cloudQueryItemSj.setInfo(serviceObject.getString( "info"));
                }
                return cloudQueryItemSj;
            }).collect(Collectors.toList());
            cloudQueryItems.addAll(byServices);
        }
        // Deletion runs before the save, and it only receives items no remote service matched in
        // this run.
        cloudQueryItemSjService.removeByIds(allCloudQueryItemSj);
        cloudQueryItemSjService.saveOrUpdateBatch(cloudQueryItems);
    }

    /**
     * Resets one service of a task under the configured provincial service name and returns the
     * remote response as is.
     */
    @Override
    public JSONObject resetCloudQuery(String id, String serviceId) {
        String serviceName = cloudQueryConfigService.getProvincialServiceName();
        return dtspService.resetAnalysisExtention(serviceName, id, serviceId);
    }

    /**
     * Keeps only images whose imageStatus is exactly 1; a missing or empty Results array is
     * returned as is, possibly null.
     */
    @Override
    public JSONArray getProvincialImages(String id, String serviceId) {
        JSONObject responseObj = dtspService.findImageByServiceId(id, serviceId);
        JSONArray images = responseObj.getJSONArray("Results");
        if (CollectionUtils.isEmpty(images)) {
            return images;
        }
        List<Object> result = images.stream()
                .filter(item -> {
                    JSONObject image = (JSONObject) item;
                    Integer imageStatus = image.getInteger("imageStatus");
                    return imageStatus != null && imageStatus == 1;
                })
                .collect(Collectors.toList());
        return new JSONArray(result);
    }

    /**
     * Finds the chart settings for serviceName and builds a table from analysisResult. When the
     * "dtspChart" key exists, only that hash field is read and serviceId is never used. A name
     * missing from a live cache is therefore reported as not found, not fetched. Otherwise the
     * remote configuration is fetched, every service's chartData is cached under its serviceInfo
     * name, and the key expires ten minutes later. A StatTableConfig tableType of DLFX or SDDLFX
     * uses the remote land statistics; any other type uses local grouping.
     */
    @Override
    public Map<String, Object> statisticsByServiceName(String serviceName, String serviceId, String analysisResult) {
        JSONObject chartData = null;
        String cacheChartKey = "dtspChart";
        String httpServiceId = serviceId;
        // 查询缓存
        if (Boolean.TRUE.equals(redisTemplate.hasKey(cacheChartKey))) {
            chartData = (JSONObject) redisTemplate.boundHashOps(cacheChartKey).get(serviceName);
        } else {
            if (StringUtils.isBlank(httpServiceId)) {
                // A blank serviceId falls back to the configured provincial service id; the chosen
                // id also appears in both error messages.
                httpServiceId = cloudQueryConfigService.getProvincialServiceId();
            }
            JSONObject responseResults = dtspService.findResultById(httpServiceId);
            String errorQueryEmpty = "根据" + httpServiceId + "获取省级云查询配置为空！";
            if (MapUtil.isEmpty(responseResults)) {
                throw new Code200Exception(errorQueryEmpty);
            }
            JSONArray responseServices = responseResults.getJSONArray("services");
            if (CollectionUtils.isEmpty(responseServices)) {
                throw new Code200Exception(errorQueryEmpty);
            }
            Map<String, Object> result = new HashMap<>();
            for (Object service : responseServices) {
                JSONObject serviceObject = (JSONObject) service;
                JSONObject serviceInfo = serviceObject.getJSONObject("serviceInfo");
                // Every service needs a serviceInfo with a name, or this loop throws a
                // NullPointerException. Services with the same name leave the later chartData in
                // the cache.
                String name = serviceInfo.getString("name");
                JSONObject data = serviceObject.getJSONObject("chartData");
                result.put(name, data);
                if (name.equals(serviceName)) {
                    chartData = data;
                    log.info(serviceName + " chartData:" + JSON.toJSONString(chartData));
                }
            }
            // 更新缓存
            BoundHashOperations<String, String, Object> boundHashOperations = redisTemplate.boundHashOps(cacheChartKey);
            boundHashOperations.putAll(result);
            // The whole hash shares one expiry, set at fill time, so all names are refreshed
            // together once the key is gone.
            boundHashOperations.expire(10, TimeUnit.MINUTES);
        }
        //参数1
        String tableConfigResult = "{\"tableConfig\":{\"tableType\":\"Common\",\"tableColumn\":[{\"type\":\"index\",\"label\":\"序号\",\"align\":\"center\",\"width\":\"60\"},{\"prop\":\"DLMC\",\"label\":\"地类名称\",\"align\":\"center\"},{\"prop\":\"QSXZ\",\"label\":\"权属性质\",\"align\":\"center\"},{\"prop\":\"QSDWMC\",\"label\":\"权属单位名称\",\"align\":\"center\"},{\"prop\":\"YZMJ\",\"label\":\"压占面积\",\"align\":\"right\",\"headerAlign\":\"center\"},{\"prop\":\"YZKCMJ\",\"label\":\"压占扣除面积\",\"align\":\"right\",\"headerAlign\":\"center\"}],\"numberField\":[{\"name\":\"YZMJ\",\"format\":2},{\"name\":\"YZKCMJ\",\"format\":2}]},\"StatTableConfig\":{\"tableType\":\"SDDLFX\",\"tableColumn\":[],\"numberField\":[{\"name\":\"YZMJ\",\"format\":2}],\"mergeColumn\":[],\"groupByField\":[],\"statField\":[\"\"],\"amountType\":1}}";
        JSONObject tableConfigResultJson = JSON.parseObject(tableConfigResult);
        //参数2
        String statTestTable = "{\"tableConfig\":{\"tableType\":\"Common\",\"tableColumn\":[{\"type\":\"index\",\"label\":\"序号\",\"align\":\"center\",\"width\":\"60\"},{\"prop\":\"GZQLXDM\",\"label\":\"管制区类型代码\",\"align\":\"right\",\"headerAlign\":\"center\"},{\"prop\":\"YZMJ\",\"label\":\"面积（m²）\",\"align\":\"right\",\"headerAlign\":\"center\"}],\"numberField\":[{\"name\":\"YZMJ\",\"format\":2}]},\"StatTableConfig\":{\"tableType\":\"CommonStat\",\"tableColumn\":[{\"prop\":\"GZQLXDM\",\"label\":\"管制区类型代码\",\"align\":\"right\",\"headerAlign\":\"center\"},{\"prop\":\"YZMJ\",\"label\":\"面积（m²）\",\"align\":\"right\",\"headerAlign\":\"center\"}],\"numberField\":[{\"name\":\"YZMJ\",\"format\":2}],\"mergeColumn\":[\"GZQLXDM\"],\"groupByField\":[\"GZQLXDM\"],\"statField\":[\"YZMJ\"],\"amountType\":2}}";
        JSONObject statTestTableJson = JSON.parseObject(statTestTable);
        // Reached both when a live cache lacks this name and when the fetched list had no service
        // with it.
        if (chartData == null) {
            throw new Code200Exception("未找到" + serviceName + "配置：httpServiceId = " + httpServiceId);
        }
        if (chartData.getJSONObject("StatTableConfig") != null) {
            if (chartData.getJSONObject("StatTableConfig").getString("tableType") != null) {
                // Only these two table types take the land statistics path; a missing
                // StatTableConfig or tableType falls through to dataManage.
                if (chartData.getJSONObject("StatTableConfig").getString("tableType").equals("DLFX") || chartData.getJSONObject("StatTableConfig").getString("tableType").equals("SDDLFX")) {
                    return dataManages(serviceName, analysisResult);
                }
            }
        }
        return dataManage(analysisResult, chartData);

    }

    /**
     * 按统计表列配置分组汇总
     * @param analysisResult 结果集
     * @param chartData 参数
     * @return map
     */
    private Map dataManage(String analysisResult, JSONObject chartData) {
        // Parses analysisResult as a JSON array, where null input gives an empty list, and keeps
        // only the props listed in StatTableConfig.tableColumn. The last column is the summed
        // field, and the other columns are grouped from the second-to-last back to the first, each
        // pass regrouping the previous pass's groups. For columns [A,B,YZMJ], the B pass sums YZMJ
        // per B without children, then the A pass sums those per A and attaches the B groups as
        // children. chartData must hold StatTableConfig with a tableColumn array.
        HashMap<Object, Object> map = new HashMap<>();
        String statisFiled = "";
        JSONArray array = JSONObject.parseArray(analysisResult);
        List<JSONObject> dataList = array == null ? new ArrayList<>() : array.toJavaList(JSONObject.class);
        JSONObject statTableConfig = chartData.getJSONObject("StatTableConfig");
        JSONArray tableColumn = statTableConfig.getJSONArray("tableColumn");
        // With a single column, index is 0 and the grouping loop never runs, so rows come back
        // projected to that one field.
        int index = tableColumn.size() - 1;
        dataList = dataList.stream().map(m -> {
            JSONObject object = new JSONObject();
            for (int i1 = 0; i1 < tableColumn.size(); i1++) {
                JSONObject jsonObject1 = tableColumn.getJSONObject(i1);
                String prop1 = jsonObject1.getString("prop");
                Object o1 = m.get(prop1);
                object.put(prop1, o1);
            }
            return object;
        }).collect(Collectors.toList());
        if (tableColumn.size() > 0) {
            JSONObject jsonObject = tableColumn.getJSONObject(index);
            statisFiled = jsonObject.getString("prop");
            for (int i = index - 1; i >= 0; i--) {
                // flag is false only for the first pass, because the innermost groups have no
                // finer level to attach as children.
                Boolean flag = i != index - 1;
                JSONObject colum = tableColumn.getJSONObject(i);
                String prop = colum.getString("prop");
                // Each group copies its other fields from its first row, so a B value that appears
                // under two A values is counted under the A of its first row.
                dataList = manages(prop, statisFiled, dataList, flag);
            }
        } else {
            log.error("配置tableColumn不能为空");
        }
        // The key is written as "tableCulom", the same key dataManages uses.
        map.put("tableCulom", tableColumn);
        map.put("table", dataList);
        return map;
    
    }

    /**
     * 数据处理 按字段分组并累加统计字段
     *
     * @param prop         字段
     * @param statisFiled  统计字段
     * @param dataList     数据
     * @param flag         是否附加children
     * @return list
     */
    private List<JSONObject> manages(String prop, String statisFiled, List<JSONObject> dataList, Boolean flag) {
        // Rows are keyed by prop and their statisFiled values are added up. For example,
        // {B:p,YZMJ:1}, {B:p,YZMJ:4}, {B:q,YZMJ:2} give p with 5 and q with 2. The first row of a
        // key supplies the other fields of a copy, so input rows are not changed. A null key is a
        // key of its own and a missing value counts as 0. With flag set, each new group gets the
        // rows of dataList with its key as children. Output order is HashMap order.
        HashMap<String, JSONObject> map = new HashMap<>();
        for (JSONObject f : dataList) {
            String key = f.getString(prop);
            Double aDouble = f.getDouble(statisFiled);
            if (map.containsKey(key)) {
                JSONObject mapJson = map.get(key);
                String mapProp = mapJson.getString(prop);
                if (Objects.equals(key, mapProp)) {
                    Double mapJsonDouble = mapJson.getDouble(statisFiled);
                    mapJson.put(statisFiled, (mapJsonDouble == null ? 0.0 : mapJsonDouble) + (aDouble == null ? 0.0 : aDouble));
                }
            } else {
                JSONObject object = new JSONObject();
                BeanUtil.copyProperties(f, object);
                if (flag) {
                    // Children are collected from the whole input when a key first appears, so
                    // they include the row that started the group.
                    object.put("children", dataList.stream()
                            .filter(d -> Objects.equals(key, d.getString(prop)))
                            .collect(Collectors.toList()));
                }
                // label holds the field name the group was keyed by, such as "B" in the example
                // above, not the key's value.
                object.put("label", prop);
                map.put(key, object);
            }
        }
        List<JSONObject> collect = map.values().stream().collect(Collectors.toList());
        return collect;
    }

    /**
     * 地类统计数据处理
     * @param serviceName 服务名
     * @param analysisResult 结果集
     * @return map
     */
    private Map dataManages(String serviceName, String analysisResult) {
        // Returns a fixed four-column header and a three-level tree from the statistics service:
        // SDLStat rows with YJLStat children with EJLStat children. Null, empty or "[]" input
        // returns an empty table without a remote call. At each level, entries whose YZMJ is
        // exactly 0.0 are dropped, and the rest get children and a label, with the nested stat key
        // removed.
        HashMap<String, Object> result = new HashMap<>();
        String tableCulom = "[{\"prop\":\"SDLMC\",\"label\":\"地块大类\"},{\"prop\":\"YJLMC\",\"label\":\"一级类\"},{\"prop\":\"DLMC\",\"label\":\"二级类\"},{\"prop\":\"YZMJ\",\"label\":\"压占面积（m²）\"}]";
        result.put("tableCulom", JSON.parseArray(tableCulom));
        if (analysisResult == null || analysisResult.isEmpty() || analysisResult.equals("[]")) {
            result.put("table", new JSONArray());
            return result;
        }
        JSONObject responseObj = yzfxService.statByResult(serviceName, analysisResult);
        JSONObject object = responseObj.getJSONObject("Results");
        log.info("dataManages getProvincialLandStatistics:" + object.toJSONString());
        JSONArray results = object.getJSONArray("SDLStat");
        for (int i = 0; i < results.size(); i++) {
            JSONObject jsonObject = results.getJSONObject(i);
            // Every entry needs a YZMJ value, since comparing with 0.0 unboxes the Double and
            // throws on null.
            if (0.0 != jsonObject.getDouble("YZMJ")) {
                JSONArray manages = manages(jsonObject.getJSONArray("YJLStat"), "一级类", "YJL");
                jsonObject.put("children", manages);
                jsonObject.put("label", "DKDL");
                jsonObject.remove("YJLStat");
            } else {
                // Stepping i back after a removal makes the loop visit the element that shifted
                // into slot i. For example, [0, 5] removes the 0 and then still visits the 5.
                results.remove(i);
                i--;
            }
        }
        result.put("table", results);
        return result;
    }

    /**
     * 数据处理
     *
     * @param key   标签指定
     * @param label 标签
     * @param array 数据
     * @return array
     */
    private JSONArray manages(JSONArray array, String label, String key) {
        // Works in place on the given array and returns the same array. Entries with YZMJ exactly
        // 0.0 are removed, and the others are labelled with key and get their EJLStat entries,
        // pruned the same way, as children.
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            if (0.0 == jsonObject.getDouble("YZMJ")) {
                array.remove(i);
                i--;
            } else {
                if (jsonObject.getJSONArray("EJLStat") != null) {
                    // The recursion passes "DLMC", so bottom-level entries are labelled DLMC while
                    // middle-level ones get "YJL" from dataManages.
                    JSONArray manages = manages(jsonObject.getJSONArray("EJLStat"), "二级类", "DLMC");
                    jsonObject.put("children", manages);
                }
                jsonObject.put("label", key);
                jsonObject.remove("EJLStat");
            }
        }
        return array;
    }

    /**
     * 根据请求id(requestId,uniqueTaskId,cloudId），查询云查询状态，状态为1或2时记为1，否则记为-1
     * @param listRequestIds 请求id
     * @return map
     */
    @Override
    @Transactional
    public Map<String, Integer> getRecordStateByRequestIds(List<String> listRequestIds) throws Exception {
        // An empty list returns null rather than an empty map. The map is keyed by cloudId, and
        // only unfinished records, with status null or 0, are polled and get an entry. A finished
        // record leaves no key, and a task whose Results array is empty gets no key and no save.
        if (listRequestIds.isEmpty())
            return null;
        Map<String, Integer> map = new HashMap<>();
        for (String requestId : listRequestIds) {
            List<CloudQueryRecord> cloudQueries = cloudQueryRecordService.selectSJCloudQueryByRequestId(requestId);

            for (CloudQueryRecord unFinshed : cloudQueries) {
                if (unFinshed != null) {
                    // 只查询未完成的
                    if (unFinshed.getStatus() == null || unFinshed.getStatus() == 0) {
                        // 查询云查询状态
                        JSONObject result = dtspService.findStatusByTaskId(unFinshed.getCloudId());
                        // A null status response marks that task -1 and skips its record update.
                        if (result == null) {
                            map.put(unFinshed.getCloudId(), -1);
                            continue;
                        }
                        //更新云查询记录
                        JSONArray arr = result.getJSONArray("Results");
                        boolean earlierRunning = false;
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject job = arr.getJSONObject(i);
                            String upid = job.getString("serviceId");
                            String requestid = unFinshed.getCloudId();
                            String id = job.getString("id");
                            //更新状态
                            int state = job.getIntValue("status");
                            // A task's value only moves toward -1. For example, service statuses
                            // [1, 0, 2] give 1, then -1, and then -1 stays.
                            if (map.containsKey(requestid)) {
                                Integer integer = map.get(requestid);
                                if (integer < 0) {
                                    map.put(requestid, -1);
                                } else {
                                    if (state != 1 && state != 2) {
                                        map.put(requestid, -1);
                                    } else {
                                        map.put(requestid, 1);
                                    }
                                }
                            } else {
                                if (state != 1 && state != 2) {
                                    map.put(requestid, -1);
                                } else {
                                    map.put(requestid, 1);
                                }
                            }
                            // The record is saved once per service. A done status is kept at 0
                            // while an earlier service still runs. Status 2 counts as done here,
                            // while the other methods only treat 1 as done.
                            unFinshed.setStatus(earlierRunning && (state == 1 || state == 2) ? 0 : state);
                            earlierRunning = earlierRunning || state == 0;
                            unFinshed.setUpdateTime(new Date());
                            // The last save decides the stored status. Statuses [1,0] save 1 and
                            // then 0, [0,1] save 0 twice, and [1,2] end at 2, which
                            // getResultDetail never promotes.
                            cloudQueryRecordService.saveOrUpdate(unFinshed);
                        }
                    }
                } else {
                    // Reached only for a null element in the list; it then rates every record from
                    // its stored status with the same 1-or-2 rule, without remote calls.
                    for (CloudQueryRecord cloudQuery : cloudQueries) {
                        if (map.containsKey(cloudQuery.getCloudId())) {
                            Integer integer = map.get(cloudQuery.getCloudId());
                            if (integer < 0) {
                                map.put(cloudQuery.getCloudId(), -1);
                            } else {
                                if (cloudQuery.getStatus() != 1 && cloudQuery.getStatus() != 2) {
                                    map.put(cloudQuery.getCloudId(), -1);
                                } else {
                                    map.put(cloudQuery.getCloudId(), 1);
                                }
                            }
                        } else {
                            if (cloudQuery.getStatus() != 1 && cloudQuery.getStatus() != 2) {
                                map.put(cloudQuery.getCloudId(), -1);
                            } else {
                                map.put(cloudQuery.getCloudId(), 1);
                            }
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * Follows the same path as sendCloudQuery, except that items are chosen by user and geometry
     * with empty strings for group and the fourth argument. The record is saved with the same type
     * and status 0, so the polling methods treat it like a query task.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String sendCloudRule(Map<String, Object> params) throws Exception {
        Assert.notEmpty(params, "参数不能为空");
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        JSONObject jsonObject = new JSONObject(params);
        JSONArray blocks = jsonObject.getJSONArray("Blocks");
        String wkt = null;
        if (!CollectionUtils.isEmpty(blocks)) {
            wkt = blocks.getJSONObject(0).getString("WKT");
        }
        List<CloudQueryItemSj> cloudQueryItems = cloudQueryItemSjService.getUserCloudQueryItems(userId, wkt, "", "");
        List<Map<String, String>> serviceList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(cloudQueryItems)) {
            List<Map<String, String>> services = cloudQueryItems.stream()
                    .map(CloudQueryItemSj::getServiceid)
                    .distinct()
                    .map(serviceId -> MapUtil.<String, String>builder("serviceId", serviceId).build())
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(services)) {
                serviceList.addAll(services);
            }
        }
        jsonObject.put("serviceList", serviceList);
        // 调用接口，获取uniqueTaskId
        String serviceName = cloudQueryConfigService.getProvincialServiceName();
        JSONObject responseObj = dtspService.analysisExtention(jsonObject, serviceName);
        String uniqueTaskId = responseObj.getString("UniqueTaskID");
        if (StringUtils.isBlank(uniqueTaskId)) {
            throw new RuntimeException("调用云查询服务失败！");
        }
        CloudQueryRecord cloudQueryRecord = CloudQueryRecord.builder()
                .cloudId(uniqueTaskId)
                .requestId(uniqueTaskId)
                .userId(userId)
                .param(jsonObject.toJSONString())
                .status(0)
                .updateTime(new Date())
                .type(BizEnum.SJ.value)
                .build();
        cloudQueryRecordService.saveRecord(cloudQueryRecord);
        return uniqueTaskId;
    }

    /**
     * Resolves a plan id in three steps: the user's plan link first, then the plan id from the
     * token, then the default plan. An exception is thrown only when all three give nothing.
     */
    private String getPlanByUser(String userId) {
        CloudQueryPlanUser planUser = cloudQueryPlanUserService.getByUserId(userId);
        String planId;
        if (planUser != null) {
            planId = planUser.getPlanId();
        } else {
            planId = cloudQueryPlanService.getPlanIdByToken();
            if (StringUtils.isBlank(planId)) {
                CloudQueryPlan cloudQueryPlan = cloudQueryPlanService.queryDefault();
                if (cloudQueryPlan == null) {
                    throw new RuntimeException("无法获取云查询计划！");
                }
                planId = cloudQueryPlan.getId();
            }
        }
        return planId;
    }

}
