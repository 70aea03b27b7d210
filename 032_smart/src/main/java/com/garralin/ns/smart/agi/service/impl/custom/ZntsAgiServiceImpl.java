/*
 * Runs an intelligent map-review query and waits synchronously for its result. execute takes the
 * analysis areas as WKT strings from the request, or builds one by geocoding a place name through
 * the AMap REST API and buffering the point by the given radius. getItems resolves the requested
 * item names, grouped by category, into service ids from the user's cloud-query plan
 * configuration. A cloud query task is then created and polled every 2 s until it succeeds, fails
 * or exceeds the inherited timeout. On success the task is returned together with a Chinese
 * summary built by getMessage.
 */
package com.garralin.ns.smart.agi.service.impl.custom;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.base.util.CommonsUtil;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.smart.agi.dto.ZntsRequestDTO;
import com.garralin.ns.smart.agi.service.BaseAgiService;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.smart.znts.service.ProvincialCloudQueryService;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;
import com.garralin.ns.smart.zntsnew.service.CloudQueryManageService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryTaskService;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZntsAgiServiceImpl extends AbstractAgiService implements BaseAgiService {


    @Autowired
    private CloudQueryPlanService cloudQueryPlanService;

    @Autowired
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    @Autowired
    private CloudQueryManageService cloudQueryManageService;

    @Autowired
    private CloudQueryTaskService cloudQueryTaskService;

    @Autowired
    private ProvincialCloudQueryService provincialCloudQueryService;

    @Override
    public String getType() {
        return "znts";
    }

    @Override
    public JSONObject execute(Map map) throws Exception {
        ZntsRequestDTO dto = ZntsRequestDTO.convertFromMap(map, ZntsRequestDTO.class);
        //获取wkt范围
        List<String> wkt = CollectionUtil.isEmpty(dto.getWkts()) ? getWkt(dto.getLocation(), dto.getRadius()) : dto.getWkts();
        //获取指标
        List<String> items = getItems(dto.getUserId(), dto.getGroup());
        CloudAnalaysParamDTO param = new CloudAnalaysParamDTO();
        param.setEncrypt(dto.getEncrypt());
        param.setWkts(wkt);
        // The resolved service ids go into the province field of the query parameters.
        param.setProvince(items);

        String taskId = cloudQueryManageService.addCloudQuery(param, dto.getUserId());
        Date start = new Date();
        while (true) {
            CloudQueryTask task = cloudQueryTaskService.queryInfoById(taskId);
            // Same completion rules as the site-selection service: 1 returns, -1 throws the task's
            // message, and any other status keeps polling.
            if (task.getStatus() == 1) {
                JSONObject object = new JSONObject();
                object.put("message", getMessage(dto, task));
                object.put("result", task);
                return object;
            }
            if (task.getStatus() == -1) {
                throw new RuntimeException(task.getMessage());
            }
            // With the default timeout of 10 this gives up after 600000 ms, or about 300 polls at
            // 2 s each.
            if ((new Date().getTime() - start.getTime()) > (60 * timeout * 1000)) {
                throw new RuntimeException("等待结果超时！");
            }
            Thread.sleep(2000);
        }
    }

    @Override
    public void executeAsync(Map map) {

    }

    private List<String> getWkt(String location, Integer radius) throws Exception {
        // Sends the place name as the address query parameter to the AMap geocoding endpoint.
        HttpRequest form = HttpUtil.createGet("https://restapi.amap.com/v3/geocode/geo")
                .form("address", location).form("key", "YOUR_AMAP_KEY");
        HttpResponse execute = form.execute();
        JSONObject object = JSON.parseObject(execute.body());
        JSONArray array = object.getJSONArray("geocodes");
        if (array != null && !array.isEmpty()) {
            // Only the first geocode candidate is used, even when the address matches several
            // places.
            JSONObject jsonObject = (JSONObject) array.get(0);
            String locations = jsonObject.getString("location");
            GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
            // The location string is split on a comma: part 0 becomes the x coordinate and part 1
            // the y coordinate.
            String[] split = locations.split(",");
            Point point = geometryFactory.createPoint(new Coordinate(Double.valueOf(split[0]), Double.valueOf(split[1])));
            point.setSRID(4490);
            // Buffers the point by radius to turn it into an area, and tags it with SRID 4490
            // beforehand.
            Geometry geometry = GeometryUtils.bufferGeometry(point, radius);
            return new ArrayList<String>() {
                {
                    add(geometry.toText());
                }
            };
        }
        // Reached when geocodes is missing or empty. The service's info field is appended to the
        // error.
        throw new RuntimeException("地名地址获取失败："+object.getString("info"));
    }

    private List<String> getItems(String userId, List<ZntsRequestDTO.ZntsGroupRequest> groups) throws Exception {
        //id
        List<String> ids = new ArrayList<>();
        //类型 + 名称
        Map<String, List<String>> map = groups.stream().collect(Collectors.toMap(a -> a.getName(), a -> a.getItems()));
        CloudQueryPlan plan = cloudQueryPlanService.getByUserId(userId);
        // Each config entry carries a groupType and a services list. A user without a plan fails
        // on plan.getId().
        List<Map<String, Object>> mapList = provincialCloudQueryService.getCloudQueryConfig(plan.getId(), userId);
        for (Map<String, Object> objectMap : mapList) {
            // A request group takes part only when its name equals the entry's groupType. Groups
            // with no match, or with empty item lists, add nothing.
            List<String> service = map.get(objectMap.get("groupType"));
            if (CollectionUtil.isNotEmpty(service)) {
                List<com.alibaba.fastjson.JSONObject> services = (ArrayList<com.alibaba.fastjson.JSONObject>) objectMap.get("services");
                for (String name : service) {
                    //名称 选中
                    com.alibaba.fastjson.JSONObject object = CommonsUtil.Lists.filter(services, a -> name.equals(a.getString("serviceAlias")));
                    if (object != null) {
                        ids.add(object.getString("serviceId"));
                    }
                }
            }
        }
        return ids;
    }

    private String getMessage(ZntsRequestDTO dto, CloudQueryTask task) {
        StringBuilder sbr = new StringBuilder();
        sbr.append("当前分析的功能是智能图审！");
        sbr.append("分析范围位于");
        // A non-blank location means the area came from geocoding. Otherwise the task's own
        // address describes the supplied geometries.
        if (StringUtils.isNotBlank(dto.getLocation())) {
            sbr.append(dto.getLocation()).append("附近").append(dto.getRadius()).append("米");
        } else {
            sbr.append(task.getAddress());
        }
        sbr.append("，地块").append(dto.getEncrypt() ? "已" : "未").append("偏移，");
        // The task area is divided by 10000 with scale 2 to express it in hectares: 25000 gives
        // 2.5.
        sbr.append("分析面积为").append(CommonsUtil.BigDecimals.divDouble(task.getArea(), 10000.0, 2)).append("公顷");
        // Counts the requested item names, not the resolved ids, so unmatched names are still
        // included in the total.
        Integer size = 0;
        StringBuilder itmes = new StringBuilder();
        for (ZntsRequestDTO.ZntsGroupRequest groupRequest : dto.getGroup()) {
            itmes.append(groupRequest.getName()).append("【");
            // Each group renders as name【item、item】, with groups separated by "；".
            itmes.append(String.join("、", groupRequest.getItems())).append("】");
            itmes.append("；");
            size += groupRequest.getItems().size();
        }
        // The guard avoids deleting from an empty builder when there are no groups. Otherwise it
        // removes the trailing "；".
        if (itmes.length() > 0) {
            itmes.deleteCharAt(itmes.length() - 1);
        }
        sbr.append("，其涉及以下").append(size).append("个分析项：");
        sbr.append(itmes);

        return sbr.toString();
    }


}
