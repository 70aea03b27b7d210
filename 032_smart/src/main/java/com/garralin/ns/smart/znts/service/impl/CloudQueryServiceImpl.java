/*
 * Works out areas from WKT, lists a request's queries, and looks up a database URL for each cloud
 * id through CloudQueryHttpUtil. Points are measured by the mapper's database statement. Lines are
 * buffered and then measured, and other shapes are transformed by GeometryUtils before they are
 * measured.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.enums.ShapeType;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.smart.znts.entity.CloudQuery;
import com.garralin.ns.smart.znts.mapper.CloudQueryMapper;
import com.garralin.ns.smart.znts.service.CloudQueryService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;
import org.springframework.stereotype.Service;

@Service
public class CloudQueryServiceImpl extends ServiceImpl<CloudQueryMapper, CloudQuery> implements CloudQueryService {

    private static final Logger log = LogManager.getLogger(CloudQueryServiceImpl.class);
    @Resource
    private CloudQueryHttpUtil cloudQueryHttpUtil;

    @Override
    public Double calculateArea(String wkt) {
        ShapeType shapeType = GeometryUtils.getShapeTypeByWkt(wkt);
        // Point WKT is not parsed here; the mapper works out its area.
        if (shapeType == ShapeType.POINT) {
            return baseMapper.calculateArea(wkt);
        }
        Geometry geometry;
        try {
            geometry = GeometryUtils.wktToGeometry(wkt, GeometryUtils.GEOMETRY_SRID);
        } catch (ParseException exception) {
            // Parse failures, like transform failures below, are logged and give 0.0, so callers
            // cannot tell them apart from an empty shape.
            log.error("解析wkt失败！", exception);
            return 0.0;
        }

        if (shapeType == ShapeType.LINE_STRING || shapeType == ShapeType.MULTI_LINE_STRING) {
            // 线对象，按默认缓冲距离进行缓冲
            geometry = geometry.buffer(GeometryUtils.DEFAULT_BUFFER);
            // Buffered lines are measured without the coordinate transform that is applied to
            // other shapes.
            return geometry.getArea();
        } else {
            try {
                Geometry newGeometry = GeometryUtils.transform(geometry);
                return newGeometry.getArea();
            } catch (FactoryException | TransformException exception) {
                log.error("坐标系转换失败！", exception);
                return 0.0;
            }
        }
    }

    @Override
    public List<CloudQuery> listByRequestId(String requestId) {

        // Rows come back with the oldest query time first.
        return lambdaQuery().eq(CloudQuery::getRequestId, requestId)
                .orderByAsc(CloudQuery::getQuerytime).list();
    }


    @Override
    public JSONArray getCloudQueryDbUrl(String cloudids) {
        JSONArray jsonArray = new JSONArray();
        // Ids are split on commas without trimming. Each id costs one HTTP lookup and yields an
        // object with the keys id and dburl, kept in input order.
        String[] ids = cloudids.split(",");
        for (String cloudid : ids) {
            JSONObject jsonObject = new JSONObject();
            String dbUrl = cloudQueryHttpUtil.getCloudQueryDbUrl(cloudid);
            jsonObject.put("id",cloudid);
            jsonObject.put("dburl",dbUrl);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }
}
