/*
 * Sends cloud queries for one drawn geometry and tracks them under a single request id. The public
 * sendCloudQuery resolves a place name from the geometry's centroid, then handles two kinds of
 * group entries. National entries group the user's query items by tag, send one request per tag
 * through the private sendCloudQuery, which saves a CloudQuery, and save one GJ record per entry.
 * Provincial entries each build a JSON payload, send it, and save an SJ record, and one entry can
 * also send a rule request. Callers later pass the returned request id to
 * getRecordStateByRequestIds and getResultDetailUrl.
 */
package com.garralin.ns.smart.znts.service.impl;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.dao.DmDistrictDao;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.base.enums.ShapeType;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.smart.znts.dto.AppCloudQueryParam;
import com.garralin.ns.smart.znts.dto.CloudQueryParam;
import com.garralin.ns.smart.znts.dto.GroupCloudQueryParam;
import com.garralin.ns.smart.znts.dto.WebCombineCloudQueryParam;
import com.garralin.ns.smart.znts.entity.CloudQuery;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;
import com.garralin.ns.smart.znts.entity.CloudQueryRecord;
import com.garralin.ns.smart.znts.enums.BizEnum;
import com.garralin.ns.smart.znts.enums.CloudQueryState;
import com.garralin.ns.smart.znts.service.CloudQueryItemService;
import com.garralin.ns.smart.znts.service.CloudQueryItemSjService;
import com.garralin.ns.smart.znts.service.CloudQueryNodeService;
import com.garralin.ns.smart.znts.service.CloudQueryRecordService;
import com.garralin.ns.smart.znts.service.CloudQueryService;
import com.garralin.ns.smart.znts.service.CombineCloudQueryService;
import com.garralin.ns.smart.znts.service.ICloudQueryConfigService;
import com.garralin.ns.smart.znts.service.NationalCloudQueryService;
import com.garralin.ns.smart.znts.service.ProvincialCloudQueryService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;
import com.garralin.ns.sys.service.ITokenService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose fields are only injected collaborators, so concurrent requests share no
 * per-call state here.
 */
@Service
public class CombineCloudQueryServiceImpl implements CombineCloudQueryService {

    private static final Logger log = LogManager.getLogger(CombineCloudQueryServiceImpl.class);

    @Resource
    private CloudQueryHttpUtil cloudQueryHttpUtil;
    @Resource
    private ITokenService tokenService;
    @Resource
    private ICloudQueryConfigService cloudQueryConfigService;
    @Resource
    private CloudQueryItemService cloudQueryItemService;
    @Resource
    private CloudQueryRecordService cloudQueryRecordService;
    @Resource
    private CloudQueryService cloudQueryService;
    @Resource
    private CloudQueryNodeService cloudQueryNodeService;
    @Resource
    private CloudQueryItemSjService cloudQueryItemSjService;
    @Resource
    private DistrictService districtService;
    /**
     * Only used to read the default district row, whose id scopes the place-name lookup.
     */
    @Resource
    private DmDistrictDao dmDistrictDao;
    /**
     * Polled for unfinished GJ records in getRecordStateByRequestIds.
     */
    @Resource
    private NationalCloudQueryService nationalCloudQueryService;
    /**
     * Polled for unfinished SJ records in getRecordStateByRequestIds.
     */
    @Resource
    private ProvincialCloudQueryService provincialCloudQueryService;


    /**
     * args:
     * wkt
     * width
     * hight
     * country:[]
     * province:[]
     * rule:boolean
     *
     * @return
     * @throws Exception
     */
    @Override
    public String sendCloudQuery(WebCombineCloudQueryParam webCombineCloudQueryParam) throws Exception {
        // A blank user id fails the Assert with an IllegalArgumentException before anything is
        // sent or saved.
        String currentUserId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(currentUserId), "无法获取用户登录信息！");
        // This one id is stamped on every CloudQuery and CloudQueryRecord created below and is
        // returned for later polling.
        String requestId = UUID.randomUUID().toString();
        // poiName starts empty, so the district lookup below runs on every call.
        String poiName = "";
        String address = "";
        String wkt = webCombineCloudQueryParam.getWkt();
        //处理wkt
        Map<String, Object> wktMap = buildGeometryParams(wkt);
        if (StringUtils.isBlank(poiName)) {
            try {
                // The centroid becomes a lowercase WKT point, e.g. lon 116.4 and lat 39.9 give
                // "point(116.4 39.9)", which is passed to the district lookup with level 3.
                Double lon = (Double) wktMap.get("lon");
                Double lat = (Double)  wktMap.get("lat");
                Short level=3;
                String geometry ="point("+lon+" "+lat+")";
                // Only the first row of the default list supplies the district id; an empty list
                // throws here and lands in the catch below.
                List<DmDistrict> list= dmDistrictDao.queryDefault();
                Long districtId=list.get(0).getId();
                List<DistrictItemDTO> districtItemDTOS=  districtService.queryDistrictItem(districtId,level,geometry);
                // The first matching district's name fills both poiName and address; no match
                // leaves both empty.
                if(districtItemDTOS.size()>0){
                    poiName=districtItemDTOS.get(0).getName();
                    address= districtItemDTOS.get(0).getName();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        //处理部级整合数据
        if (ObjectUtils.isNotEmpty(webCombineCloudQueryParam.getCountry())) {
            for (int i = 0, size = webCombineCloudQueryParam.getCountry().size(); i < size; i++) {
                GroupCloudQueryParam groupCloudQueryParam = webCombineCloudQueryParam.getCountry().get(i);
                String group = groupCloudQueryParam.getGroup();
                String layers = groupCloudQueryParam.getLayers();
                if (isSkipped(group, layers)) {
                    continue;
                }
                //获取参与云查询的项
                List<CloudQueryItem> cloudQueryItems = cloudQueryItemService.getUserCloudQueryItems(currentUserId, wkt,group, layers,null);
                // Builds tag to list of item names, with a non-null item time appended as
                // yyyyMMdd. For example, items (tag "A", name "n1", with a time) and (tag "A",
                // name "n2", no time) give {"A": ["n1_<yyyyMMdd>", "n2"]}. A null tag or name
                // becomes "", so all untagged items share one "" group.
                final Map<String, List<String>> map = cloudQueryItems.stream().map(cloudQueryItem -> {
                    String tag = cloudQueryItem.getTag() == null ? "" : cloudQueryItem.getTag();
                    String name = cloudQueryItem.getName() == null ? "" : cloudQueryItem.getName();
                    String time = cloudQueryItem.getTime() == null ? "" : DateFormatUtils.format(cloudQueryItem.getTime(), "yyyyMMdd");
                    if (StringUtils.isNotBlank(time)) {
                        name += "_" + time;
                    }
                    //分析类型
                    return MapUtil.builder("tag", tag)
                            .put("name", name)
                            .build();
                }).collect(Collectors.groupingBy(item -> item.get("tag"), Collectors.mapping(item -> item.get("name"), Collectors.toList())));
                final List<String> queryIds = new ArrayList<>();
                // A tag whose request fails is logged and left out of queryIds. If every tag fails,
                // the call throws and the record below is not saved.
                map.forEach((tag, names) -> { //name为分析类型
                    // The names of one tag become its analysis type, e.g. ["n1", "n2"] gives
                    // "n1、n2".
                    String analyzeType = StringUtils.join(names, "、");
                    try {
                        // Each tag gets its own remote request and saved CloudQuery, all under the
                        // shared requestId.
                        CloudQuery cloudQuery = sendCloudQuery(wktMap, wkt,webCombineCloudQueryParam.getWidth(),webCombineCloudQueryParam.getHeight(), tag, currentUserId, analyzeType,requestId);
                        queryIds.add(cloudQuery.getId());
                    } catch (Exception exception) {
                        log.error("[" + tag + "]云查询失败！", exception);
                    }
                });
                // When the entry has no items the map is empty, so this check passes and a record
                // with an empty cloudId is still saved.
                if (queryIds.isEmpty() && !map.isEmpty()) {
                    throw new RuntimeException("调用云查询服务失败！");
                }
                // Successful query ids are joined with commas, e.g. "id1,id2", and stored both as
                // cloudId and inside params.
                String queryIdString = StringUtils.join(queryIds, ",");
                Map<String, Object> params = MapUtil.<String, Object>builder("requestId", requestId)
                        .put("queryIds", queryIdString)
                        .put("wkt", wkt)
                        .put("width",webCombineCloudQueryParam.getWidth())
                        .put("height", webCombineCloudQueryParam.getHeight())
                        .put("group", group)
                        .put("layers", layers).build();
                // Status 0 marks the record unfinished; getRecordStateByRequestIds treats null or
                // 0 that way and polls the national service for GJ records.
                CloudQueryRecord cloudQueryRecord = CloudQueryRecord.builder()
                        .requestId(requestId)
                        .userId(currentUserId)
                        .cloudId(queryIdString)
                        .param(JSONObject.toJSONString(params))
                        .status(0)
                        .type(BizEnum.GJ.value)
                        .updateTime(new Date())
                        .wkt(wkt)
                        .lon((Double) wktMap.get("lon"))
                        .lat((Double) wktMap.get("lat"))
                        .area((Double) wktMap.get("mj"))
                        .tag(group)
                        .queryTime(new Date())
                        .name(poiName)
                        .address(address)
                        .build();
                cloudQueryRecordService.saveRecord(cloudQueryRecord);
            }
        }
        // Collects the services of every province entry processed so far, for the single rule
        // request below.
        List<Map<String, String>> serviceRuleList = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(webCombineCloudQueryParam.getProvince())) {
            // After this loop ruleIndex points at the last entry that is not skipped, or stays -1
            // when all are skipped, in which case no rule request is sent.
            int ruleIndex = -1;
            for (int j = 0; j < webCombineCloudQueryParam.getProvince().size(); j++) {
                GroupCloudQueryParam ruleParam = webCombineCloudQueryParam.getProvince().get(j);
                if (!isSkipped(ruleParam.getGroup(), ruleParam.getLayers())) {
                    ruleIndex = j;
                }
            }
            for (int i = 0, size = webCombineCloudQueryParam.getProvince().size(); i < size; i++) {
                GroupCloudQueryParam groupCloudQueryParam = webCombineCloudQueryParam.getProvince().get(i);
                // The payload is built before the skip check below, so skipped entries build one
                // and drop it; each entry gets fresh random AnalysisID and DK_ID values.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AnalysisID", UUID.randomUUID().toString());
                jsonObject.put("ApplicationGUID", "APP");
                jsonObject.put("SFFHTX", false);
                jsonObject.put("YearMonth", "");
                jsonObject.put("areaType", "ProjectArea");
                jsonObject.put("bufferDistance", 500);
                jsonObject.put("drawBlocks", true);
                jsonObject.put("drawWidth", 5);
                jsonObject.put("inCoorFormat", "WKT");
                jsonObject.put("outCoorFormat", "WKT");
                jsonObject.put("getImage", true);
                jsonObject.put("color", "#f73131");
                JSONObject subJsonObject = new JSONObject();
                // The geometry is sent as a single block holding the raw WKT, not the buffered
                // range, with WKID given as the string "4490".
                subJsonObject.put("DK_ID", UUID.randomUUID().toString());
                subJsonObject.put("WKID", "4490");
                subJsonObject.put("WKT", wkt);
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(subJsonObject);
                jsonObject.put("Blocks", jsonArray);

                String group = groupCloudQueryParam.getGroup();
                String layers = groupCloudQueryParam.getLayers();
                if (isSkipped(group, layers)) {
                    continue;
                }
                // Provincial items come from a different service and entity than the national ones
                // and are filtered by the same group and layers.
                List<CloudQueryItemSj> cloudQueryItems = cloudQueryItemSjService.getUserCloudQueryItems(currentUserId, wkt,
                        group, layers);
                List<Map<String, String>> serviceList = new ArrayList<>();
                if (!CollectionUtils.isEmpty(cloudQueryItems)) {
                    // Each item is reduced to the three keys serviceId, serviceName and groupType
                    // expected in the payload's serviceList.
                    List<Map<String, String>> services = cloudQueryItems.stream().map(item -> {
                        Map<String, String> service = new HashMap<>();
                        service.put("serviceId", item.getServiceid());
                        service.put("serviceName", item.getServicename());
                        service.put("groupType", item.getGrouptype());
                        return service;
                    }).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(services)) {
                        serviceList.addAll(services);
                        serviceRuleList.addAll(services);
                    }
                }
                // An entry with no items still sends its request, with an empty serviceList.
                jsonObject.put("serviceList", serviceList);
                // 发送省级云查询
                String uniqueTaskId = cloudQueryHttpUtil.sendProvincialCloudQuery(jsonObject);
                if (StringUtils.isBlank(uniqueTaskId)) {
                    throw new RuntimeException("调用云查询服务失败！");
                }
                // The param column is serialized here, before the serviceList swap below, so it
                // always holds only this entry's own services.
                CloudQueryRecord cloudQueryRecord = CloudQueryRecord.builder()
                        .cloudId(uniqueTaskId)
                        .requestId(requestId)
                        .userId(currentUserId)
                        .param(jsonObject.toJSONString())
                        .status(0)
                        .updateTime(new Date())
                        .type(BizEnum.SJ.value)
                        .wkt(wkt)
                        .lon((Double) wktMap.get("lon"))
                        .lat((Double) wktMap.get("lat"))
                        .area((Double) wktMap.get("mj"))
                        .tag(group)
                        .name(poiName)
                        .address(address)
                        .queryTime(new Date())
                        .build();
                // Only the last province entry that is not skipped sends the rule request. It carries
                // serviceRuleList, which holds the services from every province entry processed so
                // far, not just this one, and its task id is stored on this entry's record only.
                if (webCombineCloudQueryParam.isRule() && i == ruleIndex) {
                    // The same payload object is reused, with its serviceList replaced by the
                    // accumulated list, after the provincial request has been sent.
                    jsonObject.put("serviceList", serviceRuleList);
                    String ruleUniqueTaskId = cloudQueryHttpUtil.sendProvincialCloudRule(jsonObject);
                    cloudQueryRecord.setCloudRuleId(ruleUniqueTaskId);
                }
                // One SJ record per province entry that is not skipped, carrying the rule task id
                // only on the ruleIndex entry.
                cloudQueryRecordService.saveRecord(cloudQueryRecord);
            }
        }
        // The caller polls with this id, which covers every GJ and SJ record saved above.
        return requestId;
    }

    @Override
    public JSONObject sendAppCloudQuery(AppCloudQueryParam appCloudQueryParam) throws Exception {
        // The app sends its query as a JSON string; Gson maps it onto CloudQueryParam, whose range
        // is used as the WKT.
        CloudQueryParam queryParam = new Gson().fromJson(appCloudQueryParam.getParam(), CloudQueryParam.class);
        String currentUserId = tokenService.queryCurrentSysUserId();
        Map<String, Object> wktMap = buildGeometryParams(queryParam.getRange());
        // Uses the caller's request id and cloud tag directly, and saves only the CloudQuery with
        // no CloudQueryRecord, so this query is not counted by getRecordStateByRequestIds.
        CloudQuery cloudQuery = sendCloudQuery(wktMap,queryParam.getRange(),queryParam.getWidth(),queryParam.getHeight(),appCloudQueryParam.getCloudTag(),currentUserId,queryParam.getAnalyzetype(),appCloudQueryParam.getRequestId());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("xzqdm", cloudQuery.getXzqdm());
        jsonObject.put("name",cloudQuery.getName());
        jsonObject.put("id",cloudQuery.getId());
        jsonObject.put("requestid",cloudQuery.getRequestId());
        return jsonObject;
    }

    @Override
    public String getResultDetailUrl(String requestId, String type) throws Exception {
        String currentUserId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(currentUserId), "无法获取用户登录信息！");
        // Loads all of the user's items unfiltered; their tags are relabelled below only for the
        // copy sent with the result URL.
        List<CloudQueryItem> cloudQueryItems = cloudQueryItemService.getUserCloudQueryItems(currentUserId, null,
                null, null,null);
        // With type "1", every tag except "基础查询" becomes "高级查询"; any other type, including null,
        // labels every item "云查询".
        if (StringUtils.equals(type, "1")) { //根据type的值来判断是否是高级云查询
            cloudQueryItems.forEach(cloudQueryItem -> {
                if (!StringUtils.equals(cloudQueryItem.getTag(), "基础查询")) {
                    cloudQueryItem.setTag("高级查询");
                }
            });
        } else {
            cloudQueryItems.forEach(cloudQueryItem -> cloudQueryItem.setTag("云查询"));
        }
        // With no CloudQuery under this request id the call fails before any remote detail is
        // fetched.
        List<CloudQuery> cloudQueries = cloudQueryService.listByRequestId(requestId);
        if (CollectionUtils.isEmpty(cloudQueries)) {
            throw new RuntimeException("云查询记录不存在！");
        }
        JSONObject detail = new JSONObject();
        // Details of all queries are merged into one object, so a key that appears in several
        // responses keeps the value of the last query in list order.
        for (CloudQuery cloudQuery : cloudQueries) {
            JSONObject jsonObject = cloudQueryHttpUtil.getCloudQueryResultDetail(cloudQuery.getId());
            try {
                detail.putAll(jsonObject);
            } catch (Exception exception) {
                log.error("解析云查询结果详情失败！", exception);
            }
        }
        // Area, name and query time are taken from the first query only.
        JSONObject data = new JSONObject();
        data.put("area", cloudQueries.get(0).getArea());
        data.put("name", cloudQueries.get(0).getName());
        data.put("queryTime", cloudQueries.get(0).getQuerytime());
        detail.put("data", data);
        // The relabelled items and the merged detail are both passed as JSON strings to build the
        // URL.
        return cloudQueryHttpUtil.getCloudQueryResultUrl(requestId, JSONObject.toJSONString(cloudQueryItems),
                detail.toJSONString());
    }

    @Override
    public List<CloudQueryNode> getCloudQueryItem(Integer displaySet) throws Exception {
        String currentUserId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(currentUserId), "无法获取用户登录信息！");
        // A null displaySet is passed on as 8.
        List<CloudQueryItem> cloudQueryItems = cloudQueryItemService.getUserCloudQueryItems(currentUserId, null,
                null, null,displaySet==null?8:displaySet);
        if (CollectionUtils.isEmpty(cloudQueryItems)) {
            throw new RuntimeException("云查询项不存在！");
        }
        // Items are grouped by node id so that each node can carry its own items.
        Map<String, List<CloudQueryItem>> groups = cloudQueryItems.stream().collect(Collectors.groupingBy(CloudQueryItem::getNodeid));
        List<CloudQueryNode> results = new ArrayList<>();
        // Nodes are fetched in one call; a group whose node id has no matching node is dropped
        // from the result.
        List<CloudQueryNode> nodes = cloudQueryNodeService.listByIds(new ArrayList<>(groups.keySet()));
        // Result order follows the iteration order of the groups map, not the order of the nodes
        // list.
        groups.forEach((nodeId, items) -> nodes.stream().filter(node -> node.getId().equals(nodeId))
                .findFirst().ifPresent(node -> {
                    node.setItems(items);
                    results.add(node);
                }));
        return results;
    }

    /**
     * An entry with a blank group or layers value, or one containing the text "undefined", is
     * skipped.
     */
    private static boolean isSkipped(String group, String layers) {
        // The blank checks come first, so indexOf only runs on non-null values; e.g. group "g1"
        // with layers "undefined,x" is skipped.
        return StringUtils.isBlank(group) || StringUtils.isBlank(layers) ||
                group.indexOf("undefined") != -1 || layers.indexOf("undefined") != -1;
    }

    /**
     * 发送云查询
     *
     * @param wkt
     * @return
     * @throws ParseException
     */
    private CloudQuery sendCloudQuery(Map<String, Object> params, String wkt, Integer width, Integer height, String tag, String userId, String analyzeType, String requestId) throws FactoryException, TransformException, ParseException {
        // Hutool's builder writes into the given map itself, so width, height, analyzetype and
        // options land in params before it is serialized. Across the tag loop the same map is
        // reused, so each call overwrites the previous tag's analyzetype.
        MapUtil.builder(params)
                .put("width", width)
                .put("height", height)
                .put("analyzetype", analyzeType)
                .put("options", 3)
                .build();
        String paramJson = JSONObject.toJSONString(params);
        // An empty or null response ends this query with an exception; in the tag loop that
        // exception is caught and logged per tag.
        JSONObject responseData = cloudQueryHttpUtil.sendCloudQuery(userId, paramJson, requestId, null, tag);
        if (MapUtil.isEmpty(responseData)) {
            throw new RuntimeException("云查询失败！");
        }
        // The id comes from the remote response and becomes the query's key; area also comes from
        // the response, while lon and lat come from the local centroid.
        CloudQuery cloudQuery = CloudQuery.builder()
                .requestId(requestId)
                .id(MapUtil.getStr(responseData, "id"))
                .wkt(wkt)
                .nodeId(cloudQueryConfigService.getNodeId())
                .isCollect(0)
                .isDeleted(0)
                .tag(tag)
                .mark(0)
                .param(paramJson)
                .userId(userId)
                .querytime(new Date())
                .type(1)
                .area(MapUtil.getDouble(responseData, "area"))
                .lon(MapUtil.getDouble(params, "lon"))
                .lat(MapUtil.getDouble(params, "lat"))
                .weight(100)
                .state(CloudQueryState.REQUESTED.code)
                .build();
        // Saved with state REQUESTED under the shared requestId, which listByRequestId later uses
        // in getResultDetailUrl.
        cloudQueryService.save(cloudQuery);
        return cloudQuery;
    }

    /**
     * Returns range, mj, lon and lat, where range is the WKT to query, mj is area divided by
     * 666.7, and lon and lat are the geometry's centroid.
     */
    private Map<String, Object> buildGeometryParams(String wkt) throws ParseException, FactoryException, TransformException {
        String range;
        Double area;
        // Points keep their WKT and take their area from calculateArea, which may return null.
        // Lines are buffered first; lines and other shapes are transformed before measuring.
        Geometry geometry = GeometryUtils.wktToGeometry(wkt,GeometryUtils.GEOMETRY_SRID);
        ShapeType shapeType = GeometryUtils.getShapeTypeByWkt(wkt);
        if (shapeType == ShapeType.POINT) {
            range = wkt;
            // A point has no area of its own, so it is measured by calculateArea; a null result
            // stays null in mj.
            area = cloudQueryService.calculateArea(GeometryUtils.geometryToWkt(geometry));
            if (area != null) {
                // For example, an area of 6667 becomes 10.0.
                area = area / 666.7;
            }
        } else if (shapeType == ShapeType.LINE_STRING || shapeType == ShapeType.MULTI_LINE_STRING) {
            // The line is replaced by its buffered polygon, so range, area and centroid all
            // describe the buffer and not the line.
            geometry = geometry.buffer(GeometryUtils.DEFAULT_BUFFER);
            range = GeometryUtils.geometryToWkt(geometry);
            area = GeometryUtils.transform(geometry).getArea() / 666.7;
        } else {
            // Polygons and any other shape keep their original WKT as range.
            range = wkt;
            Geometry newGeometry = GeometryUtils.transform(geometry);
            area = newGeometry.getArea() / 666.7;
        }
        return MapUtil.<String, Object>builder("range", range)
                .put("mj", area)
                .put("lon", geometry.getCentroid().getX())
                .put("lat", geometry.getCentroid().getY())
                .build();
    }



    /**
     * 根据requestId获取云查询记录状态
     *
     * @param requestId
     * @return
     * @throws Exception
     */
    @Override
    @Transactional
    public Map<String, Integer> getRecordStateByRequestIds(String requestId) throws Exception {
        // Counts the records saved under one request id and how many of them have finished.
        Integer success = 0;
        Integer total = 0;

        // Null entries are included in total but never counted as a success.
        List<CloudQueryRecord> cloudQueries = cloudQueryRecordService.selectALLCloudQueryByRequestId(requestId);
        total = cloudQueries.size();
        for (CloudQueryRecord unFinshed : cloudQueries) {
            if (unFinshed == null) {

                continue;
            } else if (unFinshed.getStatus() == null || unFinshed.getStatus() == 0) {
                Map<String, Integer> result = null;

                // Records whose type matches neither value leave result null and add nothing to
                // success.
                if (unFinshed.getType() == BizEnum.SJ.value) {
                    // The whole request id is passed, not the single record, and each value of 1
                    // in the returned map adds one to success.
                    result = provincialCloudQueryService.getRecordStateByRequestIds(new ArrayList<String>() {{
                        add(requestId);
                    }});


                } else if (unFinshed.getType() == BizEnum.GJ.value) {
                    result = nationalCloudQueryService.getRecordStateByRequestIds(new ArrayList<String>() {{
                        add(requestId);
                    }});
                }
                if (result != null) {
                    for (Integer state : result.values()) {
                        if (state == 1) {
                            success++;
                        }
                    }
                }

            } else {
                // Any non-zero status counts as a success without a remote call.
                success++;
            }
        }
        // Effectively final copies are needed because the anonymous map initializer below cannot
        // read the reassigned locals.
        Integer successCount = success;
        Integer totalCount = total;
        // Double-brace initialization returns an anonymous HashMap subclass that holds totalCount
        // and successCount.
        return new HashMap<String, Integer>() {{
            put("totalCount", totalCount);
            put("successCount", successCount);
        }};
    }

}
