/*
 * Turns a user's drawn geometry into remote cloud queries, stores them, and later builds result
 * pages and item trees from what was stored. The web entry groups the user's query items by tag
 * and sends one remote request per tag through the private sendCloudQuery. All of these requests
 * share one request id, and a summary record then lists the returned query ids. The app entry
 * sends a single request under a caller-supplied id. buildGeometryParams turns the WKT into a
 * range, an area and a centroid before each request. getResultDetailUrl later finds the stored
 * queries by request id and merges their remote details.
 */
package com.garralin.ns.znts.service.impl;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.base.enums.ShapeType;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.znts.dto.AppCloudQueryParam;
import com.garralin.ns.znts.dto.CloudQueryParam;
import com.garralin.ns.znts.dto.WebCloudQueryParam;
import com.garralin.ns.znts.entity.CloudQuery;
import com.garralin.ns.znts.entity.CloudQueryItem;
import com.garralin.ns.znts.entity.CloudQueryNode;
import com.garralin.ns.znts.entity.CloudQueryRecord;
import com.garralin.ns.znts.enums.CloudQueryState;
import com.garralin.ns.znts.service.CloudQueryItemService;
import com.garralin.ns.znts.service.CloudQueryNodeService;
import com.garralin.ns.znts.service.CloudQueryRecordService;
import com.garralin.ns.znts.service.CloudQueryService;
import com.garralin.ns.znts.service.ICloudQueryConfigService;
import com.garralin.ns.znts.service.NationalCloudQueryService;
import com.garralin.ns.znts.util.CloudQueryHttpUtil;
import com.google.gson.Gson;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 云查询功能服务
 */
@Service
public class NationalCloudQueryServiceImpl implements NationalCloudQueryService {

    private static final Logger log = LogManager.getLogger(NationalCloudQueryServiceImpl.class);

    /**
     * HTTP helper used for three remote calls: sending a query, fetching one query's result
     * detail, and building the result URL.
     */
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

    @Override
    public String sendCloudQuery(WebCloudQueryParam param) throws Exception {
        // 检查用户是否登录
        String userId = this.tokenService.queryCurrentSysUserId();
        // Assert.isTrue throws IllegalArgumentException with this message when no user id is
        // found, so no items are loaded and no request is sent.
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        // Items are filtered by user, WKT and group; the fourth filter, which getCloudQueryItem
        // fills with displaySet, is left null here.
        List<CloudQueryItem> cloudQueryItems = this.cloudQueryItemService.getUserCloudQueryItems(userId, param.getWkt(),
                param.getGroup(), null);
        // Each item becomes a tag/name pair; a null tag or name becomes an empty string, so
        // untagged items all fall into one "" group and are still sent as a query.
        Map<String, List<String>> map = cloudQueryItems.stream()
                .map(item -> {
                    String tag = item.getTag() == null ? "" : item.getTag();
                    String name = item.getName() == null ? "" : item.getName();
                    // A non-null time is appended to the name, so an item named A becomes A_
                    // followed by its yyyyMMdd date; a null time leaves the name as it is.
                    String time = item.getTime() == null ? "" : DateFormatUtils.format(item.getTime(), "yyyyMMdd");
                    if (StringUtils.isNotBlank(time)) {
                        name = name + "_" + time;
                    }
                    return MapUtil.builder("tag", tag)
                            .put("name", name)
                            .build();
                })
                .collect(Collectors.groupingBy(item -> item.get("tag"), Collectors.mapping(item -> item.get("name"), Collectors.toList())));
        // One random id ties every per-tag CloudQuery row and the summary record together;
        // getResultDetailUrl later looks the queries up by it.
        String requestId = UUID.randomUUID().toString();
        List<String> queryIds = new ArrayList<>();
        // One remote query is sent per tag. A failing tag is only logged, so queryIds can be
        // shorter than the tag count. If every tag fails, the call throws and the record below is
        // not saved.
        map.forEach((tag, names) -> {
            // The names of one tag are joined into the analysetype value, for example A and B
            // become "A、B".
            String analyzeType = StringUtils.join(names, "、");
            try {
                CloudQuery cloudQuery = this.sendCloudQuery(param.getWkt(), param.getWidth(), param.getHeight(), tag, userId, analyzeType, requestId);
                queryIds.add(cloudQuery.getId());
            } catch (Exception e) {
                log.error("[" + tag + "]云查询失败！", e);
            }
        });
        // When the user has no matching items the map is empty, nothing is sent, and the record is
        // still saved with an empty cloudId.
        if (queryIds.isEmpty() && !map.isEmpty()) {
            throw new RuntimeException("调用云查询服务失败！");
        }
        // The ids are joined with commas, for example id1,id2, and stored both as cloudId and
        // inside the saved params.
        String queryIdString = StringUtils.join(queryIds, ",");
        Map<String, Object> params = MapUtil.builder("requestId", (Object) requestId).put("queryIds", queryIdString).put("wkt", param.getWkt())
                .put("width", param.getWidth()).put("height", param.getHeight())
                .put("group", param.getGroup()).build();
        // The record is built only after every tag request has finished, so its cloudId lists just
        // the queries that succeeded.
        CloudQueryRecord cloudQueryRecord = CloudQueryRecord.builder()
                .requestId(requestId)
                .userId(userId)
                .cloudId(queryIdString)
                .param(JSONObject.toJSONString(params))
                .status(0)
                .type(1)
                .updateTime(new Date())
                .build();
        // 保存云查询记录
        this.cloudQueryRecordService.save(cloudQueryRecord);

        return requestId;
    }

    @Override
    public com.alibaba.fastjson.JSONObject sendAppCloudQuery(AppCloudQueryParam appCloudQueryParam) throws Exception {
        // The app passes its query parameters as a JSON string parsed with Gson; range is used as
        // the WKT. There is no login assertion here, so the user id is passed on as resolved.
        CloudQueryParam queryParam = new Gson().fromJson(appCloudQueryParam.getParam(), CloudQueryParam.class);
        String userId = this.tokenService.queryCurrentSysUserId();
        CloudQuery cloudQuery = this.sendCloudQuery(queryParam.getRange(),
                queryParam.getWidth(),
                queryParam.getHeight(), appCloudQueryParam.getCloudTag(), userId, queryParam.getAnalyzetype(),
                appCloudQueryParam.getRequestId());
        // The reply carries only these four fields of the saved query.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("xzqdm", cloudQuery.getXzqdm());
        jsonObject.put("name", cloudQuery.getName());
        jsonObject.put("id", cloudQuery.getId());
        jsonObject.put("requestid", cloudQuery.getRequestId());
        return jsonObject;
    }

    @Override
    public String getResultDetailUrl(String requestId, String type) throws Exception {
        //检查用户是否登录
        String userId = this.tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        // All the user's items are loaded unfiltered. Their tags are rewritten only on these
        // loaded objects, which are then serialised into the URL request; nothing here saves them.
        List<CloudQueryItem> cloudQueryItems = this.cloudQueryItemService.getUserCloudQueryItems(userId, null, null, null);
        // Type "1" keeps "基础查询" and relabels every other item "高级查询"; any other value, null
        // included, relabels all items "云查询".
        if (StringUtils.equals(type, "1")) {
            cloudQueryItems.forEach(cloudQueryItem -> {
                if (!StringUtils.equals(cloudQueryItem.getTag(), "基础查询")) {
                    cloudQueryItem.setTag("高级查询");
                }
            });
        } else {
            cloudQueryItems.forEach(cloudQueryItem -> {
                cloudQueryItem.setTag("云查询");
            });
        }

        List<CloudQuery> cloudQueries = this.cloudQueryService.listByRequestId(requestId);
        if (CollectionUtils.isEmpty(cloudQueries)) {
            throw new RuntimeException("云查询记录不存在！");
        }

        JSONObject detail = new JSONObject();
        for (CloudQuery cloudQuery : cloudQueries) {
            // Details are merged with putAll, so a key returned by a later query overwrites the
            // same key from an earlier one. The try covers only the merge, so a failing HTTP call
            // stops the method.
            JSONObject jsonObject = this.cloudQueryHttpUtil.getCloudQueryResultDetail(cloudQuery.getId());
            try {
                detail.putAll(jsonObject);
            } catch (Exception e) {
                log.error("解析云查询结果详情失败！", e);
            }
        }
        // Area, name and query time are taken from the first stored query only. The data key is
        // put after the merge, so it replaces any data key from the remote details.
        JSONObject data = new JSONObject();
        data.put("area", cloudQueries.get(0).getArea());
        data.put("name", cloudQueries.get(0).getName());
        data.put("queryTime", cloudQueries.get(0).getQuerytime());
        detail.put("data", data);

        return this.cloudQueryHttpUtil.getCloudQueryResultUrl(requestId, JSONObject.toJSONString(cloudQueryItems), detail.toJSONString());
    }

    @Override
    public List<CloudQueryNode> getCloudQueryItem(Integer displaySet) throws Exception {
        //检查用户是否登录
        String userId = this.tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        // A null displaySet is replaced by 8 before filtering.
        List<CloudQueryItem> cloudQueryItems = this.cloudQueryItemService.getUserCloudQueryItems(userId, null, null, displaySet == null ? 8 : displaySet);
        if (CollectionUtils.isEmpty(cloudQueryItems)) {
            throw new RuntimeException("云查询项不存在！");
        }

        // Collectors.groupingBy throws NullPointerException if any item has a null node id.
        Map<String, List<CloudQueryItem>> groups = cloudQueryItems.stream().collect(Collectors.groupingBy(CloudQueryItem::getNodeid));
        List<CloudQueryNode> results = new ArrayList<>();
        // Nodes are fetched in one call for all node ids. A group whose node is not returned is
        // dropped, and the result order follows the grouping map, not the node list.
        List<CloudQueryNode> nodes = this.cloudQueryNodeService.listByIds(new ArrayList<>(groups.keySet()));
        groups.forEach((nodeId, items) -> {
            nodes.stream().filter(node -> node.getId().equals(nodeId)).findFirst().ifPresent(node -> {
                node.setItems(items);
                results.add(node);
            });
        });
        return results;
    }

    //发起一次云查询
    private CloudQuery sendCloudQuery(String wkt,
                                      Integer width,
                                      Integer height,
                                      String tag,
                                      String userId,
                                      String analyzeType,
                                      String requestId
    ) throws FactoryException, TransformException, ParseException {
        // 校验并获取geometry参数
        Map<String, Object> params = this.buildGeometryParams(wkt);
        // MapUtil.builder(params) writes into the same map, so these entries land in params even
        // though the built value is discarded.
        MapUtil.builder(params)
                .put("width", width)
                .put("height", height)
                .put("analysetype", analyzeType)
                .put("options", 3)
                .build();
        // Serialised after the additions, so paramJson holds range, mj, lon, lat, width, height,
        // analysetype and options.
        String paramJson = JSONObject.toJSONString(params);

        // 发送到云查询
        JSONObject responseData = this.cloudQueryHttpUtil.sendCloudQuery(userId, paramJson, requestId, null, tag);
        // A null or empty response throws. In the web flow this is caught per tag, so only that
        // tag is skipped.
        if (MapUtil.isEmpty(responseData)) {
            throw new RuntimeException("云查询失败！");
        }

        // 保存记录
        CloudQuery cloudQuery = CloudQuery.builder()
                .requestId(requestId)
                .id(MapUtil.getStr(responseData, "id"))
                .wkt(wkt)
                .nodeId(this.cloudQueryConfigService.getNodeId())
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
        // Saved only after a non-empty response. The id and the stored area come from the remote
        // response, not from the locally computed mj.
        this.cloudQueryService.save(cloudQuery);

        return cloudQuery;
    }

    private Map<String, Object> buildGeometryParams(String wkt) throws ParseException, FactoryException, TransformException {
        // The WKT is parsed with GEOMETRY_SRID, and this geometry also supplies the centroid
        // returned below.
        Geometry geometry = GeometryUtils.wktToGeometry(wkt, GeometryUtils.GEOMETRY_SRID);
        Double area;
        ShapeType shapeType = GeometryUtils.getShapeTypeByWkt(wkt);
        String range;
        // For a point, the area comes from cloudQueryService.calculateArea and may be null, in
        // which case mj is sent as null.
        if (shapeType == ShapeType.POINT) {
            range = wkt;
            area = this.cloudQueryService.calculateArea(GeometryUtils.geometryToWkt(geometry));
            if (area != null) {
                // 平方米转亩
                area = area / 666.7;
            }
        } else if (shapeType == ShapeType.LINE_STRING || shapeType == ShapeType.MULTI_LINE_STRING) {
            // A line is buffered by DEFAULT_BUFFER so it encloses an area. Because geometry is
            // reassigned, range, area and centroid all use the buffered shape.
            geometry = geometry.buffer(GeometryUtils.DEFAULT_BUFFER);
            range = GeometryUtils.geometryToWkt(geometry);
            area = GeometryUtils.transform(geometry).getArea() / 666.7;
        } else {
            range = wkt;
            // Lines and polygons are transformed before measuring area. range and the centroid
            // still use the untransformed geometry.
            Geometry newGeometry = GeometryUtils.transform(geometry);
            // The area is divided into mu as in the point branch, for example 6667 square metres
            // gives 10.
            area = newGeometry.getArea() / 666.7;
        }
        // The centroid is the point itself for a point, the buffered shape for a line, and the
        // untransformed shape otherwise.
        return MapUtil.builder("range", (Object) range)
                .put("mj", area)
                .put("lon", geometry.getCentroid().getX())
                .put("lat", geometry.getCentroid().getY())
                .build();
    }
}
