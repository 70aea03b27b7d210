/*
 * Each public query first loads the TbBdcConfig row whose catalogId equals dto.getCid(), then
 * reads from it the catalog node ids of the datasets it searches. DTO filters are quote-escaped
 * and joined with " and " into a where clause for queryResult (attribute rows) or queryResults
 * (features with geometry). Both helpers resolve the node to a dataset, open its workspace, copy
 * each row into a map and close the workspace. Several queries then run a second query keyed on
 * values from the first result and attach the matches to each parent row under the "children" key.
 */
package com.garralin.ns.onemap.bdc.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.service.ResCatalogNodeService;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.ns.onemap.bdc.dto.BdcQueryDTO;
import com.garralin.ns.onemap.bdc.entity.TbBdcConfig;
import com.garralin.ns.onemap.bdc.mapper.TbBdcConfigMapper;
import com.garralin.ns.onemap.bdc.service.TbBdcConfigService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 不动产数据配置表 服务实现类
 * </p>
 *
 */
@Service
public class TbBdcConfigServiceImpl extends ServiceImpl<TbBdcConfigMapper, TbBdcConfig> implements TbBdcConfigService {

    /**
     * Map key under which rows from a follow-up query are attached to each parent row.
     */
    private final String children = "children";

    /**
     * Resolves a catalog node id to its dataset and field list for both query helpers.
     */
    @Autowired
    private ResCatalogNodeService resCatalogNodeService;

    /**
     * Opens the workspace named by a dataset's dsKey; each helper call opens one and closes it in
     * finally.
     */
    @Autowired
    private GeoDatabaseService geoDatabaseService;

    /**
     * Queries zdjbxx with at least one filter, then attaches the fdcq1 rows with QSZT '1' that
     * share each row's BDCDYH.
     */
    @Override
    @SneakyThrows
    public List<Map<String, Object>> queryZD(BdcQueryDTO dto) {
        TbBdcConfig bdcConfig = getByCid(dto.getCid());
        String zdjbxx = bdcConfig.getZdjbxx();
        String fdcq1 = bdcConfig.getFdcq1();
        List<String> wheres = new ArrayList<>();
        // 组织查询条件
        if (StringUtils.isNotEmpty(dto.getZdzl())) {
            // ZL and DJH match as substrings, while ZDDM and BDCDYH must match exactly.
            wheres.add(" \"ZL\" like '%" + escape(dto.getZdzl()) + "%' ");
        }
        if (StringUtils.isNotEmpty(dto.getDjh())) {
            wheres.add(" \"DJH\" like '%" + escape(dto.getDjh()) + "%' ");
        }
        if (StringUtils.isNotEmpty(dto.getZddm())) {
            wheres.add(" \"ZDDM\" = '" + escape(dto.getZddm()) + "' ");
        }
        if (StringUtils.isNotEmpty(dto.getBdcdyh())) {
            wheres.add(" \"BDCDYH\" = '" + escape(dto.getBdcdyh()) + "' ");
        }
        // Throws when all four filters are empty, so an empty where clause never reaches
        // queryResult from here.
        if (wheres.size() == 0) {
            throw new RuntimeException("查询条件不能为空！");
        }
        String where = String.join(" and ", wheres);
        List<Map<String, Object>> zdResult = queryResult(zdjbxx, where);
        // Every returned row needs a non-null BDCDYH, because its toString builds the in list; for
        // example, values A and B give "BDCDYH in ('A','B')".
        if (!zdResult.isEmpty()) {
            // 查询宗地关联的房地产权 fdcq1
            List<String> bdcdyh = zdResult.stream().map(m -> m.get("BDCDYH").toString()).collect(Collectors.toList());
            where = " \"BDCDYH\" in ('" + String.join("','", bdcdyh) + "') and \"QSZT\"='1' ";
            List<Map<String, Object>> fdcqResult = queryResult(fdcq1, where);
            if (!fdcqResult.isEmpty()) {
                // Parents with no matching rights row get null under children; when fdcqResult is
                // empty, no children key is set at all.
                Map<Object, List<Map<String, Object>>> group = fdcqResult.stream()
                        .collect(Collectors.groupingBy(m -> m.get("BDCDYH")));
                for (Map<String, Object> map : zdResult) {
                    map.put(children, group.get(map.get("BDCDYH").toString()));
                }
            }
        }
        return zdResult;
    }

    /**
     * Finds zrz rows and attaches the ljz rows that share their ZRZH. An LJZH filter is first
     * resolved to its ZRZH through ljz, and an unmatched LJZH returns an empty list instead of
     * throwing.
     */
    @Override
    public List<Map<String, Object>> queryZ(BdcQueryDTO dto) {
        TbBdcConfig bdcConfig = getByCid(dto.getCid());
        String zrz = bdcConfig.getZrz();
        String ljz = bdcConfig.getLjz();
        List<String> wheres = new ArrayList<>();
        if (StringUtils.isNotEmpty(dto.getXmmc())) {
            wheres.add(" \"XMMC\" like '%" + escape(dto.getXmmc()) + "%' ");
        }
        // isNotBlank is used here, so a whitespace-only BDCDYH or ZDDM is ignored rather than
        // matched.
        if (StringUtils.isNotBlank(dto.getBdcdyh())) {
            wheres.add(" \"BDCDYH\" like '%" + escape(dto.getBdcdyh()) + "%' ");
        }
        if (StringUtils.isNotBlank(dto.getZddm())) {
            wheres.add(" \"ZDDM\" = '" + escape(dto.getZddm()) + "' ");
        }
        if (StringUtils.isNotEmpty(dto.getLjzh())) {
            String where = " \"LJZH\" = '" + escape(dto.getLjzh()) + "' ";
            // Only the first ljz row for the LJZH is used to pick the ZRZH.
            Map<String, Object> ljzRes = queryResultMap(ljz, where);
            if (ljzRes == null) {
                return new ArrayList<>();
            }
            wheres.add(" \"ZRZH\" = '" + ljzRes.get("ZRZH") + "' ");
        }
        // The check comes after the LJZH lookup, so an LJZH alone is a sufficient filter.
        if (wheres.size() == 0) {
            throw new RuntimeException("查询条件不能为空！");
        }
        String where = String.join(" and ", wheres);
        List<Map<String, Object>> zrzResult = queryResult(zrz, where);
        if (!zrzResult.isEmpty()) {
            // 查询自然幢下的逻辑幢 ljz
            List<String> zrzh = zrzResult.stream().map(m -> m.get("ZRZH").toString()).collect(Collectors.toList());
            where = " \"ZRZH\" in ('" + String.join("','", zrzh) + "') ";
            List<Map<String, Object>> ljzResult = queryResult(ljz, where);
            if (!ljzResult.isEmpty()) {
                // Groups ljz rows by ZRZH; a zrz row with no ljz match gets null under children.
                Map<Object, List<Map<String, Object>>> group = ljzResult.stream()
                        .collect(Collectors.groupingBy(m -> m.get("ZRZH")));
                for (Map<String, Object> map : zrzResult) {
                    map.put(children, group.get(map.get("ZRZH")));
                }
            }
        }
        return zrzResult;
    }

    /**
     * Returns hsx rows nested as LJZH, then CH, then the rows. Null is returned when an owner-name
     * filter matches nothing or when no hsx row matches. There is no empty-filter check, so with
     * no filters the where clause is an empty string.
     */
    @Override
    @SneakyThrows
    public Map<String, Map<String, List<Map<String, Object>>>> queryBdcdy(BdcQueryDTO dto) {
        TbBdcConfig bdcConfig = getByCid(dto.getCid());
        String hsx = bdcConfig.getHsx();
        List<String> wheres = new ArrayList<>();
        if (StringUtils.isNotEmpty(dto.getBdcdyh())) {
            wheres.add(" \"BDCDYH\" like '%" + escape(dto.getBdcdyh()) + "%' ");
        }
        if (StringUtils.isNotEmpty(dto.getLjzh())) {
            // LJZH may be comma-separated: "1,2" gives LJZH in ('1','2'). Escaping before
            // splitting keeps any quote doubled inside its own part.
            String[] split = escape(dto.getLjzh()).split(",");
            wheres.add(" \"LJZH\" in ('" + String.join("','", split) + "') ");
        }
        if (StringUtils.isNotEmpty(dto.getHzl())) {
            wheres.add(" \"ZL\" like '%" + escape(dto.getHzl()) + "%' ");
        }
        // The owner name is matched as a substring in the qlr dataset, and the BDCDYH values found
        // become an in filter. That filter is ANDed with any BDCDYH substring filter added above.
        if (StringUtils.isNotBlank(dto.getQlrxm())) {
            // 根据权利人名称查询不动产单元号
            String qlr = bdcConfig.getQlr();
            List<Map<String, Object>> qlrRes = queryResult(qlr," \"QLRMC\" like '%" + escape(dto.getQlrxm()) + "%'");
            if (qlrRes.isEmpty()) {
                return null;
            }
            List<String> bdcdyh = qlrRes.stream().map(m -> m.get("BDCDYH").toString()).collect(Collectors.toList());
            if (!bdcdyh.isEmpty()) {
                wheres.add(" \"BDCDYH\" in ('" + String.join("','", bdcdyh) + "') ");
            }
        }
        // 查询户属性
        String where = String.join(" and ", wheres);
        List<Map<String, Object>> hResult = queryResult(hsx, where);
        if (hResult.isEmpty()) {
            return null;
        }
        // 按逻辑幢号、层号分组
        HashMap<String, Map<String, List<Map<String, Object>>>> result = new HashMap<>();
        // Each row must have non-null LJZH and CH. For example, rows (L1,1), (L1,2) and (L2,1)
        // give {L1:{1:[..],2:[..]}, L2:{1:[..]}}; HashMap key order is unspecified.
        Map<String, List<Map<String, Object>>> map = hResult.stream().collect(Collectors.groupingBy(g -> g.get("LJZH").toString()));
        for (Map.Entry<String, List<Map<String, Object>>> entry : map.entrySet()) {
            List<Map<String, Object>> value = entry.getValue();
            Map<String, List<Map<String, Object>>> ch = value.stream().collect(Collectors.groupingBy(g -> g.get("CH").toString()));
            result.put(entry.getKey(), ch);
        }
        return result;
    }

    /**
     * Loads one hsx row and merges in its floor row from csx. When a current property right exists
     * in fdcq2, its right holders are added under children. Returns null when no hsx row matches.
     */
    @Override
    public Map<String, Object> queryH(BdcQueryDTO dto) {
        TbBdcConfig bdcConfig = getByCid(dto.getCid());
        String hsx = bdcConfig.getHsx();
        List<String> wheres = new ArrayList<>();
        if (StringUtils.isNotEmpty(dto.getBdcdyh())) {
            wheres.add(" \"BDCDYH\" = '" + escape(dto.getBdcdyh()) + "' ");
        }
        if (StringUtils.isNotEmpty(dto.getHh())) {
            wheres.add(" \"HH\" = '" + escape(dto.getHh()) + "' ");
        }
        if (wheres.size() == 0) {
            throw new RuntimeException("查询条件不能为空！");
        }
        String where = String.join(" and ", wheres);
        // Only the first matching hsx row is used, even if several match.
        Map<String, Object> map = queryResultMap(hsx, where);
        if (map == null) {
            return null;
        }
        // 层属性
        String csx = bdcConfig.getCsx();
        where = " \"LJZH\" = '" + map.get("LJZH") + "' and \"CH\" = '" + map.get("CH") + "' ";
        Map<String, Object> cMap = queryResultMap(csx, where);
        // putAll lets floor values overwrite house values with the same key.
        if (cMap != null) {
            map.putAll(cMap);
        }
        // 房产证
        String fdcq2 = bdcConfig.getFdcq2();
        where = " \"BDCDYH\" = '" + map.get("BDCDYH") + "' and \"QSZT\"='1' ";
        List<Map<String, Object>> fdRes = queryResult(fdcq2, where);
        if (CollectionUtil.isNotEmpty(fdRes)){
            // 默认查询条目唯一，多条目优先取FLAG为空的，否则取登记时间最新的
            Map<String, Object> fdMap = fdRes.get(0);
            // With several rights rows, the first with a null FLAG wins. For example, if rows 1
            // and 3 are flagged and row 2 is not, row 2 is chosen. If every row is flagged, the
            // row with the latest DJSJ wins, and DJSJ must then hold a Date because of the cast.
            if (fdRes.size() > 1) {
                Map<String, Object> flag = fdRes.stream().filter(f -> f.get("FLAG") == null).findFirst().orElse(null);
                fdMap = flag == null ?
                        fdRes.stream().max(Comparator.comparing(c -> ((Date) c.get("DJSJ")).getTime())).orElse(null) : flag;
            }
            // 权利人
            String qlr = bdcConfig.getQlr();
            where = " \"BDCDYH\"  = '" + fdMap.get("BDCDYH") + "' and \"YWH\" = '" + fdMap.get("YWH") + "' ";
            // Right holders are matched on both the BDCDYH and the YWH of the chosen rights row.
            List<Map<String, Object>> maps = queryResult(qlr, where);
            map.put(children, maps);
        }
        return map;
    }

    /**
     * Returns current (QSZT '1') rows for one BDCDYH from the registration dataset selected by
     * djType.
     */
    @Override
    public List<Map<String, Object>> queryDj(BdcQueryDTO dto) {
        TbBdcConfig bdcConfig = getByCid(dto.getCid());
        String dj = getDjType(bdcConfig, dto.getDjType());
        String where = " \"BDCDYH\" = '" + escape(dto.getBdcdyh()) + "' and \"QSZT\"='1' ";
        List<Map<String, Object>> maps = queryResult(dj, where);
        return maps;
    }

    /**
     * Collects the YWH values of the jsyd rows for a BDCDYH, then returns the current registration
     * rows matching both that BDCDYH and those YWH values. Returns null when no jsyd row matches.
     */
    @Override
    public List<Map<String, Object>> queryZddj(BdcQueryDTO dto) {
        TbBdcConfig bdcConfig = getByCid(dto.getCid());
        String jsyd = bdcConfig.getJsyd();
        String where = "  \"BDCDYH\" =  '" + escape(dto.getBdcdyh()) + "' ";
        List<Map<String, Object>> maps = queryResult(jsyd, where);
        if (maps.isEmpty()) {
            return null;
        }
        List<String> ywh = maps.stream().map(m -> m.get("YWH").toString()).collect(Collectors.toList());
        // The += appends to the BDCDYH clause, so the second query filters on BDCDYH, the YWH list
        // and QSZT together.
        String dj = getDjType(bdcConfig, dto.getDjType());
        where += " and \"YWH\" in ('" + String.join("','", ywh) + "') and \"QSZT\"='1' ";
        return queryResult(dj, where);
    }

    /**
     * Queries features and replaces each geometry with the text "Point(x y)" at its envelope
     * centre. pointType "zd" reads zdjbxxKj and "zrz" reads zrzkj; any other value throws.
     */
    @Override
    public List<Map<String, Object>> queryCenterPoint(BdcQueryDTO dto) {
        TbBdcConfig bdcConfig = getByCid(dto.getCid());
        String point = null;
        String queryDb = null;
        List<String> wheres = new ArrayList<>();
        String pointType = dto.getPointType();
        switch (pointType) {
            case "zd":
                queryDb = bdcConfig.getZdjbxxKj();
                if (StringUtils.isNotEmpty(dto.getZddm())) {
                    wheres.add(" \"ZDDM\" = '" + escape(dto.getZddm()) + "' ");
                }
                if (StringUtils.isNotEmpty(dto.getBdcdyh())) {
                    wheres.add(" \"BDCDYH\" = '" + escape(dto.getBdcdyh()) + "' ");
                } break;
            case "zrz":
                queryDb = bdcConfig.getZrzkj();
                if (StringUtils.isNotEmpty(dto.getBdcdyh())) {
                    wheres.add(" \"BDCDYH\" = '" + escape(dto.getBdcdyh()) + "' ");
                }
                // The ZRZH condition is added on every "zrz" request, whether or not BDCDYH is
                // given.
                wheres.add(" \"ZRZH\" = '" + escape(dto.getZrzh()) + "' ");
                break;
            default:
                throw new RuntimeException("暂不支持类型【" + pointType + "】");
        }
        String where = String.join(" and ", wheres);
        List<Map<String, Object>> maps = queryResults(queryDb, where);
        for (Map<String, Object> map : maps) {
            Object o = map.get("shape");
            // Example: an envelope from (0,0) to (4,2) has centre (2,1), which String.format with
            // %s renders as "Point(2.0 1.0)".
            if (o != null) {
                IGeometry geometry = (IGeometry) o;
                double x = geometry.getEnvelope().getCenter().getX();
                double y = geometry.getEnvelope().getCenter().getY();
                map.put("shape", String.format("Point(%s %s)", x, y));
            }
            // Map keys are case-sensitive, so this drops only an upper-case SHAPE attribute copied
            // from the feature fields; the lower-case "shape" point text stays.
            map.remove("SHAPE");
        }
        return maps;
    }

    /**
     * Picks a registration node id: yg gives ygdj, yy gives yydj, cf gives cfdj and dy gives dyqs.
     * Any other value, including null, falls back to gzdj.
     */
    private String getDjType(TbBdcConfig bdcConfig, String djType) {
        String dj = bdcConfig.getGzdj();
        if ("yg".equals(djType)) {
            dj = bdcConfig.getYgdj();
        }else if ("yy".equals(djType)) {
            dj = bdcConfig.getYydj();
        }else if ("cf".equals(djType)) {
            dj = bdcConfig.getCfdj();
        }else if ("dy".equals(djType)) {
            dj = bdcConfig.getDyqs();
        }
        return dj;
    }

    /**
     * Returns the first config row for the catalog id; "limit 1" keeps getOne from failing when
     * several rows match.
     */
    private TbBdcConfig getByCid(String catalogId) {
        return getOne(Wrappers.lambdaQuery(TbBdcConfig.class)
                .eq(TbBdcConfig::getCatalogId, catalogId)
                .last("limit 1"));
    }

    /**
     * Runs the where clause against the node's table and returns one map per row. Only fields
     * marked display are copied; when none are marked, every cursor field is copied. Any failure
     * is rethrown with the node name prefixed, and the workspace is closed in finally on both
     * paths.
     */
    @SneakyThrows
    private List<Map<String, Object>> queryResult(String nodeId, String where) {
        QueryFilter queryFilter = new QueryFilter();
        queryFilter.setWhereClause(where);
        List<Map<String, Object>> results = new ArrayList<>();
        ResCatalogDataNodeDTO nodeDetail = resCatalogNodeService.getNodeDetail(nodeId);
        DatasetDTO dataset = nodeDetail.getDataset();
        List<CatalogDataNodeFieldsDTO> fields = nodeDetail.getFields();
        List<String> queryFields = fields.stream().filter(f -> f.getDisplay()).map(m -> m.getName()).collect(Collectors.toList());
        IFeatureWorkspace featureWorkspace = geoDatabaseService.openGeoWorkspace(dataset.getDsKey());
        try {
            ITable openTable = featureWorkspace.openTable(dataset.getName());
            ICursor iCursor = openTable.searchRow(queryFilter);
            // The cursor signals its end by returning a null row.
            for (IRow row = iCursor.nextRow(); row != null; row = iCursor.nextRow()) {
                HashMap<String, Object> result = new HashMap<>();
                if (CollectionUtil.isEmpty(queryFields)) {
                    for (IField field : iCursor.getFields()) {
                        result.put(field.getName(), row.getValue(field.getName()));
                    }
                }else {
                    for (String field : queryFields) {
                        result.put(field, row.getValue(field));
                    }
                }
                results.add(result);
            }
        } catch (Exception e) {
            throw new RuntimeException(nodeDetail.getNodeName() + " 查询异常：" + e.getMessage());
        }
        finally {
            featureWorkspace.close();
        }
        return results;
    }

    @SneakyThrows
    private List<Map<String, Object>> queryResults(String nodeId, String where) {
        QueryFilter queryFilter = new QueryFilter();
        queryFilter.setWhereClause(where);
        List<Map<String, Object>> results = new ArrayList<>();
        ResCatalogDataNodeDTO nodeDetail = resCatalogNodeService.getNodeDetail(nodeId);
        DatasetDTO dataset = nodeDetail.getDataset();
        IFeatureWorkspace featureWorkspace = geoDatabaseService.openGeoWorkspace(dataset.getDsKey());
        List<CatalogDataNodeFieldsDTO> fields = nodeDetail.getFields();
        List<String> queryFields = fields.stream().filter(f -> f.getDisplay() && !f.getName().equals("shape")).map(m -> m.getName()).collect(Collectors.toList());
        try {
            IFeatureClass featureClass = featureWorkspace.openFeatureClass(dataset.getName());
            IFeatureCursor iFeatureCursor = featureClass.searchFeature(queryFilter);
            for (IFeature iFeature = iFeatureCursor.nextFeature(); iFeature != null; iFeature = iFeatureCursor.nextFeature()) {
                HashMap<String, Object> result = new HashMap<>();
                IGeometry geometry = iFeature.getGeometry();
                if (CollectionUtil.isEmpty(queryFields)) {
                    for (IField field : iFeature.getFields()) {
                        result.put(field.getName(), iFeature.getValue(field.getName()));
                    }
                }else {
                    for (String field : queryFields) {
                        result.put(field, iFeature.getValue(field));
                    }
                }
                // Put after the attributes, so the geometry replaces any attribute value stored
                // under "shape".
                result.put("shape", geometry);
                results.add(result);
            }
        } catch (Exception e) {
            throw new RuntimeException(nodeDetail.getNodeName() + " 查询异常：" + e.getMessage());
        }
        finally {
            featureWorkspace.close();
        }
        return results;
    }

    /**
     * Returns the first row, or null when the query finds nothing.
     */
    private Map<String, Object> queryResultMap(String nodeId, String where) {
        List<Map<String, Object>> maps = queryResult(nodeId, where);
        if (maps.isEmpty()) {
            return null;
        }
        return maps.get(0);
    }

    // 转义单引号，避免拼接的查询条件被注入
    private static String escape(String value) {
        // Example: O'Neil becomes O''Neil. Null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
