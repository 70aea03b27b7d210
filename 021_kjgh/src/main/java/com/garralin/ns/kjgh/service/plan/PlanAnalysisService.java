/*
 * Runs planning-condition checks of one input polygon against configured spatial layers and serves
 * stored report files. For each check item, analysisSingleItem loads the layer type and its
 * feature class, then getIllegalByWkt picks a rule and calls intersectAsIllegal_op or
 * differAsIllegal_op. Those methods build spatial SQL for Oracle (type 1) or PostgreSQL (type 2)
 * by text substitution and run it through the data-source DAO. Each returned row becomes a
 * SingleResult carrying its WKT, a scaled area and any configured display attributes. analysis
 * runs the items one after another; asyncAnalysis runs them on the shared executor and keeps the
 * input order.
 */
package com.garralin.ns.kjgh.service.plan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.kjgh.db.DataSourceFactory;
import com.garralin.ns.kjgh.db.IDatasource;
import com.garralin.ns.kjgh.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.kjgh.domain.plananalysis.PlanAnalysisResult.BaseInfo;
import com.garralin.ns.kjgh.domain.plananalysis.PlanAnalysisResult.ResultInfo;
import com.garralin.ns.kjgh.domain.plananalysis.PlanAnalysisResult.SingleResult;
import com.garralin.ns.kjgh.domain.plananalysis.PlanRuleType;
import com.garralin.ns.kjgh.entity.db.GdbFeatureClass;
import com.garralin.ns.kjgh.entity.db.MyDataSource;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisLayerType;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisType;
import com.garralin.ns.kjgh.service.db.GdbFeatureClassService;
import com.garralin.ns.kjgh.service.db.MyDataSourceService;
import com.garralin.ns.kjgh.support.GeoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/** 执行规划条件检查的服务 */
@Slf4j
@Service
@Configuration
@RequiredArgsConstructor
public class PlanAnalysisService {
  final DataSourceFactory dataSourceFactory;
  final MyDataSourceService myDataSourceService;
  final PlanAnalysisLayerTypeService planAnalysisLayerTypeService;
  final PlanAnalysisTypeService planAnalysisTypeService;
  /**
   * Pool that asyncAnalysis submits one task to per check item; the tasks share no mutable state,
   * since each builds its own SQL and lists.
   */
  final ThreadPoolTaskExecutor executor;
  final GdbFeatureClassService gdbFeatureClassService;

  /**
   * Root for report files, read from project.workDir and defaulting to the relative directory
   * "upload"; buildPdf and buildWord only read files below its "hgsc" subfolder.
   */
  @Value("${project.workDir:upload}")
  protected String workDir;

  /**
   * Checks the items one at a time in array order, so result i belongs to analysisItemIds[i]; an
   * item whose feature class is not found contributes a null entry, and any exception aborts the
   * whole call.
   */
  public PlanAnalysisResult analysis(BaseInfo baseInfo, String[] analysisItemIds)
      throws Exception {
    List<ResultInfo> resultInfoList = new ArrayList<>(analysisItemIds.length);
    for (String analysisItemId : analysisItemIds) {
      ResultInfo resultInfo = analysisSingleItem(baseInfo, analysisItemId);
      resultInfoList.add(resultInfo);
    }
    return PlanAnalysisResult.builder().baseInfo(baseInfo).result(resultInfoList).build();
  }

  /**
   * Submits every item before waiting on any of them, so the checks overlap on the executor; the
   * caller then blocks until all of them have finished.
   */
  public PlanAnalysisResult asyncAnalysis(BaseInfo baseInfo, String[] analysisItemIds) {
    List<Future<ResultInfo>> resultInfoList = new ArrayList<>(analysisItemIds.length);
    for (String analysisItemId : analysisItemIds) {
      Future<ResultInfo> resultInfo = asyncAnalysisSingleItem(baseInfo, analysisItemId);
      resultInfoList.add(resultInfo);
    }
    // A parallel stream still collects in encounter order, so the list lines up with
    // analysisItemIds even though the futures are awaited on several threads.
    List<ResultInfo> list =
        resultInfoList.parallelStream()
            .map(
                (f) -> {
                  try {
                    // Blocks until that item's task finishes; an exception thrown inside
                    // analysisSingleItem arrives here wrapped in ExecutionException.
                    return f.get();
                  } catch (InterruptedException e) {
                    log.error("", e);
                  } catch (ExecutionException e) {
                    log.error("", e);
                  }
                  // A failed or interrupted item becomes a null entry rather than failing the
                  // whole result, unlike the synchronous analysis method.
                  return null;
                })
            .collect(Collectors.toList());
    return PlanAnalysisResult.builder().baseInfo(baseInfo).result(list).build();
  }

  /** 传入的字段编码检查项id */
  private ResultInfo analysisSingleItem(BaseInfo baseInfo, String analysisItemId) throws Exception {
    // The item id is looked up as a layer type, whose relid names the feature class to test
    // against.
    PlanAnalysisLayerType layerType = planAnalysisLayerTypeService.findOne(analysisItemId);
    GdbFeatureClass fc = gdbFeatureClassService.findOne(layerType.getRelid());
    // A missing feature class makes the method return null instead of a legal or illegal result.
    if (fc != null) {
      List<SingleResult> singleResultList =
          getIllegalByWkt(
              baseInfo.getLandType(),
              baseInfo.getWkt(),
              baseInfo.getArea(),
              fc,
              layerType);
      // An empty or null list, or one holding only spots below 0.01, means nothing conflicts, so
      // the item is legal (res 1) with zero area and count.
      if (null == singleResultList || filterSpot(singleResultList).isEmpty()) {
        // 无不合法的范围，则返回合法
        ResultInfo resultInfo =
            ResultInfo.builder()
                .id(layerType.getId())
                .name(layerType.getName())
                .area(0D)
                .num(0)
                .res(1)
                .spots(null)
                .build();
        return resultInfo;
      } else {
        // 过滤掉面积小于0.01的小图斑
        singleResultList = filterSpot(singleResultList);
        // Example: spots of 12.5 and 3.0 after filtering give area 15.5, num 2 and res 0; the spot
        // list itself is returned so the caller can draw each conflict.
        ResultInfo resultInfo =
            ResultInfo.builder()
                .id(layerType.getId())
                .name(layerType.getName())
                .area(
                    singleResultList.stream()
                        .mapToDouble(SingleResult::getConflictArea)
                        .sum())
                .num(singleResultList.size())
                .res(0)
                .spots(singleResultList)
                .build();
        return resultInfo;
      }
    }
    // Only reached when the feature class lookup found nothing.
    return null;
  }

  /**
   * 过滤掉面积小于0.01的小图斑
   * */
  private List<SingleResult> filterSpot(List<SingleResult> origin) {
    // Builds a new list, so the caller's list is left as it is and keeps its order.
    List<SingleResult> result = new ArrayList<>();
    origin.forEach(
        item -> {
          // The bound is inclusive: conflict areas 0.005, 0.01 and 3.2 keep the last two.
          if (item.getConflictArea() >= 0.01) {
            result.add(item);
          }
        });
    return result;
  }

  /**
   * Wraps the synchronous check so that it runs on the executor thread; anything it throws
   * surfaces later from Future.get.
   */
  private Future<ResultInfo> asyncAnalysisSingleItem(BaseInfo baseInfo, String analysisItemId) {
    return executor.submit(
        () -> {
          return analysisSingleItem(baseInfo, analysisItemId);
        });
  }

  /** 计算wkt范围内的不合法范围 */
  public List<SingleResult> getIllegalByWkt(
      String ytfldm,
      String wkt,
      double area,
      GdbFeatureClass layerInfo,
      PlanAnalysisLayerType layerType)
      throws Exception {
    // ytfldm is the land-use type code taken from BaseInfo; together with the layer type it
    // selects the rule, and a null result is handled below.
    PlanAnalysisType analysisType =
        planAnalysisTypeService.findByYtfldmAndLayerTypeId(ytfldm, layerType.getId());
    // The data source is checked before the rule, so a missing source or connection yields an
    // empty list, which analysisSingleItem reports as legal.
    MyDataSource ds = myDataSourceService.findOne(layerInfo.getDatasourceId());
    if (null == ds) {
      // 没找到对应的数据源
      log.error("未找到id为{}的数据源", layerInfo.getDatasourceId());
      return new ArrayList<>();
    }
    IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
    // This template is only passed on to GeoUtil.isSdoGeometry to tell the Oracle geometry
    // storage; the queries themselves go through DoSql.
    JdbcTemplate jdbcTemplate = (JdbcTemplate) dataSouceDao.getDaoObject(ds);
    if (null == jdbcTemplate) {
      log.error("数据库连接失败：{}", ds.getConnParams());
      return new ArrayList<>();
    }
    // With no rule for this land type, the whole layer counts as forbidden ground and every
    // overlap is reported; the null analysisType is passed on, so the op methods add no prefilter.
    if (null == analysisType) {
      // 不存在透用分类的分析规则，整个图层都不合法，直接按面相交的方式处理
      return intersectAsIllegal_op(wkt, area, layerInfo, analysisType, layerType, ds, jdbcTemplate);
    }
    Integer rule = analysisType.getRule();
    // Unknown, AllLegal and an unrecognised rule code all return an empty list, which the caller
    // treats as legal; the last else branch catches every other rule value.
    if (null == rule || rule == PlanRuleType.Unknown.getValue()) {
      // 不合法的规则
      log.error("不合法的规则：{}", analysisType.getId());
      return new ArrayList<>();
    } else if (rule == PlanRuleType.AllLegal.getValue()) {
      // 图层外部都合法，不存在插入
      return new ArrayList<>();
    } else if (rule == PlanRuleType.IntersectLegal.getValue()) {
      // 只有相交处合法，相交处外部非法,返回相减部分的结果
      return differAsIllegal_op(wkt, area, layerInfo, analysisType, layerType, ds, jdbcTemplate);
    } else {
      // 图层内部都不合法，按面相交的方式处理
      return intersectAsIllegal_op(wkt, area, layerInfo, analysisType, layerType, ds, jdbcTemplate);
    }
  }

  /**
   * 按相减计算不合法面积，即规划条件图层外的非法范围
   */
  private List<SingleResult> differAsIllegal_op(
      String wkt,
      double area,
      GdbFeatureClass layerInfo,
      PlanAnalysisType analysisType,
      PlanAnalysisLayerType layerType,
      MyDataSource ds,
      JdbcTemplate jdbcTemplate)
      throws Exception {
    List<SingleResult> resultList = new ArrayList<>();
    // Type code 1 is handled as Oracle and 2 as PostgreSQL; any other code logs and returns an
    // empty list.
    if (1 == ds.getType()) // oracle
    {
      String sql = "";
      // The intersection query below only runs when a prefilter is configured; with no prefilter,
      // only the difference part after this block contributes.
      if (GeoUtil.isSdoGeometry(jdbcTemplate, layerInfo.getName(), layerInfo.getShapeFieldName())) {
        // 两个结果之和应该等于area 和wkt
        sql =
            "with t0 as\n"
                + " (select  :field,:originarea originarea,:shape\n"
                + "    from :table\n"
                + "   where :prefilter MDSYS.SDO_ANYINTERACT(:shape,\n"
                + "                            MDSYS.SDO_GEOMETRY(:wkt,:srid)) = 'TRUE'),\n"
                + "t1 as\n"
                + " (select :field,originarea,\n"
                + "         SDO_GEOM.SDO_INTERSECTION(MDSYS.SDO_GEOMETRY(:wkt,:srid),\n"
                + "                             :shape,0.05) \"SHAPE\"\n"
                + "    from t0),\n"
                + "t2 as\n"
                + " (select :field,originarea \"ORIGINAREA\",\n"
                + "         MDSYS.SDO_UTIL.TO_WKTGEOMETRY(SHAPE) \"WKT\",\n"
                + "         SDO_GEOM.SDO_AREA(shape,0.05) /\n"
                + "         SDO_GEOM.SDO_AREA(MDSYS.SDO_GEOMETRY(:wkt,:srid),0.05) * :area \"AREA\"\n"
                + "    from t1 where t1.shape is not null)\n"
                + "select * from t2";
        if (StringUtils.isNotBlank(analysisType.getPrefilter())) {
          // With table T and prefilter P this reads "objectid in (select objectid from T minus
          // select objectid from T where P) and", so it keeps the features that do not match P,
          // the reverse of the op methods' other branches, which wrap P itself.
          String prefilter =
              String.format(
                  "objectid in (select objectid from %s minus select objectid from %s where %s) and ",
                  layerInfo.getName(), layerInfo.getName(), analysisType.getPrefilter());
          // Null when the layer type has no showconfig; then no extra columns are selected and
          // attr stays an empty array.
          Map<String, String> fields = getFieldsMap(layerType.getShowconfig());
          String queryFields = "";
          if (null != fields) {
            queryFields = StringUtils.join(fields.keySet(), ",");
          }
          Map<String, String> params = new HashMap<String, String>(16);
          params.put(":area", String.valueOf(area));
          // The key holds the trailing comma, so an empty field list removes ":field," entirely,
          // while fields dlmc and dlbm become "dlmc,dlbm,".
          params.put(":field,", queryFields.isEmpty() ? "" : queryFields + ",");
          params.put(":originarea", layerInfo.getAreaFieldName());
          params.put(":table", layerInfo.getName());
          params.put(":prefilter", prefilter);
          params.put(":shape", layerInfo.getShapeFieldName());
          // Each :wkt becomes the marker ":Geometry" and the WKT text goes in the args array
          // instead, one value per occurrence.
          params.put(":wkt", ":Geometry");
          params.put(":srid", layerInfo.getSrid().toString());

          // Plain text replacement; no key occurs inside another key, so the unordered HashMap
          // iteration gives the same SQL each time.
          for (Map.Entry<String, String> entry : params.entrySet()) {
            sql = sql.replace(entry.getKey(), entry.getValue());
          }
          log.warn("sql:[{}]", sql);
          // The template holds :wkt three times, in t0, t1 and t2, so three copies of the WKT are
          // bound, in order.
          Object[] args = new Object[] {wkt, wkt, wkt};
          // 需要期望返回的字段列表
          List<String> cols = new ArrayList<String>();
          if (null != fields) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
              cols.add(field.getKey());
            }
          }
          // Columns read from each row: the configured fields first, then the WKT, AREA and
          // ORIGINAREA aliases from t2.
          cols.add("WKT");
          cols.add("AREA");
          cols.add("ORIGINAREA");
          List<Map<String, String>> values = new ArrayList<Map<String, String>>();
          IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
          values = dataSouceDao.DoSql(sql, args, ds, cols);
          if (values != null) {
            for (int i = 0; i < values.size(); i++) {
              Map<String, String> mapValue = values.get(i);
              JSONArray jarr = new JSONArray();
              if (null != fields) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                  if (mapValue.containsKey(field.getKey())) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("name", field.getKey());
                    jobj.put("alias", field.getValue());
                    jobj.put("attr", mapValue.get(field.getKey()));
                    jarr.add(jobj);
                  }
                }
              }
              // AREA scales the intersection to the caller's units: a 250 intersection on a 1000
              // input geometry with area 2000 gives 250 / 1000 × 2000 = 500.
              SingleResult sr =
                  SingleResult.builder()
                      .id(i)
                      .attr(jarr)
                      .wkt(values.get(i).get("WKT"))
                      .conflictArea(Double.parseDouble(values.get(i).get("AREA")))
                      .originArea(Double.parseDouble(values.get(i).get("ORIGINAREA")))
                      .build();
              resultList.add(sr);
            }
          }
        }
        // 计算相减的结果
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        // Asks the DAO for the part of the input polygon outside the layer's shapes, which is the
        // illegal area under the IntersectLegal rule.
        String differWkt =
            dataSouceDao.GetDifference(
                ds,
                layerInfo.getShapeFieldName(),
                wkt,
                layerInfo.getName(),
                layerInfo.getSrid());
        if (StringUtils.isNotBlank(differWkt)) {
          // The area is computed from the difference WKT together with the input WKT and the
          // caller's area, so it is in the same units as AREA above.
          double difArea = dataSouceDao.GetArea(ds, differWkt, wkt, layerInfo.getSrid(), area);
          // Differences of area 1 or less are dropped; a larger one is appended with id equal to
          // the current list size, so its id follows the intersection rows.
          if (difArea > 1) {
            SingleResult outside =
                SingleResult.builder()
                    .id(resultList.size())
                    .attr(null)
                    .wkt(differWkt)
                    .conflictArea(difArea)
                    .originArea(0.0d)
                    .build();
            resultList.add(outside);
          }
        }
        return resultList;
      } else {
        // A non-SDO Oracle layer under the IntersectLegal rule throws, and the exception passes up
        // through analysisSingleItem to the caller.
        throw new IllegalStateException("尚未实现");
      }
    } else if (2 == ds.getType()) // postgre
    {
      // Subquery u subtracts the union of all intersecting shapes from the input polygon; the join
      // with the same filter plus limit 1 returns at most one row, and that row is only found when
      // some feature intersects.
      String sql =
          "select :field,st_astext(u.d) \"WKT\", st_area(u.d)/st_area(ST_GeomFromText(:wkt,:srid))*:area \"AREA\" from :table, (select st_difference(ST_GeomFromText(:wkt,:srid), st_union(:shape)) d from :table where :prefilter st_intersects(:shape,ST_GeomFromText(:wkt,:srid)) = 'TRUE') u where :prefilter st_intersects(:shape,ST_GeomFromText(:wkt,:srid)) = 'TRUE' limit 1";
      Map<String, String> fields = getFieldsMap(layerType.getShowconfig());
      String queryFields = "";
      if (null != fields) {
        queryFields = StringUtils.join(fields.keySet(), ",");
      }
      Map<String, String> params = new HashMap<String, String>(16);
      params.put(":area", String.valueOf(area));
      params.put(":field,", queryFields.isEmpty() ? "" : queryFields + ",");
      params.put(":originarea", layerInfo.getAreaFieldName());
      params.put(":table", layerInfo.getName());
      // Here the prefilter is wrapped as "(P) and", so only the features matching P are unioned
      // and subtracted.
      params.put(
          ":prefilter",
          analysisType != null && StringUtils.isNotBlank(analysisType.getPrefilter())
              ? ("(" + analysisType.getPrefilter() + ") and")
              : "");
      params.put(":shape", layerInfo.getShapeFieldName());
      params.put(":wkt", "?");
      params.put(":srid", layerInfo.getSrid().toString());

      for (Map.Entry<String, String> entry : params.entrySet()) {
        sql = sql.replace(entry.getKey(), entry.getValue());
      }
      log.warn("sql:[{}]", sql);
      // There are four "?" markers from ":wkt": one in st_difference, one in the st_area divisor
      // and one in each where clause. The args array must have the same length.
      Object[] args = new Object[] {wkt, wkt, wkt, wkt};

      // 需要期望返回的字段列表
      List<String> cols = new ArrayList<String>();
      if (null != fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
          cols.add(field.getKey());
        }
      }
      cols.add("WKT");
      cols.add("AREA");

      List<Map<String, String>> values = new ArrayList<Map<String, String>>();
      IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
      values = dataSouceDao.DoSql(sql, args, ds, cols);
      // No row means nothing in the layer touches the polygon, so the whole input becomes one spot
      // with id 1 and both areas equal to area.
      if (values.size() < 1) {
        // 没有交集，返回图斑本身
        SingleResult sr =
            SingleResult.builder().id(1).attr(null).wkt(wkt).conflictArea(area).originArea(area).build();
        resultList.add(sr);
      } else {
        for (int i = 0; i < values.size(); i++) {
          Double conflictArea = Double.parseDouble(values.get(i).get("AREA"));
          // A remaining outside area of 1 or less counts as no conflict, so the list may end up
          // empty.
          if (conflictArea != null && conflictArea > 1) {
            SingleResult sr =
                SingleResult.builder()
                    .id(i)
                    .attr(null)
                    .wkt(values.get(i).get("WKT"))
                    .conflictArea(conflictArea)
                    .originArea(area)
                    .build();
            resultList.add(sr);
          }
        }
      }
      return resultList;
    } else {
      // Only type codes 1 and 2 have queries; an empty list here is read by analysisSingleItem as
      // legal.
      log.error("尚未实现此数据类型的处理：{}", ds.getType());
      return new ArrayList<>();
    }
  }

  /**
   * Reads the CLOB as text line by line; the reader and the buffered reader are closed by
   * try-with-resources.
   */
  public static String clobToString(Clob clob) {
    try (Reader is = clob.getCharacterStream();
        BufferedReader br = new BufferedReader(is); ) {
      StringBuilder sb = new StringBuilder();
      String s;
      // readLine strips line terminators, so a CLOB of "a\nb" yields "ab".
      while ((s = br.readLine()) != null) {
        sb.append(s);
      }
      return sb.toString();
    } catch (Exception ex) {
      log.error("", ex);
      return null;
    }
  }

  /*
   * 根据相交区域与规划情况计算各区域面积、占比
   * */
  private List<SingleResult> intersectAsIllegal_op(
      String wkt,
      double area,
      GdbFeatureClass layerInfo,
      PlanAnalysisType analysisType,
      PlanAnalysisLayerType layerType,
      MyDataSource ds,
      JdbcTemplate jdbcTemplate)
      throws Exception {
    if (1 == ds.getType()) // oracle
    {
      String sql = "";
      // SDO_GEOMETRY columns are queried with MDSYS functions and 0.05 as the tolerance argument;
      // otherwise the sde ST functions are used, where st_intersects returns 1 for a match.
      if (GeoUtil.isSdoGeometry(jdbcTemplate, layerInfo.getName(), layerInfo.getShapeFieldName())) {
        sql =
            "with t0 as\n"
                + " (select  :field,:originarea originarea,:shape\n"
                + "    from :table\n"
                + "   where :prefilter MDSYS.SDO_ANYINTERACT(:shape,\n"
                + "                           MDSYS.SDO_GEOMETRY(:wkt,:srid)) = 'TRUE'),\n"
                + "t1 as\n"
                + " (select :field,originarea,\n"
                + "         SDO_GEOM.SDO_INTERSECTION(MDSYS.SDO_GEOMETRY(:wkt,:srid),\n"
                + "                             :shape,0.05) \"SHAPE\"\n"
                + "    from t0),\n"
                + "t2 as\n"
                + " (select :field,originarea \"ORIGINAREA\",\n"
                + "         MDSYS.SDO_UTIL.TO_WKTGEOMETRY(SHAPE) \"WKT\",\n"
                + "         SDO_GEOM.SDO_AREA(shape,0.05) /\n"
                + "         SDO_GEOM.SDO_AREA(MDSYS.SDO_GEOMETRY(:wkt,:srid),0.05) * :area \"AREA\"\n"
                + "    from t1 where t1.shape is not null)\n"
                + "select * from t2";
      } else {
        sql =
            "with t0 as\n"
                + " (select  :field,:originarea originarea,:shape\n"
                + "    from :table\n"
                + "   where :prefilter sde.st_intersects(:shape,\n"
                + "                           sde.ST_GeomFromText(:wkt,:srid)) = 1),\n"
                + "t1 as\n"
                + " (select :field,originarea,\n"
                + "         sde.st_intersection(sde.ST_GeomFromText(:wkt,:srid),:shape\n"
                + "                             ) \"SHAPE\"\n"
                + "    from t0),\n"
                + "t2 as\n"
                + " (select :field,originarea \"ORIGINAREA\",\n"
                + "         sde.st_astext(shape) \"WKT\",\n"
                + "         sde.st_area(shape) /\n"
                + "         sde.st_area(sde.ST_GeomFromText(:wkt,:srid)) * :area \"AREA\"\n"
                + "    from t1 where t1.shape is not null)\n"
                + "select * from t2";
      }
      // The rest of this branch is shared by both Oracle templates: both hold :wkt three times, so
      // three args are bound.
      Map<String, String> fields = getFieldsMap(layerType.getShowconfig());
      String queryFields = "";
      if (null != fields) {
        queryFields = StringUtils.join(fields.keySet(), ",");
      }

      Map<String, String> params = new HashMap<String, String>(16);
      params.put(":area", String.valueOf(area));
      params.put(":field,", queryFields.isEmpty() ? "" : queryFields + ",");
      params.put(":originarea", layerInfo.getAreaFieldName());
      params.put(":table", layerInfo.getName());
      params.put(
          ":prefilter",
          analysisType != null && StringUtils.isNotBlank(analysisType.getPrefilter())
              ? ("(" + analysisType.getPrefilter() + ") and")
              : "");
      params.put(":shape", layerInfo.getShapeFieldName());
      // Oracle gets the ":Geometry" marker while the PostgreSQL branch gets "?"; in both cases
      // DoSql binds the args array in order.
      params.put(":wkt", ":Geometry");
      params.put(":srid", layerInfo.getSrid().toString());

      for (Map.Entry<String, String> entry : params.entrySet()) {
        sql = sql.replace(entry.getKey(), entry.getValue());
      }
      log.warn("sql:[{}]", sql);
      Object[] args = new Object[] {wkt, wkt, wkt};

      // 需要期望返回的字段列表
      List<String> cols = new ArrayList<String>();
      if (null != fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
          cols.add(field.getKey());
        }
      }
      cols.add("WKT");
      cols.add("AREA");
      cols.add("ORIGINAREA");

      List<Map<String, String>> values = new ArrayList<Map<String, String>>();
      IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
      // Each row is one layer feature touching the polygon, with its clipped shape as WKT, its
      // share of area as AREA and the value of the layer's area field as ORIGINAREA.
      values = dataSouceDao.DoSql(sql, args, ds, cols);
      List<SingleResult> result = new ArrayList<>();
      if (null != values) {
        for (int i = 0; i < values.size(); i++) {
          Map<String, String> mapValue = values.get(i);
          JSONArray jarr = new JSONArray();
          // Only configured fields present in the row are copied; name is the lowercased column,
          // alias the display name and attr the value.
          if (null != fields) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
              if (mapValue.containsKey(field.getKey())) {
                JSONObject jobj = new JSONObject();
                jobj.put("name", field.getKey());
                jobj.put("alias", field.getValue());
                jobj.put("attr", mapValue.get(field.getKey()));
                jarr.add(jobj);
              }
            }
          }
          // Ids run from 0 in row order; a null AREA or ORIGINAREA value makes parseDouble throw,
          // which propagates to the caller.
          SingleResult sr =
              SingleResult.builder()
                  .id(i)
                  .attr(jarr)
                  .wkt(values.get(i).get("WKT"))
                  .conflictArea(Double.parseDouble(values.get(i).get("AREA")))
                  .originArea(Double.parseDouble(values.get(i).get("ORIGINAREA")))
                  .build();
          result.add(sr);
        }
      }
      return result;
    } else if (2 == ds.getType()) // postgre
    {
      // Same three-step plan in PostGIS: t0 keeps intersecting features, t1 clips them to the
      // input, t2 turns them into WKT and a scaled area.
      String sql =
          "with t0 as\n"
              + " (select  :field,:originarea originarea,:shape\n"
              + "    from :table\n"
              + "   where :prefilter st_intersects(:shape,\n"
              + "                           ST_GeomFromText(:wkt,:srid)) = 'TRUE'),\n"
              + "t1 as\n"
              + " (select :field,originarea,\n"
              + "         st_intersection(ST_GeomFromText(:wkt,:srid),\n"
              + "                             :shape) \"shape\"\n"
              + "    from t0),\n"
              + "t2 as\n"
              + " (select :field,originarea \"ORIGINAREA\",\n"
              + "         st_astext(shape) \"WKT\",\n"
              + "         st_area(shape) /\n"
              + "         st_area(ST_GeomFromText(:wkt,:srid)) * :area \"AREA\"\n"
              + "    from t1 where t1.shape is not null)\n"
              + "select * from t2";
      Map<String, String> fields = getFieldsMap(layerType.getShowconfig());
      String queryFields = "";
      if (null != fields) {
        queryFields = StringUtils.join(fields.keySet(), ",");
      }

      Map<String, String> params = new HashMap<String, String>(16);
      params.put(":area", String.valueOf(area));
      params.put(":field,", queryFields.isEmpty() ? "" : queryFields + ",");
      params.put(":originarea", layerInfo.getAreaFieldName());
      params.put(":table", layerInfo.getName());
      params.put(
          ":prefilter",
          analysisType != null && StringUtils.isNotBlank(analysisType.getPrefilter())
              ? ("(" + analysisType.getPrefilter() + ") and")
              : "");
      params.put(":shape", layerInfo.getShapeFieldName());
      params.put(":wkt", "?");
      params.put(":srid", layerInfo.getSrid().toString());

      for (Map.Entry<String, String> entry : params.entrySet()) {
        sql = sql.replace(entry.getKey(), entry.getValue());
      }
      log.warn("sql:[{}]", sql);
      // :wkt appears three times in this template, in t0, t1 and the t2 divisor, matching the
      // three args.
      Object[] args = new Object[] {wkt, wkt, wkt};

      // 需要期望返回的字段列表
      List<String> cols = new ArrayList<String>();
      if (null != fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
          cols.add(field.getKey());
        }
      }
      cols.add("WKT");
      cols.add("AREA");
      cols.add("ORIGINAREA");

      List<Map<String, String>> values = new ArrayList<Map<String, String>>();
      IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
      values = dataSouceDao.DoSql(sql, args, ds, cols);
      List<SingleResult> result = new ArrayList<>();
      if (null != values) {
        for (int i = 0; i < values.size(); i++) {
          Map<String, String> mapValue = values.get(i);
          JSONArray jarr = new JSONArray();
          if (null != fields) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
              if (mapValue.containsKey(field.getKey())) {
                JSONObject jobj = new JSONObject();
                jobj.put("name", field.getKey());
                jobj.put("alias", field.getValue());
                jobj.put("attr", mapValue.get(field.getKey()));
                jarr.add(jobj);
              }
            }
          }
          SingleResult sr =
              SingleResult.builder()
                  .id(i)
                  .attr(jarr)
                  .wkt(values.get(i).get("WKT"))
                  .conflictArea(Double.parseDouble(values.get(i).get("AREA")))
                  .originArea(Double.parseDouble(values.get(i).get("ORIGINAREA")))
                  .build();
          result.add(sr);
        }
      }
      return result;
    } else {
      log.error("尚未实现此数据类型的处理：{}", ds.getType());
      return new ArrayList<>();
    }
  }

  /**
   * 生成pdf的报告
   */
  public byte[] buildPdf(PlanAnalysisResult planAnalysisResult) {
    byte[] fileStream = null;
    try {
      // The report path is workDir/hgsc/<analysisId>/<analysisId>.pdf; the file is only read, and
      // if it is missing the method returns null.
      File file =
          new File(
              workDir
                  + File.separator
                  + "hgsc"
                  + File.separator
                  + planAnalysisResult.getBaseInfo().getAnalysisId()
                  + File.separator
                  + planAnalysisResult.getBaseInfo().getAnalysisId()
                  + ".pdf");
      // analysisId comes from the caller, so the resolved path is checked against the hgsc folder
      // before anything is opened; a path outside it returns null.
      if (!isInsideDirectory(new File(workDir + File.separator + "hgsc"), file)) {
        log.error("报告路径无效：{}", file.getPath());
        return null;
      }
      // The whole file is loaded into memory; an IOException is logged and leaves the result null.
      if (file.exists()) {
        try (InputStream input = new FileInputStream(file)) {
          fileStream = IOUtils.toByteArray(input);
        }
      } else {
        if (file.exists()) {
          try (InputStream input = new FileInputStream(file)) {
            fileStream = IOUtils.toByteArray(input);
          }
        }
      }
    } catch (IOException e) {
      log.error("", e);
    }
    return fileStream;
  }

  /**
   * 生成word的报告
   */
  public byte[] buildWord(PlanAnalysisResult planAnalysisResult) {
    byte[] fileStream = null;
    try {
      // Same layout and checks as buildPdf, with the .docx extension.
      File file =
          new File(
              workDir
                  + File.separator
                  + "hgsc"
                  + File.separator
                  + planAnalysisResult.getBaseInfo().getAnalysisId()
                  + File.separator
                  + planAnalysisResult.getBaseInfo().getAnalysisId()
                  + ".docx");
      if (!isInsideDirectory(new File(workDir + File.separator + "hgsc"), file)) {
        log.error("报告路径无效：{}", file.getPath());
        return null;
      }
      if (file.exists()) {
        try (InputStream input = new FileInputStream(file)) {
          fileStream = IOUtils.toByteArray(input);
        }
      } else {
        if (file.exists()) {
          try (InputStream input = new FileInputStream(file)) {
            fileStream = IOUtils.toByteArray(input);
          }
        }
      }
    } catch (IOException e) {
      log.error("", e);
    }
    return fileStream;
  }

  /**
   * Canonical paths resolve ".." segments and symbolic links before the comparison, so "hgsc/../x"
   * does not pass.
   */
  private static boolean isInsideDirectory(File base, File file) throws IOException {
    // The trailing separator stops a sibling such as "hgsc2" from matching by prefix, and the base
    // directory itself does not count as inside.
    String basePath = base.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(basePath);
  }

  /**
   * Parses showconfig, a JSON array of objects with name and alias, into an ordered map from
   * column name to display alias.
   */
  private Map<String, String> getFieldsMap(String showconfig) {
    // A blank config returns null, which callers treat as no extra fields, while a config that
    // parses to nothing returns an empty map.
    if (StringUtils.isBlank(showconfig)) {
      return null;
    }
    Map<String, String> fields = new LinkedHashMap<String, String>();
    JSONArray arr = JSONObject.parseArray(showconfig);
    if (null != arr) {
      for (int i = 0; i < arr.size(); i++) {
        // Each element is cast to JSONObject, so the array must hold objects; elements without a
        // non-blank name are skipped.
        JSONObject obj = (JSONObject) arr.get(i);
        if (obj.containsKey("name")) {
          String name = obj.getString("name");
          String alias = obj.getString("alias");
          if (StringUtils.isNotBlank(name)) {
            if (StringUtils.isBlank(alias)) {
              alias = name;
            }
            // Names are lowercased before use as keys, and these keys are what the row maps are
            // searched with.
            name = name.toLowerCase();
            // The first entry wins: [{"name":"DLMC","alias":"Use"},{"name":"dlmc","alias":"x"}]
            // keeps dlmc → Use.
            if (!fields.containsKey(name)) {
              fields.put(name, alias);
            }
          }
        }
      }
    }
    return fields;
  }
}
