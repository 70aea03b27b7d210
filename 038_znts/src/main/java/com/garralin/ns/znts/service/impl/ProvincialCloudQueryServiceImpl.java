/*
 * Sends provincial cloud-query tasks for the logged-in user, serves the provincial service
 * configuration filtered by the user's plan, polls task results and images, mirrors the remote
 * configuration into the local item table, and turns analysis results into grouped statistics
 * tables. sendCloudQuery picks its service ids from the local items that updateCloudQueryConfig
 * refills, posts the task through cloudQueryHttpUtil and saves a record with status 0.
 * getCloudQueryInfo later sets that record to status 1 with the results once every result reports
 * status 1. statisticsByServiceName reads chart settings from the Redis hash "dtspChart" or
 * refills it from dtspService. It then sends the analysis either to the remote land-statistics
 * call (dataManages) or to local grouping (dataManage with manages).
 */
package com.garralin.ns.znts.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.service.IDTSPService;
import com.garralin.ns.sys.exception.Code200Exception;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.znts.entity.CloudQueryItemSj;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.znts.entity.CloudQueryRecord;
import com.garralin.ns.znts.service.CloudQueryItemSjService;
import com.garralin.ns.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.znts.service.CloudQueryPlanService;
import com.garralin.ns.znts.service.CloudQueryPlanUserService;
import com.garralin.ns.znts.service.CloudQueryRecordService;
import com.garralin.ns.znts.service.ICloudQueryConfigService;
import com.garralin.ns.znts.service.ProvincialCloudQueryService;
import com.garralin.ns.znts.util.CloudQueryHttpUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 省级云查询服务实现类
 */
@Slf4j
@Service
public class ProvincialCloudQueryServiceImpl implements ProvincialCloudQueryService {
    @Resource
    private ITokenService tokenService;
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
     * Gives per-task results by task id and service id, and full service configurations by id.
     */
    @Resource
    private IDTSPService dtspService;
    @Resource
    private ICloudQueryConfigService cloudQueryConfigService;

    /**
     * Any exception, checked ones included, rolls back the transaction, so the record save is
     * undone if it fails. The remote task already sent is outside the transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String sendCloudQuery(Map<String, Object> params) throws Exception {
        // Throws IllegalArgumentException for a null or empty map before any remote or database
        // work.
        Assert.notEmpty(params, "参数不能为空");
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        JSONObject jsonObject = new JSONObject(params);
        String group = jsonObject.getString("group");
        JSONArray blocks = jsonObject.getJSONArray("Blocks");
        String wkt = null;
        // Only the first block's WKT is used to match items. With no blocks, wkt stays null and
        // only user and group decide the items.
        if (!CollectionUtils.isEmpty(blocks)) {
            wkt = blocks.getJSONObject(0).getString("WKT");
        }
        List<CloudQueryItemSj> cloudQueryItems = cloudQueryItemSjService.getUserCloudQueryItems(userId, wkt, group);
        List<Map<String, String>> serviceList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(cloudQueryItems)) {
            // Each distinct service id becomes a one-entry map; items with service ids A, A, B
            // give [{serviceId:A},{serviceId:B}].
            List<Map<String, String>> services = cloudQueryItems.stream().map(CloudQueryItemSj::getServiceid).distinct().map(serviceId -> MapUtil.builder("serviceId", serviceId).build()).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(services)) {
                serviceList.addAll(services);
            }
        }
        // serviceList is always set, as an empty list when no item matched, so the request always
        // carries the key.
        jsonObject.put("serviceList", serviceList);
        String uniqueTaskId = cloudQueryHttpUtil.sendProvincialCloudQuery(jsonObject);
        // A blank task id counts as failure; the exception aborts before any record is written.
        if (StringUtils.isBlank(uniqueTaskId)) {
            throw new RuntimeException("调用云查询服务失败！");
        }
        // The task id is stored as both cloudId and requestId. getCloudQueryInfo later finds the
        // record by cloudId. Status 0 marks the task as pending, and param keeps the full request
        // including serviceList.
        CloudQueryRecord cloudQueryRecord = CloudQueryRecord.builder().cloudId(uniqueTaskId)
                .requestId(uniqueTaskId)
                .userId(userId)
                .param(jsonObject.toJSONString())
                .status(0)
                .updateTime(new Date())
                .type(2).build();
        // 保存云查询记录
        cloudQueryRecordService.saveRecord(cloudQueryRecord);

        return uniqueTaskId;
    }

    @Override
    public List<Map<String, Object>> getCloudQueryConfig() throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        // 查询省级云查询配置服务
        JSONArray config = cloudQueryHttpUtil.getProvincialCloudQueryConfig();
        // A null or empty configuration, including a failed remote call, is an error here rather
        // than an empty answer.
        if (CollectionUtils.isEmpty(config)) {
            throw new RuntimeException("调用查询省级云查询配置服务失败！");
        }
        // 查询用户的云查询计划
        String planId;
        // A plan assigned to the user takes precedence; the default plan is used only when the
        // user has none.
        CloudQueryPlanUser cloudQueryPlanUser = cloudQueryPlanUserService.getByUserId(userId);
        if (cloudQueryPlanUser != null) {
            planId = cloudQueryPlanUser.getPlanId();
        } else {
            // 未找到用户云查询计划，则查询默认计划
            CloudQueryPlan cloudQueryPlan = cloudQueryPlanService.queryDefault();
            if (cloudQueryPlan == null) {
                throw new RuntimeException("无法获取云查询计划！");
            }
            planId = cloudQueryPlan.getId();
        }
        // 查询计划的查询项类型为省级的项
        List<CloudQueryPlanItem> cloudQueryPlanItems = cloudQueryPlanItemService.queryByPlanIdAndType(planId, 2);
        // With no provincial plan items nothing is hidden: every group is returned whole, all keys
        // kept, including groups with no services.
        if (CollectionUtils.isEmpty(cloudQueryPlanItems)) {
            return config.stream().map(item -> {
                JSONObject object = (JSONObject) item;
                return new HashMap<>(object);
            }).collect(Collectors.toList());
        }
        // 需要排除的service id
        List<String> hideServiceIds = cloudQueryPlanItems.stream().map(CloudQueryPlanItem::getItemId).collect(Collectors.toList());
        // 去除不显示的数据
        return config.stream().map(result -> {
            JSONObject resultObject = (JSONObject) result;
            JSONArray services = resultObject.getJSONArray("services");
            if (CollectionUtils.isEmpty(services)) {
                return null;
            }
            List<Object> serviceResults = services.stream().filter(service -> !hideServiceIds.contains(((JSONObject) service).getString("serviceId"))).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(serviceResults)) {
                return null;
            }
            return MapUtil.builder("services", (Object) serviceResults)
                    .put("groupType", resultObject.getString("groupType")).build();
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public JSONArray getCloudQueryInfo(String id, String serviceId) {
        // id is the task id that sendCloudQuery returned and saved as the record's cloudId.
        JSONObject queryResults = dtspService.findResulByServiceId(id, serviceId);
        JSONArray results = queryResults.getJSONArray("Results");
        // A null or empty array goes back unchanged and the record is not touched.
        if (CollectionUtils.isEmpty(results)) {
            return results;
        }
        // 判断所有的是否都是1
        boolean isAllSuccess = results.stream().noneMatch(item -> {
            JSONObject object = (JSONObject) item;
            Integer status = object.getInteger("status");
            return status == null || status != 1;
        });
        // 全部完成
        if (isAllSuccess) {
            // 更新数据
            cloudQueryRecordService.updateRecordResultByCloudId(id, 1, results.toJSONString());
        }
        return results;
    }

    @Override
    public void updateCloudQueryConfig() {
        // An empty or failed fetch returns early, so the local item table keeps its current rows.
        JSONArray results = cloudQueryHttpUtil.getProvincialCloudQueryConfig();
        if (CollectionUtils.isEmpty(results)) {
            return;
        }
        // The table is emptied before the new items are built, so services missing from the new
        // configuration do not remain.
        cloudQueryItemSjService.truncate();
        List<CloudQueryItemSj> cloudQueryItems = new ArrayList<>();
        for (Object result : results) {
            JSONObject resultObject = (JSONObject) result;
            // Groups without services add nothing.
            JSONArray services = resultObject.getJSONArray("services");
            if (CollectionUtils.isEmpty(services)) {
                continue;
            }
            // Nested values (layers, serviceInfo, versions) are stored as JSON text; missing ones
            // become null.
            List<CloudQueryItemSj> byServices = services.stream().map(service -> {
                JSONObject serviceObject = (JSONObject) service;
                return CloudQueryItemSj.builder()
                        .id(serviceObject.getString("id"))
                        .dtspid(serviceObject.getString("dtspId"))
                        .serviceid(serviceObject.getString("serviceId"))
                        .enable(serviceObject.getInteger("enable"))
                        .servicealias(serviceObject.getString("serviceAlias"))
                        .servicename(serviceObject.getString("serviceName"))
                        .grouptype(serviceObject.getString("groupType"))
                        .layers(serviceObject.getJSONArray("layers") != null ? serviceObject.getJSONArray("layers").toJSONString() : null)
                        .chartdata(serviceObject.getString("chartData"))
                        .chartlayout(serviceObject.getString("chartLayout"))
                        .charttype(serviceObject.getString("chartType"))
                        .serviceinfo(serviceObject.getJSONObject("serviceInfo") != null ? serviceObject.getJSONObject("serviceInfo").toJSONString() : null)
                        .versions(serviceObject.containsKey("versions") ? serviceObject.getJSONArray("versions").toJSONString() : null)
                        .extention(serviceObject.getString("extention"))
                        .order(serviceObject.getInteger("order"))
                        .defaultyear(serviceObject.getInteger("defaultYear")).build();
            }).collect(Collectors.toList());
            cloudQueryItems.addAll(byServices);
        }
        // Items keep the ids given by the remote configuration.
        cloudQueryItemSjService.saveOrUpdateBatch(cloudQueryItems);
    }

    @Override
    public JSONObject resetCloudQuery(String id, String serviceId) {
        // Passes the remote answer through unchanged.
        return cloudQueryHttpUtil.resetProvincialCloudQuery(id, serviceId);
    }

    @Override
    public JSONArray getProvincialImages(String id, String serviceId) {
        JSONArray images = cloudQueryHttpUtil.getProvincialImages(id, serviceId);
        // A null or empty array goes back unchanged.
        if (CollectionUtils.isEmpty(images)) {
            return images;
        }
        // Keeps only images whose imageStatus is exactly 1; a missing status drops the image.
        List<Object> result = images.stream().filter(item -> {
            JSONObject image = (JSONObject) item;
            Integer imageStatus = image.getInteger("imageStatus");
            return imageStatus != null && imageStatus == 1;
        }).collect(Collectors.toList());
        return new JSONArray(result);
    }

    @Override
    public Map<String, Object> statisticsByServiceName(String serviceName, String serviceId, String analysisResult) {
        JSONObject chartData = null;
        String cacheChartKey = "dtspChart";
        String httpServiceId =serviceId;
        // While the hash exists, the remote configuration is not read, and httpServiceId stays as
        // passed; it then appears only in the not-found message.
        if (Boolean.TRUE.equals(redisTemplate.hasKey(cacheChartKey))) {
            chartData = (JSONObject) redisTemplate.boundHashOps(cacheChartKey).get(serviceName);
        } else {
            // A blank service id falls back to the configured provincial service id.
            if (StringUtils.isBlank(httpServiceId)) {
                httpServiceId = cloudQueryConfigService.getProvincialServiceId();
            }
            JSONObject responseResults = dtspService.findById(httpServiceId);
            String errorQueryEmpty = "根据" + httpServiceId + "获取省级云查询配置为空！";
            if (MapUtil.isEmpty(responseResults)) {
                throw new Code200Exception(errorQueryEmpty);
            }
            JSONArray responseServices = responseResults.getJSONArray("services");
            if (CollectionUtils.isEmpty(responseServices)) {
                throw new Code200Exception(errorQueryEmpty);
            }
            Map<String, Object> result = new HashMap<>();
            // The chart data of every service is kept under its serviceInfo name, so one fetch
            // fills the cache for all names. The entry matching serviceName is also used for this
            // call.
            for (Object service : responseServices) {
                JSONObject serviceObject = (JSONObject) service;
                JSONObject serviceInfo = serviceObject.getJSONObject("serviceInfo");
                String name = serviceInfo.getString("name");
                JSONObject data = serviceObject.getJSONObject("chartData");
                result.put(name, data);
                if (name.equals(serviceName)) {
                    chartData = data;
                    log.info(serviceName + " chartData:" + JSON.toJSONString(chartData));
                }
            }
            // The whole name-to-chartData map is written as one hash that expires after 10
            // minutes. A name absent from it keeps failing below until the hash expires and is
            // rebuilt.
            BoundHashOperations<String, String, Object> boundHashOperations = redisTemplate.boundHashOps(cacheChartKey);
            boundHashOperations.putAll(result);
            boundHashOperations.expire(10, TimeUnit.MINUTES);
       }
        JSON.parseObject("{\n" +
                "\t\"tableConfig\": {\n" +
                "\t\t\"tableType\": \"Common\",\n" +
                "\t\t\"tableColumn\": [{\n" +
                "\t\t\t\"type\": \"index\",\n" +
                "\t\t\t\"label\": \"序号\",\n" +
                "\t\t\t\"align\": \"center\",\n" +
                "\t\t\t\"width\": \"60\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"prop\": \"DLMC\",\n" +
                "\t\t\t\"label\": \"地类名称\",\n" +
                "\t\t\t\"align\": \"center\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"prop\": \"QSXZ\",\n" +
                "\t\t\t\"label\": \"权属性质\",\n" +
                "\t\t\t\"align\": \"center\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"prop\": \"QSDWMC\",\n" +
                "\t\t\t\"label\": \"权属单位名称\",\n" +
                "\t\t\t\"align\": \"center\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"prop\": \"YZMJ\",\n" +
                "\t\t\t\"label\": \"压占面积\",\n" +
                "\t\t\t\"align\": \"right\",\n" +
                "\t\t\t\"headerAlign\": \"center\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"prop\": \"YZKCMJ\",\n" +
                "\t\t\t\"label\": \"压占扣除面积\",\n" +
                "\t\t\t\"align\": \"right\",\n" +
                "\t\t\t\"headerAlign\": \"center\"\n" +
                "\t\t}],\n" +
                "\t\t\"numberField\": [{\n" +
                "\t\t\t\"name\": \"YZMJ\",\n" +
                "\t\t\t\"format\": 2\n" +
                "\t\t}, {\n" +
                "\t\t\t\"name\": \"YZKCMJ\",\n" +
                "\t\t\t\"format\": 2\n" +
                "\t\t}]\n" +
                "\t},\n" +
                "\t\"StatTableConfig\": {\n" +
                "\t\t\"tableType\": \"SDDLFX\",\n" +
                "\t\t\"tableColumn\": [],\n" +
                "\t\t\"numberField\": [{\n" +
                "\t\t\t\"name\": \"YZMJ\",\n" +
                "\t\t\t\"format\": 2\n" +
                "\t\t}],\n" +
                "\t\t\"mergeColumn\": [],\n" +
                "\t\t\"groupByField\": [],\n" +
                "\t\t\"statField\": [\"\"],\n" +
                "\t\t\"amountType\": 1\n" +
                "\t}\n" +
                "}");
        JSON.parseObject("{\n" +
                "    \"tableConfig\": {\n" +
                "        \"tableType\": \"Common\",\n" +
                "        \"tableColumn\": [\n" +
                "            {\n" +
                "                \"type\": \"index\",\n" +
                "                \"label\": \"序号\",\n" +
                "                \"align\": \"center\",\n" +
                "                \"width\": \"60\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"prop\": \"GZQLXDM\",\n" +
                "                \"label\": \"管制区类型代码\",\n" +
                "                \"align\": \"right\",\n" +
                "                \"headerAlign\": \"center\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"prop\": \"YZMJ\",\n" +
                "                \"label\": \"面积（m²）\",\n" +
                "                \"align\": \"right\",\n" +
                "                \"headerAlign\": \"center\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"numberField\": [\n" +
                "            {\n" +
                "                \"name\": \"YZMJ\",\n" +
                "                \"format\": 2\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"StatTableConfig\": {\n" +
                "        \"tableType\": \"CommonStat\",\n" +
                "        \"tableColumn\": [\n" +
                "            {\n" +
                "                \"prop\": \"GZQLXDM\",\n" +
                "                \"label\": \"管制区类型代码\",\n" +
                "                \"align\": \"right\",\n" +
                "                \"headerAlign\": \"center\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"prop\": \"YZMJ\",\n" +
                "                \"label\": \"面积（m²）\",\n" +
                "                \"align\": \"right\",\n" +
                "                \"headerAlign\": \"center\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"numberField\": [\n" +
                "            {\n" +
                "                \"name\": \"YZMJ\",\n" +
                "                \"format\": 2\n" +
                "            }\n" +
                "        ],\n" +
                "        \"mergeColumn\": [\n" +
                "            \"GZQLXDM\"\n" +
                "        ],\n" +
                "        \"groupByField\": [\n" +
                "            \"GZQLXDM\"\n" +
                "        ],\n" +
                "        \"statField\": [\n" +
                "            \"YZMJ\"\n" +
                "        ],\n" +
                "        \"amountType\": 2\n" +
                "    }\n" +
                "}");
        // Raised both for a name missing from the cache and for one missing from the fetched
        // services.
        if (chartData == null) {
            throw new Code200Exception("未找到" + serviceName + "配置：httpServiceId = " + httpServiceId);
        }
        // StatTableConfig.tableType "DLFX" or "SDDLFX" sends the analysis to the remote
        // land-statistics path. Any other or missing type uses the local grouping driven by the
        // configured columns.
        if (chartData.getJSONObject("StatTableConfig") != null && chartData.getJSONObject("StatTableConfig").getString("tableType") != null) {
            if (chartData.getJSONObject("StatTableConfig").getString("tableType").equals("DLFX") || chartData.getJSONObject("StatTableConfig").getString("tableType").equals("SDDLFX")) {
                return dataManages(serviceName, analysisResult);
            }
        }
        return dataManage(analysisResult, chartData);
    }

    /**
     * Builds a nested table from the analysis rows using StatTableConfig.tableColumn. The last
     * column is the value to sum, and each earlier column, from right to left, is one grouping
     * level.
     */
    private Map dataManage(String analysisResult, JSONObject chartData) {
        HashMap<Object, Object> map = new HashMap<>();
        String statisFiled = "";
        JSONArray array = JSONObject.parseArray(analysisResult);
        // A null analysis text gives an empty list, so the table comes back empty with the columns
        // still set.
        List<JSONObject> dataList = array == null ? new ArrayList<>() : array.toJavaList(JSONObject.class);
        //table 过滤只显示配置的列
        JSONObject statTableConfig = chartData.getJSONObject("StatTableConfig");
        //添加表格列
        JSONArray tableColumn = statTableConfig.getJSONArray("tableColumn");
        int index = tableColumn.size() - 1;
        //筛选掉不必要的字段
        dataList = dataList.stream().map(m -> {
            JSONObject object = new JSONObject();
            for (int i1 = 0; i1 < tableColumn.size(); i1++) {
                JSONObject jsonObject1 = tableColumn.getJSONObject(i1);
                String prop = jsonObject1.getString("prop");
                object.put(prop, m.get(prop));
            }
            return object;
        }).collect(Collectors.toList());
        // Example with columns [A, B, YZMJ]: index is 2 and YZMJ is summed. At i=1 (flag false),
        // rows are grouped by B with no children. At i=0 (flag true), the B groups are grouped by
        // A, and each A row gets as children the B groups with its A value. With a single column,
        // the loop does not run and rows are returned projected only.
        if (tableColumn.size() > 0) {
            JSONObject jsonObject = tableColumn.getJSONObject(index);
            statisFiled = jsonObject.getString("prop");
            for (int i = index - 1; i >= 0; i--) {
                // Only the first grouping pass, the innermost level, omits children.
                Boolean flag = index - 1 != i ? true : false;
                JSONObject colum = tableColumn.getJSONObject(i);
                String prop = colum.getString("prop");
                dataList = manages(prop, statisFiled, dataList, flag);
            }
        } else {
            log.error("配置tableColumn不能为空");
        }
        map.put("tableCulom", tableColumn);
        map.put("table", dataList);
        return map;
    }

    /**
     * Groups rows by the value of prop, summing statisFiled into a copy of the first row seen for
     * each key, and labels every group row with the prop name.
     */
    private List<JSONObject> manages(String prop, String statisFiled, List<JSONObject> dataList, Boolean flag) {
        // HashMap ordering means the returned groups do not keep input order. All rows with a null
        // key form one group.
        HashMap<String, JSONObject> map = new HashMap<>();
        for (JSONObject f : dataList) {
            String key = f.getString(prop);
            Double aDouble = f.getDouble(statisFiled);
            // Grouping looks only at this column's value, not at columns already grouped, so equal
            // values under different outer values fall into one group.
            if (map.containsKey(key)) {
                JSONObject mapJson = map.get(key);
                String mapProp = mapJson.getString(prop);
                if (Objects.equals(key, mapProp)) {
                    Double mapJsonDouble = mapJson.getDouble(statisFiled);
                    // A missing value counts as 0.0; two rows with 2.5 and null give 2.5.
                    Double aDouble1 = (mapJsonDouble == null ? 0.0 : mapJsonDouble) + (aDouble == null ? 0.0 : aDouble);
                    mapJson.put(statisFiled, aDouble1);
                }
            } else {
                JSONObject object = new JSONObject();
                // Copying makes the group row separate from the input row, so the sum does not
                // change the rows kept as children.
                BeanUtil.copyProperties(f, object);
                if (flag) {
                    // When flag is set, each group row gets as its children the rows of the list
                    // passed into this call that have its key.
                    object.put("children", dataList.stream()
                            .filter(d -> Objects.equals(key, d.getString(prop)))
                            .collect(Collectors.toList()));
                }
                object.put("label",  prop);
                map.put(key, object);
            }
        }
        List<JSONObject> collect = map.values().stream().collect(Collectors.toList());
        return collect;
    }


    /**
     * Builds the table for the DLFX and SDDLFX types with fixed columns. The tree has broad class,
     * first-level and second-level rows, with YZMJ as the area.
     */
    private Map dataManages(String serviceName, String analysisResult) {
        HashMap<String, Object> result = new HashMap<>();
        String tableCulom = "[{\"prop\":\"SDLMC\",\"label\":\"地块大类\"},{\"prop\":\"YJLMC\",\"label\":\"一级类\"},{\"prop\":\"DLMC\",\"label\":\"二级类\"},{\"prop\":\"YZMJ\",\"label\":\"压占面积（m²）\"}]";
        result.put("tableCulom", JSON.parseArray(tableCulom));
        // Null, empty or "[]" input skips the remote call and returns an empty table under the
        // same columns.
        if(analysisResult!=null&&!analysisResult.isEmpty()&&!analysisResult.equals("[]")) {
            JSONObject object = cloudQueryHttpUtil.getProvincialLandStatistics(serviceName, analysisResult);
            log.info("dataManages getProvincialLandStatistics:" + object.toJSONString());
            // Each SDLStat entry is a top-level row; its YJLStat list becomes its children and is
            // removed from the row.
            JSONArray results = object.getJSONArray("SDLStat");
            //将地块大类 对应 的 一级类 集合 二级类 抽出下来
            for (int i = 0; i < results.size(); i++) {
                JSONObject jsonObject = results.getJSONObject(i);
                //如果当前对象的YZMJ字段的值为0，则将其从数组中移除，并将i的值减1
                if (0.0 == jsonObject.getDouble("YZMJ")) {
                    // Removal shifts later entries down, so i steps back to check the entry that
                    // moved into this slot. For YZMJ values [5, 0, 3], the 0 is removed at i=1 and
                    // 3 is then read at i=1.
                    results.remove(i);
                    i--;
                } else {
                    //否则调用manages方法处理YJLStat字段并作为children
                    JSONArray manages = manages(jsonObject.getJSONArray("YJLStat"), "一级类", "YJL");
                    jsonObject.put("children", manages);
                    jsonObject.put("label", "DKDL");
                    jsonObject.remove("YJLStat");
                }
            }
            result.put("table", results);
        }
        else{
            result.put("table",new JSONArray());
        }
        return result;
    }

    /**
     * Works on the array in place and returns it, dropping rows whose YZMJ is exactly 0.0 and
     * labelling each kept row with key. An EJLStat list is handled by the same method with key
     * "DLMC" and becomes the row's children. So first-level rows are labelled "YJL" and
     * second-level rows "DLMC".
     */
    private JSONArray manages(JSONArray array, String label, String key) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            if (0.0 == jsonObject.getDouble("YZMJ")) {
                array.remove(i);
                i--;
            } else {
                // Rows without EJLStat get no children and stay leaves.
                if (jsonObject.getJSONArray("EJLStat") != null) {
                    JSONArray manages = manages(jsonObject.getJSONArray("EJLStat"), "二级类", "DLMC");
                    jsonObject.put("children", manages);
                }
                jsonObject.put("label", key);
                jsonObject.remove("EJLStat");
            }
        }
        return array;
    }
}
