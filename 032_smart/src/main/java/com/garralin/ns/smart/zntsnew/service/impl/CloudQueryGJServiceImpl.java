/*
 * Sends a national cloud query for each analysis group and later reads back one group's result
 * detail. sendCloudQuery collects the user's query items for each requested group and posts one
 * request per group using a shared parameter map. It passes the request id from each response into
 * the next request. It then saves a record holding the last request id and a JSON map from group
 * to returned id. queryAnalysResult finds that record by request id, fetches the group's detail
 * and, when encryption is enabled, rewrites every location box into encrypted coordinates. A
 * record saved with status 0 is refused on read until that status changes.
 */
package com.garralin.ns.smart.zntsnew.service.impl;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.ns.base.util.CommonsUtil;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;
import com.garralin.ns.smart.znts.service.CloudQueryItemService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;
import com.garralin.ns.smart.zntsnew.dto.CentroidInfo;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.dto.CloudGjQueryParamDTO;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;
import com.garralin.ns.smart.zntsnew.enums.CloudQueryType;
import com.garralin.ns.smart.zntsnew.service.CloudQueryGJService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryRecordNewService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @description: 新版国家云查询服务实现类
 */
@Service
public class CloudQueryGJServiceImpl implements CloudQueryGJService {

    @Autowired
    private CloudQueryItemService cloudQueryItemService;

    @Autowired
    private CloudQueryHttpUtil cloudQueryHttpUtil;

    @Autowired
    private CloudQueryRecordNewService cloudQueryRecordNewService;
    @Autowired
    private BizEncryptRecordsService bizEncryptRecordsService;
    /**
     * When true, queryAnalysResult encrypts every location box before returning it; the property
     * defaults to false.
     */
    @Value("${cloud.encryption.enable:false}")
    private boolean encryptioneEnable;

    @Override
    public String sendCloudQuery(String userId, String taskId, CloudAnalaysParamDTO param, CentroidInfo info) {
        //基础请求参数
        Map<Object, Object> queryParam = MapUtil
                .builder()
                .put("width", param.getWidth())
                .put("height", param.getHeight())
                .put("range", info.getWkt())
                .put("options", 3)
                .put("lon", info.getLon())
                .put("lat", info.getLat())
                .put("mj", CommonsUtil.BigDecimals.divDouble(info.getArea(), 666.7, 2)).build();

        // Maps a group name to that user's items for the group. Groups that found no items are
        // left out, so one request is sent per remaining group.
        Map<String, List<CloudQueryItem>> requestMap = new HashMap<>();
        // Maps a group name to the id returned for that group's request; it is saved as JSON in
        // the record's cid.
        Map<String, String> cidMap = new HashMap<>();
        // Null for the first request. Each response's requestId is passed into the next request,
        // and the last one becomes the record's rid.
        String requestId = null;

        List<CloudGjQueryParamDTO> country = param.getCountry();
        for (CloudGjQueryParamDTO paramDTO : country) {
            List<CloudQueryItem> items = cloudQueryItemService.getUserCloudQueryItems(userId, info.getWkt(), paramDTO.getGroup(),
                    String.join(",", paramDTO.getLayer()), null);
            if (!items.isEmpty()) {
                requestMap.put(paramDTO.getGroup(), items);
            }
        }

        // Failing here happens before anything is sent or saved, so no record exists for a query
        // that found no items.
        if (requestMap.isEmpty()) {
            throw new RuntimeException("该用户未找到可用分析项！");
        }

        //云查询记录表
        CloudQueryRecordNew record = CloudQueryRecordNew.builder()
                .startTime(new Date())
                .type(CloudQueryType.GJ.value)
                .status(0)
                .taskId(taskId)
                .total(requestMap.size())
                .build();

        // Groups are sent in HashMap iteration order, not in the order of param.getCountry(); the
        // record's total equals the number of these groups.
        for (Map.Entry<String, List<CloudQueryItem>> entry : requestMap.entrySet()) {
            //分析类型
            queryParam.put("analyzetype", String.join("、", entry.getValue().stream().map(m -> {
                // Each item contributes its name, plus an _yyyyMMdd suffix from its time when it
                // has one; the names are joined with 、 into analyzetype.
                String analyze = m.getName();
                if (m.getTime() != null) {
                    String format = DateFormatUtils.format(m.getTime(), "yyyyMMdd");
                    analyze += "_" + format;
                }
                return analyze;
            }).collect(Collectors.toList())));
            //组名
            queryParam.put("group", entry.getKey());
            //请求ID
            queryParam.put("requestId", requestId);

            JSONObject object = cloudQueryHttpUtil.sendCloudQuery(userId, JSON.toJSONString(queryParam), requestId, null, entry.getKey());
            // An empty or null response aborts the whole call. Requests already sent for earlier
            // groups go unrecorded, because the record is saved only after the loop.
            if (MapUtil.isEmpty(object)) {
                throw new RuntimeException("国家云查询失败！");
            }
            String id = object.getString("id");
            requestId = object.getString("requestId");
            cidMap.put(entry.getKey(), id);
        }
        // rid is the request id from the last response, and queryAnalysResult later finds the
        // record by it.
        record.setRid(requestId);
        record.setCid(JSON.toJSONString(cidMap));
        // Saved with status 0, which queryAnalysResult rejects until the status is changed.
        cloudQueryRecordNewService.save(record);
        return record.getRid();
    }

    @Override
    public JSONObject queryAnalysResult(String rid, String group) {
        //云分析记录表
        CloudQueryRecordNew one = cloudQueryRecordNewService.getOne(Wrappers.lambdaQuery(CloudQueryRecordNew.class)
                .eq(CloudQueryRecordNew::getRid, rid));
        if (one == null) {
            throw new RuntimeException("未查到云查询分析记录！");
        }
        // Status 0 means the query is still running, so no result is fetched.
        if (one.getStatus() == 0) {
            throw new RuntimeException("国家云查询：任务正在进行中！");
        }
        //当前分组的cid
        String cid = one.getCid();
        // cid holds the group-to-id JSON written by sendCloudQuery. A group missing from it, or
        // with a blank id, has no result.
        Map<String, String> map = JSON.parseObject(cid, Map.class);
        String id = map.get(group);
        if (StringUtils.isBlank(id)) {
            throw new RuntimeException("国家云查询：该分组下无数据！");
        }
        JSONObject cloudQueryResultDetail = cloudQueryHttpUtil.getCloudQueryResultDetail(id);
        // The detail is rewritten in place. Top-level keys are groups, each group maps keys to
        // objects, and only an object's location entry changes.
        if (encryptioneEnable) {
            try {
                for (String groupKey : cloudQueryResultDetail.keySet()) {
                    JSONObject groupObject = cloudQueryResultDetail.getJSONObject(groupKey);
                    for (String key : groupObject.keySet()) {
                        // An entry that is not an object holds no location and is left as it is.
                        if (!(groupObject.get(key) instanceof JSONObject)) {
                            continue;
                        }
                        JSONObject object = groupObject.getJSONObject(key);
                        for (String valueKey : object.keySet()) {
                            Polygon polygon1;
                            // 创建一个GeometryFactory对象，为构建几何对象提供工具
                            GeometryFactory geometryFactory = new GeometryFactory();
                            if (valueKey.equals("location")) {
                                ObjectMapper mapper = new ObjectMapper();
                                // location is a JSON array of two points, [[xMin, yMin], [xMax,
                                // yMax]].
                                double[][] imageBounds = mapper.readValue(object.getString(valueKey), double[][].class);

                                double xMin = imageBounds[0][0];
                                double yMin = imageBounds[0][1];
                                double xMax = imageBounds[1][0];
                                double yMax = imageBounds[1][1];

                                // The ring starts and ends at (xMin, yMin) to close it, which puts
                                // (xMax, yMax) at index 2.
                                List<Coordinate> colist1 = new ArrayList<>();
                                colist1.add(new Coordinate(xMin, yMin));
                                colist1.add(new Coordinate(xMin, yMax));
                                colist1.add(new Coordinate(xMax, yMax));
                                colist1.add(new Coordinate(xMax, yMin));
                                colist1.add(new Coordinate(xMin, yMin));

                                // 将影像范围坐标列表转换为一个Coordinate对象数组
                                Coordinate[] cn = colist1.toArray(new Coordinate[colist1.size()]);
                                // 创建一个Polygon对象，用来表示一个多边形图形
                                polygon1 = geometryFactory.createPolygon(cn);

                                // The whole rectangle is encrypted as one WKT, so both corners are
                                // transformed together.
                                String newWkt = bizEncryptRecordsService.wktEncrypt(polygon1.toText(), EncryptType.Encrypt);

                                List<Coordinate[]> coordinates = bizEncryptRecordsService.fromWKT(newWkt);
                                // Vertices 0 and 2 of the first ring are read back because that is
                                // where the two input corners were placed. For example, box
                                // [[1,2],[3,4]] builds the ring (1 2, 1 4, 3 4, 3 2, 1 2) and
                                // takes vertices 0 and 2 from the encrypted result.
                                imageBounds[0][0] = coordinates.get(0)[0].x;
                                imageBounds[0][1] = coordinates.get(0)[0].y;
                                imageBounds[1][0] = coordinates.get(0)[2].x;
                                imageBounds[1][1] = coordinates.get(0)[2].y;
                                // The array is written back as a JSON string, the same form it was
                                // read from.
                                object.put("location", mapper.writeValueAsString(imageBounds));
                            }
                        }
                        groupObject.put(key, object);
                    }
                    cloudQueryResultDetail.put(groupKey, groupObject);
                }
            } catch (Exception ex) {
                // Any failure stops the rewriting, and no partially rewritten detail is returned.
                throw new RuntimeException("国家云查询：坐标加密失败！", ex);
            }
        }
        return cloudQueryResultDetail;
    }
}
