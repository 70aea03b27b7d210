/*
 * Checks a submitted geometry against one or more planning analysis layers and packages the
 * conflicts it finds, and can also render such a result to PDF bytes. For each item id,
 * analysisSingleItem loads the latest layer info and a display service from the catalog. It then
 * calls getIllegalByWkt, which picks a rule from the land-use code and layer type and sends the
 * work to differAsIllegal or intersectAsIllegal. Those two build SQL by text substitution and run
 * it through a JdbcTemplate taken from the layer's data source. analysis runs items one after
 * another, while asyncAnalysis submits them all to the shared thread pool and then waits on each.
 */
package com.garralin.ns.onemap.service.analysis;

import com.garralin.ns.common.support.MySdoUtil;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalog;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.domain.datacenter.MyDataSource;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerInfo;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerType;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisType;
import com.garralin.ns.onemap.domain.plananalysis.PlanRuleType;
import com.garralin.ns.onemap.dto.datacenter.DataSourceFactory;
import com.garralin.ns.onemap.dto.datacenter.IDatasource;
import com.garralin.ns.onemap.service.analysis.plan.PlanAnalysisLayerInfoService;
import com.garralin.ns.onemap.service.analysis.plan.PlanAnalysisTypeService;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Spring bean that runs the plan analysis. Its collaborators are injected as fields, and it keeps
 * no per-request state, so the same instance is used from the pool threads started by
 * asyncAnalysis.
 */
@Service
@Configuration
public class PlanAnalysisService {

    private static final Logger log = LoggerFactory.getLogger(PlanAnalysisService.class);

    @Value("${project.workDir}")
    private String workDir;

    @Resource
    private DataSourceFactory dataSourceFactory;

    @Resource
    private PlanAnalysisLayerInfoService planAnalysisLayerInfoService;

    @Resource
    private PlanAnalysisTypeService planAnalysisTypeService;

    @Resource
    private OneMapCatalogService oneMapCatalogService;

    /**
     * Shared pool that runs the per-item tasks submitted by asyncAnalysisSingleItem, so item
     * analyses run on pool threads rather than the caller's.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private ExportPdfService exportPdfService;

    /**
     * Reads the CLOB line by line and joins the lines with no separator, so line breaks in the
     * stored text are dropped. For example, "POLYGON((0 0," followed by a line "1 1, ...))" comes
     * back as one line. Both readers are closed by try-with-resources, and any failure is logged
     * and rethrown unchecked.
     */
    public static String clobToString(Clob clob) {
        try (Reader is = clob.getCharacterStream()) {
            try (BufferedReader br = new BufferedReader(is)) {
                String s;
                StringBuilder sb = new StringBuilder();
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
                return sb.toString();
            }
        } catch (Exception ex) {
            log.error("", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Sequential variant: results keep the order of analysisItemIds. An entry is null for an id
     * with no layer info, because analysisSingleItem returns null then. An empty id array gives an
     * empty result list.
     */
    public PlanAnalysisResult analysis(PlanAnalysisResult.BaseInfo baseInfo, String[] analysisItemIds) {
        List<PlanAnalysisResult.ResultInfo> resultInfoList = new ArrayList<>(analysisItemIds.length);
        for (String analysisItemId : analysisItemIds) {
            PlanAnalysisResult.ResultInfo resultInfo = analysisSingleItem(baseInfo, analysisItemId);
            resultInfoList.add(resultInfo);
        }
        return PlanAnalysisResult.builder()
                .baseInfo(baseInfo)
                .result(resultInfoList)
                .build();
    }

    /**
     * Submits every item before waiting on any, so the items run concurrently on the pool and the
     * total time is roughly that of the slowest item rather than the sum.
     */
    public PlanAnalysisResult asyncAnalysis(PlanAnalysisResult.BaseInfo baseInfo, String[] analysisItemIds) {
        List<Future<PlanAnalysisResult.ResultInfo>> resultInfoList = new ArrayList<>(analysisItemIds.length);
        for (String analysisItemId : analysisItemIds) {
            Future<PlanAnalysisResult.ResultInfo> resultInfo = asyncAnalysisSingleItem(baseInfo, analysisItemId);
            resultInfoList.add(resultInfo);
        }
        // Collecting a mapped stream from a list keeps encounter order even when parallel, so
        // results line up with analysisItemIds. The first future that fails aborts the collection
        // with IllegalStateException, while the other submitted tasks keep running. On interrupt,
        // the thread's interrupt flag is restored before the exception is thrown.
        List<PlanAnalysisResult.ResultInfo> list = resultInfoList.parallelStream().map(f -> {
            try {
                return f.get();
            } catch (InterruptedException e) {
                log.error("", e);
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                log.error("", e);
                throw new IllegalStateException(e.getCause());
            }
        }).collect(Collectors.toList());
        return PlanAnalysisResult.builder()
                .baseInfo(baseInfo)
                .result(list)
                .build();
    }

    /**
     * Builds one item's result. It returns null when no layer info exists for the id. Otherwise it
     * returns a ResultInfo whose service comes from the catalog and whose spots come from
     * getIllegalByWkt.
     */
    private PlanAnalysisResult.ResultInfo analysisSingleItem(PlanAnalysisResult.BaseInfo baseInfo, String analysisItemId) {
        // The catalog lookup below matches the layer type name together with a fixed years value
        // of 2019, passed as a query string, and uses only the first catalog found.
        Optional<PlanAnalysisLayerInfo> optionalPlanAnalysisLayerInfo = planAnalysisLayerInfoService.findLastestByLayerTypeId(analysisItemId);
        if (optionalPlanAnalysisLayerInfo.isPresent()) {
            PlanAnalysisLayerInfo layerInfo = optionalPlanAnalysisLayerInfo.get();
            // 找到目录服务
            List<OneMapCatalog> oneMapCatalogs =
                    oneMapCatalogService.queryOneMapCatalog("Q_name_S_EQ=" + layerInfo.getPlanAnalysisLayerType().getName() + ";Q_years_S_EQ=2019", "");
            PlanAnalysisResult.Service service;
            if (oneMapCatalogs != null && !oneMapCatalogs.isEmpty()) {
                OneMapCatalog catalog = oneMapCatalogs.get(0);
                List<OneMapCatalogLayer> oneMapCatalogLayers = oneMapCatalogService.queryOneMapCatalogLayer("Q_pid_S_EQ=" + catalog.getId(), "");
                // Only the first layer flagged as default (isDefault == 1) becomes the display
                // service. If there is none, or no catalog matched, service stays null.
                Optional<OneMapCatalogLayer> layer = oneMapCatalogLayers.stream().filter(l -> l.getIsDefault() == 1).findFirst();
                service = layer.map(oneMapCatalogLayer ->
                        PlanAnalysisResult.Service.builder()
                                .catalogId(catalog.getId())
                                .id(oneMapCatalogLayer.getId())
                                .url(oneMapCatalogLayer.getUrl())
                                .type(oneMapCatalogLayer.getServicetype())
                                .build()).orElse(null);
            } else {
                service = null;
            }

            // res is 0 when conflicts exist and 1 when none do. area is the sum of the conflict
            // areas: two spots of 12.5 and 7.5 give area 20.0, num 2 and res 0. An empty list,
            // which also results from the AllLegal rule, a failed connection or an unknown rule,
            // gives area 0, res 1 and null spots.
            List<PlanAnalysisResult.SingleResult> singleResultList = getIllegalByWkt(baseInfo.getLandType(), baseInfo.getWkt(), baseInfo.getArea(), layerInfo);
            if (singleResultList != null && !singleResultList.isEmpty()) {
                PlanAnalysisResult.ResultInfo resultInfo = PlanAnalysisResult.ResultInfo.builder()
                        .id(layerInfo.getPlanAnalysisLayerType().getId())
                        .name(layerInfo.getPlanAnalysisLayerType().getName())
                        .attrName(layerInfo.getShowFieldAliasName())
                        .area(singleResultList.stream().mapToDouble(PlanAnalysisResult.SingleResult::getConflictArea).sum())
                        .num(singleResultList.size())
                        .res(0)
                        .service(service)
                        .spots(singleResultList)
                        .build();
                return resultInfo;
            } else {
                PlanAnalysisResult.ResultInfo resultInfo = PlanAnalysisResult.ResultInfo.builder()
                        .id(layerInfo.getPlanAnalysisLayerType().getId())
                        .name(layerInfo.getPlanAnalysisLayerType().getName())
                        .attrName(layerInfo.getShowFieldAliasName())
                        .area(0.0)
                        .num(0)
                        .res(1)
                        .service(service)
                        .spots(null)
                        .build();
                return resultInfo;
            }

        }
        return null;
    }

    /**
     * Wraps analysisSingleItem as a pool task. The returned future yields null when the item has
     * no layer info, just as the sequential path does.
     */
    private Future<PlanAnalysisResult.ResultInfo> asyncAnalysisSingleItem(PlanAnalysisResult.BaseInfo baseInfo, String analysisItemId) {
        return this.threadPoolTaskExecutor.submit(() -> analysisSingleItem(baseInfo, analysisItemId));
    }

    /**
     * 分析规划诊断中单个图层单个要素要素合规性
     *
     * @param ytfldm 用途分区代码
     * @param wkt    几何
     * @param area   面积
     * @return 合规性分析结果
     */
    public List<PlanAnalysisResult.SingleResult> getIllegalByWkt(String ytfldm, String wkt, double area, PlanAnalysisLayerInfo layerInfo) {
        PlanAnalysisLayerType layerType = layerInfo.getPlanAnalysisLayerType();
        // 选择分析规则
        PlanAnalysisType analysisType = planAnalysisTypeService.findByYtfldmAndLayerTypeId(ytfldm, layerType.getId());
        // The analysis rule is chosen by the land-use code and the layer type id. The layer's own
        // data source supplies the JdbcTemplate, so each layer may live in a different database.
        MyDataSource ds = layerInfo.getMyDataSource();
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        JdbcTemplate jdbcTemplate = (JdbcTemplate) dataSouceDao.getDaoObject(ds);
        // A null template is reported as an empty list. The caller then marks the item as
        // compliant (res 1), not as an error.
        if (jdbcTemplate == null) {
            log.error("数据库连接失败：{}", ds.getConnParams());
            return new ArrayList<>();
        }
        System.out.println(layerInfo.getSrid());
        // Rule dispatch: null or Unknown is logged and gives an empty list, and AllLegal always
        // gives an empty list. IntersectLegal goes to differAsIllegal, and every other rule value
        // goes to intersectAsIllegal.
        Integer rule = analysisType.getRule();
        if (rule == null || rule == PlanRuleType.Unknown.getValue()) {
            log.error("不合法的规则：{}", analysisType.getId());
            return new ArrayList<>();
        }
        if (rule == PlanRuleType.AllLegal.getValue()) {
            return new ArrayList<>();
        } else if (rule == PlanRuleType.IntersectLegal.getValue()) {
            return differAsIllegal(wkt, area, layerInfo, analysisType, ds, jdbcTemplate);
        } else {
            return intersectAsIllegal(wkt, area, layerInfo, analysisType, ds, jdbcTemplate);
        }
    }

    /**
     * Handles the IntersectLegal rule. It only proceeds when the data source type is 1 and the
     * shape column is SDO_GEOMETRY. Otherwise it throws IllegalStateException, or logs and returns
     * an empty list when the data source type is not 1. The result holds the prefilter-based
     * conflicts first, then at most one extra entry taken from MY_SDO_DIFFERENCE.
     */
    private List<PlanAnalysisResult.SingleResult> differAsIllegal(String wkt, double area, PlanAnalysisLayerInfo layerInfo, PlanAnalysisType analysisType, MyDataSource ds, JdbcTemplate jdbcTemplate) {
        if (1 == ds.getType()) {
            // 判断是否为Sdo_geomtry类型
            if (!MySdoUtil.isSdoGeometry(jdbcTemplate, layerInfo.getLayerName(), layerInfo.getShapeFieldName())) {
                throw new IllegalStateException("尚未实现");
            } else {
                List<PlanAnalysisResult.SingleResult> resultList = new ArrayList<>();
                // With a prefilter, the features reported are those that touch the input but do
                // not satisfy the prefilter. The objectid subquery subtracts the matching rows
                // from the whole table.
                if (StringUtils.isNotBlank(analysisType.getPrefilter())) {
                    // The trailing " and " lets this fragment sit directly in front of the
                    // SDO_ANYINTERACT test when it replaces :prefilter.
                    String prefilter = String.format("objectid in (select objectid from %s minus select objectid from %s where %s) and ", layerInfo.getLayerName(), layerInfo.getLayerName(), analysisType.getPrefilter());
                    // t0 selects the features that interact with the input, t1 cuts each one to
                    // its intersection with the input using a tolerance of 0.05, and t2 drops null
                    // intersections. The conflict area is scaled to the declared area: an
                    // intersection of 100 units inside a 400-unit input, with a declared area of
                    // 2.0, gives 0.5.
                    String sql = "with t0 as\n" +
                            " (select  :field,:originarea,:shape\n" +
                            "    from :table\n" +
                            "   where :prefilter SDO_ANYINTERACT(:shape,\n" +
                            "                           SDO_GEOM.sdo_geometry(':wkt',:srid)) = 'TRUE'),\n" +
                            "t1 as\n" +
                            " (select :field,:originarea,\n" +
                            "         SDO_GEOM.sdo_intersection(SDO_GEOM.sdo_geometry(':wkt',:srid),\n" +
                            "                             :shape,0.05) \"SHAPE\"\n" +
                            "    from t0),\n" +
                            "t2 as\n" +
                            " (select :field \"ATTRIBUTE\",:originarea \"ORIGINAREA\",\n" +
                            "         SDO_UTIL.TO_WKTGEOMETRY(SHAPE) \"WKT\",\n" +
                            "         SDO_GEOM.SDO_AREA(shape,0.05) /\n" +
                            "         SDO_GEOM.SDO_AREA(SDO_GEOM.sdo_geometry(':wkt',:srid),0.05) * :area \"AREA\"\n" +
                            "    from t1 where t1.shape is not null)\n" +
                            "select * from t2";
                    // Placeholders are replaced as raw SQL text, not bound as parameters. The
                    // field, table and shape values must therefore be valid SQL identifiers, and
                    // the prefilter must be a valid SQL fragment.
                    Map<String, String> params = new HashMap<>(16);
                    params.put(":area", String.valueOf(area));
                    params.put(":field", layerInfo.getShowFieldName());
                    params.put(":originarea", layerInfo.getAreaFieldName());
                    params.put(":table", layerInfo.getLayerName());
                    params.put(":prefilter", prefilter);
                    params.put(":shape", layerInfo.getShapeFieldName());
                    // Doubling single quotes keeps the WKT inside its SQL string literal: O'x
                    // becomes O''x.
                    params.put(":wkt", StringUtils.replace(wkt, "'", "''"));
                    params.put(":srid", layerInfo.getSrid().toString());
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        sql = sql.replace(entry.getKey(), entry.getValue());
                    }
                    log.warn("sql:[{}]", sql);
                    // ids here are JDBC row numbers starting at 0. AREA becomes the scaled
                    // conflict area, and ORIGINAREA becomes the feature's own area field.
                    List<PlanAnalysisResult.SingleResult> result = jdbcTemplate.query(sql, (rs, rowNum) ->
                            PlanAnalysisResult.SingleResult.builder()
                                    .id(rowNum)
                                    .attr(rs.getString("ATTRIBUTE"))
                                    .wkt(rs.getString("WKT"))
                                    .conflictArea(rs.getDouble("AREA"))
                                    .originArea(rs.getDouble("ORIGINAREA"))
                                    .build());
                    resultList.addAll(result);
                }

                // The creator prepares the call and registers parameter 3 as a CLOB output. The
                // callback runs the call and reads that output, and JdbcTemplate closes the
                // statement afterwards. A null CLOB becomes "", which the blank check below then
                // skips.
                String differWkt = jdbcTemplate.execute((Connection con) -> {
                    String storedProc = "{call MY_SDO_DIFFERENCE(?,?,?)}";
                    CallableStatement cs = con.prepareCall(storedProc);
                    cs.setString(1, wkt);
                    cs.setString(2, layerInfo.getLayerName());
                    cs.registerOutParameter(3, Types.CLOB);
                    return cs;
                }, (CallableStatement cs) -> {
                    cs.execute();
                    Clob clob = cs.getClob(3);
                    return clob == null ? "" : clobToString(clob);
                });

                // The procedure's output is used as WKT and scaled the same way as the t2 column.
                // A geometry of 50 units against a 200-unit input, with a declared area of 8,
                // gives 50 * 8 / 200 = 2.0. The output is inserted into the SQL as is, while the
                // input WKT has its quotes doubled.
                if (StringUtils.isNotBlank(differWkt)) {
                    String areaSql = "select SDO_GEOM.SDO_AREA(SDO_GEOM.sdo_geometry('" + differWkt + "'," + layerInfo.getSrid() + "),0.05) * " + area + "/ SDO_GEOM.SDO_AREA(SDO_GEOM.sdo_geometry('" + StringUtils.replace(wkt, "'", "''") + "'," + layerInfo.getSrid() + "),0.05) from dual";

                    List<Double> conflictAreas = jdbcTemplate.query(areaSql, (rs, rowNum) ->
                            rs.getDouble(1));
                    // This entry takes the next id after the prefilter rows, so with three
                    // prefilter rows it gets id 3. It carries attribute "无" and an origin area of
                    // 0.0, and the query from dual yields a single row read by get(0).
                    PlanAnalysisResult.SingleResult outside = PlanAnalysisResult.SingleResult.builder()
                            .id(resultList.size())
                            .attr("无")
                            .wkt(differWkt)
                            .conflictArea(conflictAreas.get(0))
                            .originArea(0.0)
                            .build();
                    resultList.add(outside);
                }

                return resultList;
            }
        } else {
            log.error("尚未实现此数据类型的处理：{}", ds.getType());
            return new ArrayList<>();
        }
    }

    /**
     * Handles every rule other than Unknown, AllLegal and IntersectLegal: each feature that
     * intersects the input and passes the prefilter is a conflict. Data source type 1 picks sde ST
     * functions or Oracle SDO functions depending on the shape column, type 2 uses unprefixed ST
     * functions, and any other type logs and returns an empty list.
     */
    private List<PlanAnalysisResult.SingleResult> intersectAsIllegal(String wkt, double area, PlanAnalysisLayerInfo layerInfo, PlanAnalysisType analysisType, MyDataSource ds, JdbcTemplate jdbcTemplate) {
        if (1 == ds.getType()) {
            // 判断是否为Sdo_geomtry类型
            String sql;
            if (!MySdoUtil.isSdoGeometry(jdbcTemplate, layerInfo.getLayerName(), layerInfo.getShapeFieldName())) {
                // This branch is for a non-SDO shape column. It uses sde.st_intersects compared
                // with 1 and an area ratio without tolerance, but otherwise keeps the same t0, t1
                // and t2 steps and column names as the SDO branch.
                sql = "with t0 as\n" +
                        " (select  :field,:originarea,:shape\n" +
                        "    from :table\n" +
                        "   where :prefilter sde.st_intersects(:shape,\n" +
                        "                           sde.ST_GeomFromText(':wkt',:srid)) = 1),\n" +
                        "t1 as\n" +
                        " (select :field,:originarea,\n" +
                        "         sde.st_intersection(sde.ST_GeomFromText(':wkt',:srid),:shape\n" +
                        "                             ) \"SHAPE\"\n" +
                        "    from t0),\n" +
                        "t2 as\n" +
                        " (select :field \"ATTRIBUTE\",:originarea \"ORIGINAREA\",\n" +
                        "         sde.st_astext(shape) \"WKT\",\n" +
                        "         sde.st_area(shape) /\n" +
                        "         sde.st_area(sde.ST_GeomFromText(':wkt',:srid)) * :area \"AREA\"\n" +
                        "    from t1 where t1.shape is not null)\n" +
                        "select * from t2";
            } else {
                sql = "with t0 as\n" +
                        " (select  :field,:originarea,:shape\n" +
                        "    from :table\n" +
                        "   where :prefilter SDO_ANYINTERACT(:shape,\n" +
                        "                           SDO_GEOM.sdo_geometry(':wkt',:srid)) = 'TRUE'),\n" +
                        "t1 as\n" +
                        " (select :field,:originarea,\n" +
                        "         SDO_GEOM.sdo_intersection(SDO_GEOM.sdo_geometry(':wkt',:srid),\n" +
                        "                             :shape,0.05) \"SHAPE\"\n" +
                        "    from t0),\n" +
                        "t2 as\n" +
                        " (select :field \"ATTRIBUTE\",:originarea \"ORIGINAREA\",\n" +
                        "         SDO_UTIL.TO_WKTGEOMETRY(SHAPE) \"WKT\",\n" +
                        "         SDO_GEOM.SDO_AREA(shape,0.05) /\n" +
                        "         SDO_GEOM.SDO_AREA(SDO_GEOM.sdo_geometry(':wkt',:srid),0.05) * :area \"AREA\"\n" +
                        "    from t1 where t1.shape is not null)\n" +
                        "select * from t2";
            }
            Map<String, String> params = new HashMap<>(16);
            params.put(":area", String.valueOf(area));
            params.put(":field", layerInfo.getShowFieldName());
            params.put(":originarea", layerInfo.getAreaFieldName());
            params.put(":table", layerInfo.getLayerName());
            // Unlike differAsIllegal, the prefilter here keeps the rows that match it. It is
            // wrapped in parentheses and followed by " and" so that it joins the spatial test, for
            // example "(dlbm='01') and". A blank prefilter leaves only the spatial test.
            params.put(":prefilter", StringUtils.isBlank(analysisType.getPrefilter()) ? "" : "(" + analysisType.getPrefilter() + ") and");
            params.put(":shape", layerInfo.getShapeFieldName());
            params.put(":wkt", StringUtils.replace(wkt, "'", "''"));
            params.put(":srid", layerInfo.getSrid().toString());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sql = sql.replace(entry.getKey(), entry.getValue());
            }
            log.warn("sql:[{}]", sql);

            // In this path ids start at 0, the same as the type 2 path below before its +1 offset.
            List<PlanAnalysisResult.SingleResult> result = jdbcTemplate.query(sql, (rs, rowNum) ->
                    PlanAnalysisResult.SingleResult.builder()
                            .id(rowNum)
                            .attr(rs.getString("ATTRIBUTE"))
                            .wkt(rs.getString("WKT"))
                            .conflictArea(rs.getDouble("AREA"))
                            .originArea(rs.getDouble("ORIGINAREA"))
                            .build());
            return result;
        } else if (2 == ds.getType()) {
            // The type 2 query has the same three steps but compares st_intersects with True and
            // has no tolerance arguments. The same placeholder substitution and quote doubling
            // follow.
            String sql = "with t0 as\n" +
                    " (select  :field,:originarea,:shape\n" +
                    "    from :table\n" +
                    "   where :prefilter st_intersects(:shape,\n" +
                    "                           ST_GeomFromText(':wkt',:srid)) = True),\n" +
                    "t1 as\n" +
                    " (select :field,:originarea,\n" +
                    "         st_intersection(ST_GeomFromText(':wkt',:srid),\n" +
                    "                             :shape) shape\n" +
                    "    from t0),\n" +
                    "t2 as\n" +
                    " (select :field \"ATTRIBUTE\",:originarea \"ORIGINAREA\",\n" +
                    "         st_astext(shape) \"WKT\",\n" +
                    "         st_area(shape) /\n" +
                    "         st_area(ST_GeomFromText(':wkt',:srid)) * :area \"AREA\"\n" +
                    "    from t1 where t1.shape is not null)\n" +
                    "select * from t2";
            Map<String, String> params = new HashMap<>(16);
            params.put(":area", String.valueOf(area));
            params.put(":field", layerInfo.getShowFieldName());
            params.put(":originarea", layerInfo.getAreaFieldName());
            params.put(":table", layerInfo.getLayerName());
            params.put(":prefilter", StringUtils.isBlank(analysisType.getPrefilter()) ? "" : "(" + analysisType.getPrefilter() + ") and");
            params.put(":shape", layerInfo.getShapeFieldName());
            params.put(":wkt", StringUtils.replace(wkt, "'", "''"));
            params.put(":srid", layerInfo.getSrid().toString());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sql = sql.replace(entry.getKey(), entry.getValue());
            }
            log.warn("sql:[{}]", sql);
            System.out.println(sql);

            // ids in this path start at 1, whereas the type 1 paths start at 0.
            List<PlanAnalysisResult.SingleResult> result = jdbcTemplate.query(sql, (rs, rowNum) ->
                    PlanAnalysisResult.SingleResult.builder()
                            .id(rowNum + 1)
                            .attr(rs.getString("ATTRIBUTE"))
                            .wkt(rs.getString("WKT"))
                            .conflictArea(rs.getDouble("AREA"))
                            .originArea(rs.getDouble("ORIGINAREA"))
                            .build());
            System.out.println("查询结果条数：" + result.size());
            return result;
        } else {
            log.error("尚未实现此数据类型的处理：{}", ds.getType());
            return new ArrayList<>();
        }
    }

    /**
     * Renders the result through exportPdfService to a temp file named after the analysis id,
     * reads it into memory and deletes it. It returns null when the export leaves no file or
     * reading fails, because IOException is only logged. If a file with that name already exists,
     * it is read without exporting.
     */
    public byte[] buildPdf(PlanAnalysisResult planAnalysisResult) {
        byte[] fileStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(outputStream);
        // The path depends only on the analysis id, so calls for the same id share one file, and
        // the finally block deletes it after either branch.
        File file = new File(System.getProperty("java.io.tmpdir") + File.separator + planAnalysisResult.getBaseInfo().getAnalysisId() + ".pdf");
        try {
            if (file.exists()) {
                try (InputStream input = new FileInputStream(file)) {
                    fileStream = IOUtils.toByteArray(input);
                }
            } else {
                exportPdfService.exportPlanAnalyzePdf(planAnalysisResult, file.getPath());
                if (file.exists()) {
                    try (InputStream input = new FileInputStream(file)) {
                        fileStream = IOUtils.toByteArray(input);
                    }
                }
            }
        } catch (IOException e) {
            log.error("", e);
        }finally {
            // Deleting in finally removes the temp file whether or not reading succeeded, so a
            // later call with the same id exports again instead of reading an old file.
            if(file.exists()){
                file.delete();
            }
        }
        return fileStream;
    }
}
