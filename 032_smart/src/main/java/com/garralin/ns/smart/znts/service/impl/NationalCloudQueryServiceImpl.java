/*
 * Sends spatial cloud-query requests for the logged-in user through CloudQueryHttpUtil, stores
 * each request as a CloudQuery row and later reads results and states back by request id. The web
 * entry point splits the user's configured query items by tag and sends one remote request per
 * tag, all sharing one random requestId, then saves a CloudQueryRecord whose cloudId lists the
 * returned query ids. getResultDetail and getRecordStateByRequestIds load the rows for a
 * requestId, ask the remote service for details or states, and write them into both the CloudQuery
 * row and the CloudQueryRecord whose cloudId contains that row's id. The remaining public methods
 * show the user's configured items grouped by tag or by node. The current user comes from
 * ITokenService.
 */
package com.garralin.ns.smart.znts.service.impl;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.base.enums.ShapeType;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.smart.znts.dto.AppCloudQueryParam;
import com.garralin.ns.smart.znts.dto.CloudQueryParam;
import com.garralin.ns.smart.znts.dto.WebCloudQueryParam;
import com.garralin.ns.smart.znts.entity.CloudQuery;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.smart.znts.entity.CloudQueryRecord;
import com.garralin.ns.smart.znts.enums.BizEnum;
import com.garralin.ns.smart.znts.enums.CloudQueryState;
import com.garralin.ns.smart.znts.service.CloudQueryItemService;
import com.garralin.ns.smart.znts.service.CloudQueryNodeService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.smart.znts.service.CloudQueryRecordService;
import com.garralin.ns.smart.znts.service.CloudQueryService;
import com.garralin.ns.smart.znts.service.ICloudQueryConfigService;
import com.garralin.ns.smart.znts.service.NationalCloudQueryService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.support.ServletUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

@Service
public class NationalCloudQueryServiceImpl implements NationalCloudQueryService {
    private static final Logger log = LogManager.getLogger(NationalCloudQueryServiceImpl.class);

    @Resource
    private CloudQueryHttpUtil cloudQueryHttpUtil;

    @Resource
    private ITokenService tokenService;

    @Resource
    private ICloudQueryConfigService cloudQueryConfigService;

    @Resource
    private CloudQueryItemService cloudQueryItemService;

    @Resource
    private CloudQueryPlanService cloudQueryPlanService;

    @Resource
    private CloudQueryRecordService cloudQueryRecordService;

    @Resource
    private CloudQueryService cloudQueryService;

    @Resource
    private CloudQueryNodeService cloudQueryNodeService;

    @Resource
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    @Value("${cloud.query.defaultUserid:''}")
    private String defaultUserid;

    /**
     * Returns the shared requestId, not the per-tag query ids, so callers later look up every
     * CloudQuery row sent in this call through that one id.
     */
    @Override
    public String sendCloudQuery(WebCloudQueryParam param) throws Exception {
        // 获取用户id
        String userId = tokenService.queryCurrentSysUserId();
        // Spring's Assert throws IllegalArgumentException with this message when no user id is
        // available, so no remote call is made.
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        // 先查用户对应的计划里都有哪些云查询项
        List<CloudQueryItem> cloudQueryItems = cloudQueryItemService.getUserCloudQueryItems(userId, param.getWkt(), param.getGroup(), param.getLayers(),null);
        // Each item becomes a tag/name pair, with a null tag or name turned into "". When the item
        // has a time, the name gets "_" and the eight-digit yyyyMMdd date appended. Items with a
        // null tag therefore all land in the "" group.
        Map<String, List<String>> map = cloudQueryItems.stream().map(cloudQueryItem -> {
            String tag = cloudQueryItem.getTag() == null ? "" : cloudQueryItem.getTag();
            String name = cloudQueryItem.getName() == null ? "" : cloudQueryItem.getName();
            String time = cloudQueryItem.getTime() == null ? "" : DateFormatUtils.format(cloudQueryItem.getTime(), "yyyyMMdd");
            if (StringUtils.isNotBlank(time)) {
                name = name + "_" + time;
            }
            return MapUtil.builder("tag", tag).put("name", name).build();
        }).collect(Collectors.groupingBy(item -> item.get("tag"), Collectors.mapping(item -> item.get("name"), Collectors.toList())));

        // 组装同一次进行的云查询的请求id
        String requestId = UUID.randomUUID().toString();
        // 国基同一次进行的云查询的任务id
        List<String> queryIds = new ArrayList<>();
        // 根据组号进行多次云查询，获取任务id
        map.forEach((tag, names) -> {
            // All names of one tag travel as one analyzetype string; for example names ["p", "q"]
            // become "p、q".
            String analyzeType = StringUtils.join(names, "、");
            // A failure for one tag is only logged, so the other tags still get sent. The call
            // fails as a whole only when the check below finds that every tag failed.
            try {
                // 内部会将发送结果记录到数据库
                CloudQuery cloudQuery = this.sendCloudQuery(param.getWkt(), param.getWidth(), param.getHeight(), tag, userId, analyzeType, requestId);
                queryIds.add(cloudQuery.getId());
            } catch (Exception e) {
                log.error("[" + tag + "]云查询失败！", e);
            }
        });
        // With no matching items the map is empty, no request is sent, and a record with an empty
        // queryIds string is still saved.
        if (queryIds.isEmpty() && !map.isEmpty()) {
            throw new RuntimeException("调用云查询服务失败！");
        }

        // 将同一次进行的云查询记录到数据库中，供管理员后台查看使用
        String queryIdString = StringUtils.join(queryIds, ",");
        // queryIds are comma-joined, for example ids "a" and "b" give "a,b". The later lookups
        // find this record by testing whether that string contains a query id.
        Map<String, Object> params = MapUtil.<String, Object>builder("requestId", requestId).put("queryIds", queryIdString).put("wkt", param.getWkt()).put("width", param.getWidth()).put("height", param.getHeight()).put("group", param.getGroup()).build();
        CloudQueryRecord cloudQueryRecord = CloudQueryRecord.builder().requestId(requestId).userId(userId).cloudId(queryIdString).param(JSONObject.toJSONString(params)).status(0).type(BizEnum.GJ.value).updateTime(new Date()).build();
        cloudQueryRecordService.save(cloudQueryRecord);

        return requestId;
    }

    /**
     * 一张图发起的云查询请求
     *
     * @param appCloudQueryParam 请求参数
     * @return 云查询记录的行政区代码、名称、id和请求id
     */
    @Override
    public JSONObject sendAppCloudQuery(AppCloudQueryParam appCloudQueryParam) throws Exception {
        // The app request carries its geometry, size and analyzetype as a JSON string, parsed here
        // with Gson. The tag and requestId come from the caller rather than being generated.
        JSONObject jsonObject;
        CloudQueryParam queryParam = new Gson().fromJson(appCloudQueryParam.getParam(), CloudQueryParam.class);
        // 获取用户id
        String userId = tokenService.queryCurrentSysUserId();
        // 调用云查询
        // 内部会将发送结果记录到数据库
        CloudQuery cloudQuery = this.sendCloudQuery(queryParam.getRange(), queryParam.getWidth(), queryParam.getHeight(), appCloudQueryParam.getCloudTag(), userId, queryParam.getAnalyzetype(), appCloudQueryParam.getRequestId());
        // Unlike the web path, no CloudQueryRecord is saved, and a failed send propagates directly
        // to the caller.
        jsonObject = new JSONObject();
        jsonObject.put("xzqdm", cloudQuery.getXzqdm());
        jsonObject.put("name", cloudQuery.getName());
        jsonObject.put("id", cloudQuery.getId());
        jsonObject.put("requestid", cloudQuery.getRequestId());

        return jsonObject;
    }

    /**
     * Builds a result page URL from the user's items, relabelled by type, and the merged remote
     * details of every query under this requestId.
     */
    @Override
    public String getResultDetailUrl(String requestId, String type) throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        List<CloudQueryItem> cloudQueryItems = cloudQueryItemService.getUserCloudQueryItems(userId, null, null, null,null);
        // Type "1" keeps "基础查询" items and relabels every other tag as "高级查询". Any other type puts
        // all items under "云查询".
        if (StringUtils.equals(type, "1")) {
            cloudQueryItems.forEach(cloudQueryItem -> {
                if (!StringUtils.equals(cloudQueryItem.getTag(), "基础查询")) {
                    cloudQueryItem.setTag("高级查询");
                }
            });
        } else {
            cloudQueryItems.forEach(cloudQueryItem -> cloudQueryItem.setTag("云查询"));
        }

        // No stored rows for the requestId is an error, so the get(0) calls below always have a
        // row to read.
        List<CloudQuery> cloudQueries = cloudQueryService.listByRequestId(requestId);
        if (CollectionUtils.isEmpty(cloudQueries)) {
            throw new RuntimeException("云查询记录不存在！");
        }

        // 整合返回结果作为参数
        JSONObject detail = new JSONObject();
        // Details are merged key by key, so a key returned for a later query overwrites the same
        // key from an earlier one. Only the merge is guarded: a failing remote fetch still
        // propagates.
        for (CloudQuery cloudQuery : cloudQueries) {
            JSONObject jsonObject = cloudQueryHttpUtil.getCloudQueryResultDetail(cloudQuery.getId());
            try {
                detail.putAll(jsonObject);
            } catch (Exception exception) {
                log.error("解析云查询结果详情失败！", exception);
            }
        }
        // Summary fields come from the first row in listByRequestId order. The "data" entry
        // replaces any "data" key a remote detail returned.
        JSONObject data = new JSONObject();
        data.put("area", cloudQueries.get(0).getArea());
        data.put("name", cloudQueries.get(0).getName());
        data.put("queryTime", cloudQueries.get(0).getQuerytime());
        detail.put("data", data);

        return cloudQueryHttpUtil.getCloudQueryResultUrl(requestId, JSONObject.toJSONString(cloudQueryItems), detail.toJSONString());
    }

    /**
     * Returns a JSON object mapping each row's tag to its remote detail. Rows still at state null
     * or 0 are marked processed with the detail stored. A row whose fetch or update fails is set
     * to state 3 and left out of the result, and the loop moves on to the next row.
     */
    @Override
    public JSONObject getResultDetail(String requestId) throws Exception {
        // 先根据requestId查询对应的记录id
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        List<CloudQuery> cloudQueries = cloudQueryService.listByRequestId(requestId);
        if (CollectionUtils.isEmpty(cloudQueries)) {
            throw new RuntimeException("云查询记录不存在！");
        }
        JSONObject resultDetailData = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            List<CloudQueryRecord> cloudQueryRecords = null;
            for (CloudQuery cloudQuery : cloudQueries) {
                try {
                    JSONObject jsonObjectResult = cloudQueryHttpUtil.getCloudQueryResultDetail(cloudQuery.getId());
                    if (cloudQuery.getState() == null || cloudQuery.getState() == 0) {
                        // The matching records are loaded lazily and at most once per call, and
                        // only if some row needs an update.
                        if(cloudQueryRecords == null){
                            cloudQueryRecords = cloudQueryRecordService.selectGJCloudQueryByRequestId(requestId);
                        }
                        cloudQuery.setState(CloudQueryState.PROCESSED.code);
                        cloudQuery.setResult(jsonObjectResult.toJSONString());
                        cloudQueryService.saveOrUpdate(cloudQuery);

                        if(cloudQueryRecords != null){
                            // cloudId is a comma-joined id list, so a substring match picks the
                            // record. The first match wins.
                            CloudQueryRecord gjCloudQueryRecord = cloudQueryRecords.stream().filter(s->s.getCloudId() != null && s.getCloudId().contains(cloudQuery.getId())).findFirst().orElse(null);
                            if(gjCloudQueryRecord != null){
                                gjCloudQueryRecord.setStatus(1);
                                gjCloudQueryRecord.setResult(jsonObjectResult.toJSONString());
                                cloudQueryRecordService.saveOrUpdate(gjCloudQueryRecord);
                            }
                        }
                    }
                    // Rows sharing a tag overwrite each other, leaving the last one's detail.
                    jsonObject.put(cloudQuery.getTag(), jsonObjectResult);
                }catch (Exception ex){
                    // State 3 and record status 3 mark this row as failed. The catch only records
                    // the failure; it does not rethrow it.
                    cloudQuery.setState(3);
                    cloudQueryService.saveOrUpdate(cloudQuery);
                    if(cloudQueryRecords == null){
                        cloudQueryRecords = cloudQueryRecordService.selectGJCloudQueryByRequestId(requestId);
                    }
                    if(cloudQueryRecords != null){
                        CloudQueryRecord gjCloudQueryRecord = cloudQueryRecords.stream().filter(s->s.getCloudId() != null && s.getCloudId().contains(cloudQuery.getId())).findFirst().orElse(null);
                        if(gjCloudQueryRecord != null){
                            gjCloudQueryRecord.setStatus(3);
                            cloudQueryRecordService.saveOrUpdate(gjCloudQueryRecord);
                        }
                    }
                }
            }
            return jsonObject;
        } catch (Exception ex) {
            log.error("获取云查询结果详情失败！", ex);
            throw ex;
        }
    }

    @Override
    public List<CloudQueryNode> getCloudQueryItem(Integer displaySet) throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        // A null displaySet defaults to 8. An empty item list is an error here, while getCloudMeta
        // returns an empty map instead.
        List<CloudQueryItem> cloudQueryItems = cloudQueryItemService.getUserCloudQueryItems(userId, null, null, null,displaySet==null?8:displaySet);
        if (CollectionUtils.isEmpty(cloudQueryItems)) {
            throw new RuntimeException("云查询项不存在！");
        }

        // Every item needs a non-null node id, because Collectors.groupingBy rejects null keys.
        Map<String, List<CloudQueryItem>> groups = cloudQueryItems.stream().collect(Collectors.groupingBy(CloudQueryItem::getNodeid));

        List<CloudQueryNode> results = new ArrayList<>();
        List<CloudQueryNode> nodes = cloudQueryNodeService.listByIds(new ArrayList<>(groups.keySet()));
        // Groups whose node id has no loaded node are dropped. The result order follows HashMap
        // iteration of the groups, not the order of the items.
        groups.forEach((nodeId, items) -> nodes.stream().filter(node -> node.getId().equals(nodeId)).findFirst().ifPresent(node -> {
            node.setItems(items);
            results.add(node);
        }));
        return results;
    }

    @Override
    public LinkedHashMap<String, List<CloudQueryItem>> getCloudMeta(Integer displaySet) throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        // Delegates to the userId overload after the login check.
        return getCloudMeta(userId,displaySet);
    }

    @Override
    public LinkedHashMap<String, List<CloudQueryItem>> getCloudMeta(String userId,Integer displaySet) throws Exception {
        // ObjectUtils.isEmpty treats null as empty, so a missing displaySet also becomes 8.
        List<CloudQueryItem> cloudQueryItems = cloudQueryItemService.getUserCloudQueryItems(userId, null, null, null,ObjectUtils.isEmpty(displaySet) ? 8 : displaySet);
        if (CollectionUtils.isEmpty(cloudQueryItems)) {
            return new LinkedHashMap<>();
        }
        // LinkedHashMap keeps the tags in first-seen order. Each tag's list is then replaced by a
        // copy sorted by item name.
        LinkedHashMap<String,List<CloudQueryItem>> tableNameMap = cloudQueryItems.stream().collect(Collectors.groupingBy(CloudQueryItem::getTag,LinkedHashMap::new,Collectors.toList()));
        for (Map.Entry<String,List<CloudQueryItem>> entry : tableNameMap.entrySet()) {
            entry.setValue(entry.getValue().stream().sorted(Comparator.comparing(CloudQueryItem::getName)).collect(Collectors.toList()));
        }
        return tableNameMap;
    }

    /**
     * Lists the user's items grouped by tag, leaving out the items held by the plan, and drops any
     * group that ends up empty.
     */
    @Override
    public List<Map<String,Object>> getCloudList(String plandId) throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        ServletUtils.getHeaderValues("access_token");
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        LinkedHashMap<String,List<CloudQueryItem>> cloudMeta = getCloudMeta(userId,null);
        //首先查询空间分析配置下的隐藏接口集合
        List<String> ids = new ArrayList<>();
        // A blank plan id falls back to the id of the user's own plan.
        plandId = StringUtils.isBlank(plandId)?cloudQueryPlanService.getByUserId(userId).getId():plandId;
        if(StringUtils.isNotBlank(plandId)){
           List<CloudQueryPlanItem> hideList = cloudQueryPlanItemService.queryByPlanId(plandId);
           ids = hideList.stream().map(m->m.getItemId()).collect(Collectors.toList());
        }
        List<Map<String,Object>> metaConfig = new ArrayList<>();
        for (Map.Entry<String, List<CloudQueryItem>> entry : cloudMeta.entrySet()) {
            Map<String,Object> map = new HashMap<>();
            List<CloudQueryItem> values = null;
            if(!ids.isEmpty()){
                // ids is reassigned above, so the lambda needs this effectively final copy.
                List<String> finalIds = ids;
                values = entry.getValue().stream().filter(f -> !finalIds.contains(f.getId())).collect(Collectors.toList());
            }else{
                values = entry.getValue();
            }
            if(values != null && !values.isEmpty()){
                map.put("groupType",entry.getKey());
                map.put("services",values);
                metaConfig.add(map);
            }
        }

        // Groups are finally sorted by tag text, which replaces the first-seen order from
        // getCloudMeta.
        return metaConfig.stream().sorted(Comparator.comparing(o -> o.get("groupType").toString())).collect(Collectors.toList());
    }

    /**
     * 发送国基云查询请求
     *
     * @param wkt       空间范围
     * @param width     空间分析宽度
     * @param height    空间分析高度
     * @param tag       图层组云查询标识
     * @param userId    用户id
     * @param mingCheng 图层组的所有云查询项名称
     * @param requestId 请求id
     * @return 保存的云查询记录
     */
    private CloudQuery sendCloudQuery(String wkt, Integer width, Integer height, String tag, String userId, String mingCheng, String requestId) throws FactoryException, TransformException, ParseException {
        // 构造发送的空间范围对象
        Map<String, Object> params = buildGeometryParams(wkt);
        // MapUtil.builder wraps params itself, so these puts land in params. The built map is
        // discarded, but the JSON below and the lon/lat read later both see the new keys.
        MapUtil.builder(params).put("width", width).put("height", height).put("analyzetype", mingCheng).put("options", 3).build();
        String paramJson = JSONObject.toJSONString(params);
        JSONObject responseData = cloudQueryHttpUtil.sendCloudQuery(userId, paramJson, requestId, null, tag);

        // An empty or missing response aborts before any row is saved. The web caller catches this
        // per tag.
        if (MapUtil.isEmpty(responseData)) {
            throw new RuntimeException("云查询失败！");
        }

        // 构造国基发送的云查询记录对象
        CloudQuery cloudQuery = CloudQuery.builder().requestId(requestId).id(MapUtil.getStr(responseData, "id")).wkt(wkt).nodeId(cloudQueryConfigService.getNodeId()).isCollect(0).isDeleted(0).tag(tag).mark(0).param(paramJson).userId(userId).querytime(new Date()).type(1).area(MapUtil.getDouble(responseData, "area")).lon(MapUtil.getDouble(params, "lon")).lat(MapUtil.getDouble(params, "lat")).weight(100).state(CloudQueryState.REQUESTED.code).build();
        // 保存国基发送的云查询记录
        cloudQueryService.save(cloudQuery);

        return cloudQuery;
    }

    /**
     * 构造云查询空间范围对象
     *
     * @param wkt 待绘制点线面范围wkt
     * @return 绘制范围参数
     */
    private Map<String, Object> buildGeometryParams(String wkt) throws ParseException, FactoryException, TransformException {
        // The geometry is parsed in GeometryUtils.GEOMETRY_SRID. The area from each branch below
        // is divided by 666.7; for example, a transformed area of 6667 gives mj 10.0.
        Geometry geometry = GeometryUtils.wktToGeometry(wkt, GeometryUtils.GEOMETRY_SRID);
        ShapeType shapeType = GeometryUtils.getShapeTypeByWkt(wkt);

        String range;
        Double area;
        if (shapeType == ShapeType.POINT) {
            range = wkt;
            // For a point the area comes from cloudQueryService.calculateArea. It stays null when
            // that returns null, and the division is skipped.
            area = cloudQueryService.calculateArea(GeometryUtils.geometryToWkt(geometry));
            if (area != null) {
                area /= 666.7;
            }
        } else if (shapeType == ShapeType.LINE_STRING || shapeType == ShapeType.MULTI_LINE_STRING) {
            // Lines are widened by DEFAULT_BUFFER into a polygon, and that polygon, not the
            // original WKT, is sent as the range.
            geometry = geometry.buffer(GeometryUtils.DEFAULT_BUFFER);
            range = GeometryUtils.geometryToWkt(geometry);
            area = GeometryUtils.transform(geometry).getArea() / 666.7;
        } else {
            range = wkt;
            Geometry newGeometry = GeometryUtils.transform(geometry);
            area = newGeometry.getArea() / 666.7;
        }

        // geometry was reassigned for lines, so the centroid is the buffered polygon's. It is
        // taken in the parse SRID, not in the transformed one used for the area.
        return MapUtil.<String, Object>builder("range", range).put("mj", area).put("lon", geometry.getCentroid().getX()).put("lat", geometry.getCentroid().getY()).build();
    }

    /**
     * Maps each query id to 1 when its state is 1 or 2, otherwise to -1. Once an id holds -1 it
     * keeps -1, so seeing 1 then 3 ends at -1, and -1 then 2 stays -1. Runtime exceptions roll
     * back all saves made here.
     */
    @Override
    @Transactional
    public Map<String, Integer> getRecordStateByRequestIds(List<String> listRequestIds) throws Exception {
        // An empty list returns null rather than an empty map.
        if (listRequestIds.isEmpty()) {
            return null;
        }
        Map<String, Integer> map = new HashMap<>();
        for (String requestId : listRequestIds) {
            List<CloudQuery> cloudQueries = cloudQueryService.listByRequestId(requestId);
            CloudQuery unFinshed = cloudQueries.stream().filter(s -> s.getState() == null || s.getState() == 0).findFirst().orElse(null);
            // When any row of the request is unfinished, fresh states for the whole request come
            // from the remote service and are written back. Otherwise the stored states are used
            // as they are.
            if (unFinshed != null) {
                // The anonymous ArrayList subclass just holds this single requestId.
                JSONArray arr = cloudQueryHttpUtil.getRecordStateByRequestIds(new ArrayList<String>() {{
                    add(requestId);
                }});
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject job = arr.getJSONObject(i);
                    job.getString("requestId");
                    String id = job.getString("id");
                    int state = job.getIntValue("state");
                    if (map.containsKey(id)) {
                        Integer integer = map.get(id);
                        if (integer < 0) {
                            map.put(id, -1);
                        } else {
                            if (state == 1 || state == 2) {
                                map.put(id, 1);
                            } else {
                                map.put(id, -1);
                            }
                        }
                    } else {
                        if (state == 1 || state == 2) {
                            map.put(id, 1);
                        } else {
                            map.put(id, -1);
                        }
                    }
                    //更新cloudQuery表中查询状态
                    CloudQuery cloudQuery = cloudQueryService.getById(id);
                    cloudQuery.setReplyTime(new Date());
                    cloudQuery.setState(state);
                    cloudQueryService.saveOrUpdate(cloudQuery);
                    //国基记录
                    CloudQueryRecord cloudQueryRecord = cloudQueryRecordService.selectGJCloudQueryByRequestId(requestId).stream().filter(s -> s.getCloudId().contains(id)).findFirst().get();
                    cloudQueryRecord.setStatus(state);
                    cloudQueryRecord.setUpdateTime(new Date());
                    cloudQueryRecordService.saveOrUpdate(cloudQueryRecord);
                }
            } else {
                // Here no row has a null or 0 state, so the unboxing comparisons below cannot meet
                // null.
                for (CloudQuery cloudQuery : cloudQueries) {
                    if (map.containsKey(cloudQuery.getId())) {
                        Integer integer = map.get(cloudQuery.getId());
                        if (integer < 0) {
                            map.put(cloudQuery.getId(), -1);
                        } else {
                            if (cloudQuery.getState() == 1 || cloudQuery.getState() == 2) {
                                map.put(cloudQuery.getId(), 1);
                            } else {
                                map.put(cloudQuery.getId(), -1);
                            }
                        }
                    } else {
                        if (cloudQuery.getState() == 1 || cloudQuery.getState() == 2) {
                            map.put(cloudQuery.getId(), 1);
                        } else {
                            map.put(cloudQuery.getId(), -1);
                        }
                    }
                }
            }

        }

        return map;
    }
}
