/*
 * Runs a spatial cloud-query analysis for the logged-in user and returns the finished task as the
 * tool result. call reads the user from the servlet request bound to the current thread, so it has
 * to run on a request thread. It announces the raw parameters, then builds WKT areas with getWkt
 * and service ids with getItemIds, and submits them as one task. It then polls that task until it
 * finishes or ten minutes pass. Spring services are looked up lazily through a static holder, so
 * constructing the tool does not need injection.
 */
package com.garralin.ns.ai.tool.znts;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.ns.ai.base.chat.message.AiToolMessage;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.tool.location.LocationResultDTO;
import com.garralin.ns.ai.tool.util.PoiUtil;
import com.garralin.ns.base.util.CommonsUtil;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.smart.znts.service.ProvincialCloudQueryService;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;
import com.garralin.ns.smart.zntsnew.service.CloudQueryManageService;
import com.garralin.ns.smart.zntsnew.service.CloudQueryTaskService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ZntsTool extends AiBaseTool<ZntsToolParam, ZntsToolDefinition> {
    @Override
    protected AiToolResult call(ZntsToolParam zntsToolParam) {
        try {
            //获取用户信息
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            // With no request bound to the thread, getRequestAttributes returns null and the
            // following dereference throws; the catch at the end rethrows that as a
            // RuntimeException.
            LoginUserInfo loginUserInfo = getLoginUserService().getUserInfo(requestAttributes.getRequest());

            //消息推送
            ZntsToolResult requestRes = new ZntsToolResult("zntsParam");
            // The parameters are serialized with fastjson2 and sent as a "zntsParam" message
            // before any lookup, so the request is published even when geometry or config
            // resolution fails afterwards.
            requestRes.setMessage(JSON.toJSONString(zntsToolParam));
            messageInvoke(new AiToolMessage(requestRes, ""));

            // Both inputs are resolved before the task is created, so an unresolvable location
            // throws here and no cloud query is submitted.
            List<String> wkt = getWkt(zntsToolParam.getLocation(), zntsToolParam.getRadius());
            List<String> items = getItemIds(loginUserInfo.getUserId(), zntsToolParam.getGroups());

            //构造参数
            CloudAnalaysParamDTO param = new CloudAnalaysParamDTO();
            param.setWkts(wkt);
            param.setProvince(items);
            // The returned id is the only handle used for polling below.
            String taskId = getCloudQueryManageService().addCloudQuery(param, loginUserInfo.getUserId());
            Date start = new Date();
            ZntsToolResult result = new ZntsToolResult();
            //获取任务结果
            while (true) {
                CloudQueryTask task = getCloudQueryTaskService().queryInfoById(taskId);
                // Status 1 maps to the success message and -1 to the failure message; any other
                // status keeps the loop polling.
                if (task.getStatus() == 1 || task.getStatus() == -1) {
                    result.setTask(task);
                    AiToolResult toolResult = new AiToolResult((task.getStatus() == 1 ? "分析成功" : "分析失败"), result,
                            zntsToolParam);
                    return toolResult;
                }
                // The limit is 1000 * 60 * 10 = 600000 ms, so with 2 s sleeps this allows roughly
                // 300 polls. On timeout the fetched task object is set to -1, so the result
                // reports failure the same way a failed task would.
                if (new Date().getTime() - start.getTime() > 1000 * 60 * 10L) {
                    task.setStatus(-1);
                    result.setTask(task);
                    AiToolResult aiToolResult = new AiToolResult("分析失败", result, zntsToolParam);
                    return aiToolResult;
                }
                Thread.sleep(2000L);
            }
        } catch (Exception e) {
            // Checked exceptions, including InterruptedException from the sleep, are rethrown
            // unchecked with the original as cause.
            throw new RuntimeException(e);
        }
    }


    /**
     * Builds the analysis areas as WKT strings: either geometries already stored in the tool
     * context, or a buffer of radius around the first geocoded point for location.
     */
    private List<String> getWkt(String location, Integer radius) {
        try {
            List<String> o = aiToolContext.getList("geometryList", String.class);
            // Context geometries take precedence; in that case location and radius are ignored
            // entirely.
            if (o != null && o.size() > 0) return o;
            List<LocationResultDTO> localtions = PoiUtil.getLocations(location);
            if (localtions != null && localtions.size() != 0) {
                // 创建一个几何工厂对象
                GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
                // 创建一个点几何对象
                Point point = geometryFactory.createPoint(
                        new Coordinate(localtions.get(0).getLocation().getLon(),
                                localtions.get(0).getLocation().getLat()));
                // 设置坐标参考系
                point.setSRID(GeometryUtils.GEOMETRY_SRID);
                //按半径缓冲区扩展
                Geometry geometry = GeometryUtils.bufferGeometry(point, radius);
                // The result has exactly one polygon, the point buffered by radius.
                return new ArrayList<String>() {{
                    add(geometry.toText());
                }};
            }
        } catch (Exception e) {
            throw new RuntimeException("地名地址获取失败：" + location, e);
        }
        // Reached only when geocoding returns null or an empty list.
        throw new RuntimeException("地名地址获取失败：" + location);
    }

    /**
     * Maps the requested group/item names to service ids using the user's cloud-query config. For
     * each config entry whose groupType matches a requested group name, each requested item is
     * matched against serviceAlias, and that service's serviceId is collected. Ids follow config
     * order, then requested item order.
     */
    private List<String> getItemIds(String userId, List<ZntsToolParam.ZntsGroupRequest> groups) throws Exception {
        List<String> ids = new ArrayList<>();
        Map<String, List<String>> map =
                groups.stream().collect(Collectors.toMap((a) -> a.getName(), (a) -> a.getItems()));
        List<Map<String, Object>> mapList = getProvincialCloudQueryService().getCloudQueryConfig(null, userId);
        for (Map<String, Object> objectMap : mapList) {
            List<String> service = map.get(objectMap.get("groupType"));
            if (cn.hutool.core.collection.CollectionUtil.isNotEmpty(service)) {
                List<JSONObject> services = (ArrayList<JSONObject>) objectMap.get("services");
                for (String name : service) {
                    // A requested item with no matching serviceAlias yields null and is dropped
                    // without error.
                    JSONObject object = CommonsUtil.Lists.filter(services, (a) -> name.equals(a.getString(
                            "serviceAlias")));
                    if (object != null) {
                        ids.add(object.getString("serviceId"));
                    }
                }
            }
        }
        return ids;
    }

    /**
     * The beans are fetched when this nested class is first initialized, which happens on the
     * first getter call, so the Spring context only has to be ready by then.
     */
    private static class ZntsToolHolder {
        private static final LoginUserService loginUserService =
                cn.hutool.extra.spring.SpringUtil.getBean(LoginUserService.class);
        private static final ProvincialCloudQueryService provincialCloudQueryService =
                cn.hutool.extra.spring.SpringUtil.getBean(ProvincialCloudQueryService.class);

        private static final CloudQueryManageService cloudQueryManageService =
                cn.hutool.extra.spring.SpringUtil.getBean(CloudQueryManageService.class);

        private static final CloudQueryTaskService cloudQueryTaskService =
                cn.hutool.extra.spring.SpringUtil.getBean(CloudQueryTaskService.class);
    }

    private static LoginUserService getLoginUserService() {
        return ZntsToolHolder.loginUserService;
    }

    private static ProvincialCloudQueryService getProvincialCloudQueryService() {
        return ZntsToolHolder.provincialCloudQueryService;
    }

    private static CloudQueryManageService getCloudQueryManageService() {
        return ZntsToolHolder.cloudQueryManageService;
    }

    private static CloudQueryTaskService getCloudQueryTaskService() {
        return ZntsToolHolder.cloudQueryTaskService;
    }
}
