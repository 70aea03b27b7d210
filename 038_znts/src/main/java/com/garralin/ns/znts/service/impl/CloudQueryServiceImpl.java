/*
 * Measures query shapes and reads cloud query rows. calculateArea turns a WKT string into an area:
 * points go to a database query, while other shapes are measured in memory after reprojection.
 * CloudQueryPlanUserServiceImpl adds this value to a user's quota. listByRequestId reads the rows
 * of one request, and getCloudQueryDbUrl asks CloudQueryHttpUtil for one database url per cloud
 * id.
 */
package com.garralin.ns.znts.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.enums.ShapeType;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.znts.entity.CloudQuery;
import com.garralin.ns.znts.mapper.CloudQueryMapper;
import com.garralin.ns.znts.service.CloudQueryService;
import com.garralin.ns.znts.util.CloudQueryHttpUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;

import jakarta.annotation.Resource;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 云查询 服务实现类
 * </p>
 *
 */
@Log4j2
@Service
public class CloudQueryServiceImpl extends ServiceImpl<CloudQueryMapper, CloudQuery> implements CloudQueryService {

    @Resource
    private CloudQueryHttpUtil cloudQueryHttpUtil;

    /**
     * Points get their area from the database mapper. Lines are buffered by DEFAULT_BUFFER first.
     * Lines and other shapes are transformed before measuring. Parse and transform failures are
     * logged and return 0, not an exception.
     */
    @Override
    public Double calculateArea(String wkt) {
        // The shape type is read from the WKT text before parsing, so points never reach the JTS
        // parser.
        ShapeType shapeType = GeometryUtils.getShapeTypeByWkt(wkt);
        if (shapeType == ShapeType.POINT) {
            return baseMapper.calculateArea(wkt);
        }
        Geometry geometry;
        try {
            geometry = GeometryUtils.wktToGeometry(wkt, GeometryUtils.GEOMETRY_SRID);
        } catch (ParseException exception) {
            log.error("解析wkt失败！", exception);
            return 0D;
        }

        // A line has zero area, so it is buffered by DEFAULT_BUFFER into a polygon whose area can
        // be charged.
        if (shapeType == ShapeType.LINE_STRING
                || shapeType == ShapeType.MULTI_LINE_STRING) {
            // 判断面积 线添加缓冲
            geometry = geometry.buffer(GeometryUtils.DEFAULT_BUFFER);
        }
        // 非点查询进行坐标系转换
        try {
            // getArea runs on the transformed geometry, not on the one parsed with GEOMETRY_SRID.
            Geometry newGeometry = GeometryUtils.transform(geometry);
            return newGeometry.getArea();
        } catch (FactoryException | TransformException exception) {
            log.error("坐标系转换失败！", exception);
        }
        return 0D;
    }

    @Override
    public List<CloudQuery> listByRequestId(String requestId) {
        // Rows come back with the oldest query time first; an unknown request id yields an empty
        // list.
        return this.lambdaQuery()
                .eq(CloudQuery::getRequestId, requestId)
                .orderByAsc(CloudQuery::getQuerytime)
                .list();
    }

    @Override
    public JSONArray getCloudQueryDbUrl(String cloudids){
        JSONArray jsonArray=new JSONArray();
        // split drops trailing empty pieces, so "a,b," gives two entries while "a,,b" gives three,
        // one of them with an empty id; each piece costs one HTTP call, made in order.
        String[] ids = cloudids.split(",");
        for(String cloudid : ids){
            JSONObject jsonObject=new JSONObject();
            String dbUrl = cloudQueryHttpUtil.getCloudQueryDbUrl(cloudid);
            jsonObject.put("id",cloudid);
            jsonObject.put("dburl",dbUrl);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }
}
