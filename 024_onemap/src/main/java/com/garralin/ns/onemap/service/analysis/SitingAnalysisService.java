/*
 * Runs a siting analysis against a spatial database and returns the parcels of an analysis layer
 * that pass every condition, with their geometry as WKT and a fixed set of attribute columns.
 * analysis drives the work: filterByAttribute gives the starting objectid list,
 * filterByIntersectUsingCache removes parcels that touch each used layer, and the factor items
 * then narrow the list. For datasource type 1, getProcessLayerInfo, buffer and process fold all
 * items into one derived layer. For type 2, filterByProcessLayerInPostGis filters once per item,
 * and buildByObjectId loads the surviving rows. Derived tables are named from an MD5 of their
 * inputs and reused whenever a table of that name already exists, so repeat requests skip the
 * geometry work. exportShpFile stands apart and writes one polygon feature to a shapefile.
 */
package com.garralin.ns.onemap.service.analysis;

import com.garralin.ns.common.support.DbUtil;
import com.garralin.ns.common.support.MySdoUtil;
import com.garralin.ns.onemap.domain.datacenter.GdbFeatureClass;
import com.garralin.ns.onemap.domain.datacenter.MyDataSource;
import com.garralin.ns.onemap.domain.sitinganalysis.FactorItem;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisItem;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisRecord;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisResult;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingCache;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingFilterType;
import com.garralin.ns.onemap.dto.datacenter.DataSourceFactory;
import com.garralin.ns.onemap.dto.datacenter.IDatasource;
import com.garralin.ns.onemap.service.analysis.siting.FactorItemService;
import com.garralin.ns.onemap.service.analysis.siting.SitingCacheService;
import com.garralin.ns.onemap.service.datacenter.GdbFeatureClassService;
import com.garralin.ns.onemap.service.datacenter.MyDataSourceService;
import com.google.common.collect.Lists;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.WKTReader2;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class SitingAnalysisService {

    private static final Logger log = LoggerFactory.getLogger(SitingAnalysisService.class);

    /**
     * Geometry column name given to every layer that buffer and process produce; the insert
     * statements in the SQL helpers alias their geometry as "SHAPE" to match it.
     */
    private static final String HANDLE_SHAPE_FIELD = "shape";
    /**
     * Keeps only the text after the last dot, so "GIS.PARCEL" becomes "PARCEL" and "A.B.C" becomes
     * "C"; a name with no dot is returned unchanged.
     */
    private static String getShortName(String tableName){
        String shortName = tableName;
        int index = shortName.lastIndexOf('.');
        if (index >= 0) {
            shortName = shortName.substring(index + 1);
        }
        return shortName;
    }

    /**
     * Columns that buildByObjectId selects next to the WKT; mapRow reads all seven by name, so
     * each must exist in the analysis layer, and removing one breaks the mapping.
     */
    private final List<String> showFields = Lists.newArrayList("bsm", "xzqdm", "mj", "flmc", "zygtyt", "zygktq", "objectid");

    @Resource
    private FactorItemService factorItemService;
    @Resource
    private GdbFeatureClassService gdbFeatureClassService;
    @Resource
    private MyDataSourceService myDataSourceService;
    @Resource
    private SitingCacheService sitingCacheService;

    /**
     * Turns a MyDataSource into an IDatasource whose DAO object analysis casts to JdbcTemplate.
     */
    @Resource
    private DataSourceFactory dataSourceFactory;


    /**
     * Returns null when the connection fails, no parcel matches the attributes, or any factor item
     * is invalid or cannot be materialized. It throws for a datasource type other than 1 or 2, and
     * for a type-1 shape column that is not SDO_GEOMETRY. If every parcel is filtered out, the
     * result still carries the analysis id, with null resultInfos.
     */
    public SitingAnalysisResult analysis(SitingAnalysisRecord record) {
        GdbFeatureClass gdbFeatureClass = gdbFeatureClassService.findOne(record.getAnalysisFeatureclassId());
        MyDataSource myDataSource = myDataSourceService.findOne(gdbFeatureClass.getDatasourceId());
        IDatasource iDatasource = dataSourceFactory.getDatasourceDao(myDataSource);
        // A null template means no connection could be made, and the analysis stops here.
        JdbcTemplate jdbcTemplate = (JdbcTemplate) iDatasource.getDaoObject(myDataSource);
        if (jdbcTemplate == null) {
            log.error("数据库连接失败：{}", myDataSource.getConnParams());
            return null;
        }
        // The list comes from JdbcTemplate.query as a new ArrayList, which later steps shrink in
        // place with removeAll and removeIf.
        List<String> objectIdList = filterByAttribute(jdbcTemplate, gdbFeatureClass.getName(), record.getXzqdm(), record.getMinArea(), record.getMaxArea(), record.getYdlx());
        // No candidate parcels gives null rather than an empty result.
        if (objectIdList.isEmpty()) {
            return null;
        }

        // Only types 1 and 2 are handled; type 1 queries use Oracle Spatial SDO functions and type
        // 2 uses st_ functions. This check runs after the attribute query, so that query runs even
        // for an unsupported type.
        boolean flag = (1 == myDataSource.getType()) || (2 == myDataSource.getType());
        if (!flag) {
            throw new IllegalArgumentException("尚不支持此版本");
        }

        if (1 == myDataSource.getType() && !MySdoUtil.isSdoGeometry(jdbcTemplate, gdbFeatureClass.getName(), gdbFeatureClass.getShapeFieldName())){
            throw new IllegalArgumentException("尚不支持ST_Geometry处理");
        }

        // 先剔除与已用地图层相交的地块
        if (StringUtils.isNotBlank(record.getUsedLayerIds())) {
            // Ids are split on bare commas with no trimming; an id that finds no feature class is
            // logged and skipped.
            String[] usedIdArray = record.getUsedLayerIds().split(",");
            for (String usedId : usedIdArray) {
                GdbFeatureClass featureClass = gdbFeatureClassService.findOne(usedId);
                if (featureClass == null) {
                    log.warn("找不到id为{}的图层", usedId);
                    continue;
                }
                // Rebuilt on every pass from the shrinking list, so each later used layer is read
                // only for parcels that are still candidates.
                String sourceFilter = DbUtil.getFilterByList(objectIdList, 1000, "objectid");
                // The intersect filter is empty, so the cache table depends only on the two layer
                // names. It holds every source objectid that touches the used layer, and
                // sourceFilter restricts only the read.
                List<String> invalidObjectIdList = filterByIntersectUsingCache(jdbcTemplate,
                        gdbFeatureClass.getName(), gdbFeatureClass.getShapeFieldName(), sourceFilter,
                        featureClass.getName(), featureClass.getShapeFieldName(), "", myDataSource.getType());
                if (invalidObjectIdList != null) {
                    objectIdList.removeAll(invalidObjectIdList);
                }
            }
        }


        // For type 1, the items fold left to right into one accumulated layer. For example, item A
        // of type BufferIn 500 and item B of type Attribute give a buffer layer typed IntersectIn.
        // process then intersects it with B's filtered layer, and the parcels touching that result
        // are kept.
        List<SitingAnalysisItem> sitingAnalysisItems = record.getAnalysisItemList();
        if (1 == myDataSource.getType() && (sitingAnalysisItems != null && sitingAnalysisItems.size() > 0)) {
            ProcessLayerInfo processLayerInfo = getProcessLayerInfo(sitingAnalysisItems.get(0));
            if (processLayerInfo == null) {
                return null;
            }
            // process throws on buffer types, so each buffer item is first turned into a
            // materialized buffer layer typed IntersectIn or IntersectOut.
            if (processLayerInfo.filterType == SitingFilterType.BufferIn.getValue() || processLayerInfo.filterType == SitingFilterType.BufferOut.getValue()) {
                processLayerInfo = buffer(jdbcTemplate, processLayerInfo);
                if (processLayerInfo == null) {
                    return null;
                }
            }
            if (sitingAnalysisItems.size() > 1) {
                for (int i = 1; i < sitingAnalysisItems.size(); i++) {
                    ProcessLayerInfo itemProcesslayerInfo = getProcessLayerInfo(sitingAnalysisItems.get(i));
                    if (itemProcesslayerInfo == null) {
                        return null;
                    }
                    if (itemProcesslayerInfo.filterType == SitingFilterType.BufferIn.getValue() || itemProcesslayerInfo.filterType == SitingFilterType.BufferOut.getValue()) {
                        itemProcesslayerInfo = buffer(jdbcTemplate, itemProcesslayerInfo);
                        if (itemProcesslayerInfo == null) {
                            return null;
                        }
                    }
                    // The accumulated layer and the next item merge into a new derived layer,
                    // which becomes the accumulator for the following item.
                    processLayerInfo = process(jdbcTemplate, processLayerInfo, itemProcesslayerInfo);
                    if (processLayerInfo == null) {
                        return null;
                    }
                }
            }
            String sourceFilter = DbUtil.getFilterByList(objectIdList, 1000, "objectid");
            // Returns one source objectid per intersecting pair, so one parcel can appear several
            // times. The contains and removeAll checks below are not affected by these repeats.
            List<String> idList = filterByIntersect(jdbcTemplate, gdbFeatureClass.getName(), gdbFeatureClass.getShapeFieldName(),sourceFilter,
                    processLayerInfo.layerName, processLayerInfo.shapeFieldName, processLayerInfo.filter);

            // Layers typed IntersectIn or Attribute act as inclusion zones, so parcels not
            // touching them are dropped. IntersectOut acts as an exclusion zone, so parcels
            // touching it are dropped.
            if (processLayerInfo.filterType == SitingFilterType.IntersectIn.getValue() || processLayerInfo.filterType == SitingFilterType.Attribute.getValue()) {
                objectIdList.removeIf(id -> !idList.contains(id));
            } else {
                objectIdList.removeAll(idList);
            }
        }else if(2 == myDataSource.getType() && (sitingAnalysisItems != null && sitingAnalysisItems.size() > 0)){
            // For type 2, each item filters on its own, in order, and each query is limited to the
            // parcels that passed the items before it. Buffering happens inside the query, not in
            // a derived table.
            for (SitingAnalysisItem sitingAnalysisItem : sitingAnalysisItems) {
                ProcessLayerInfo processLayerInfo = getProcessLayerInfo(sitingAnalysisItem);
                if (processLayerInfo == null) {
                    return null;
                }
                // Checked before each item, so an empty list returns null. If the last item
                // empties the list, the loop ends and a result with null resultInfos is returned.
                if (objectIdList.size() == 0) {
                    return null;
                }
                String sourceFilter = DbUtil.getFilterByList(objectIdList, 1000, "objectid");
                objectIdList = filterByProcessLayerInPostGis(jdbcTemplate,gdbFeatureClass,processLayerInfo, sourceFilter);

            }
        }
        // Stays null when no parcel survives; the result is still built with the record id.
        List<SitingAnalysisResult.ResultInfo> resultInfoList = null;
        if (!objectIdList.isEmpty()) {
            resultInfoList = buildByObjectId(jdbcTemplate, gdbFeatureClass, objectIdList, myDataSource.getType());
        }
        return SitingAnalysisResult.builder()
                .analysisId(record.getId())
                .resultInfos(resultInfoList)
                .build();
    }

    /**
     * Builds one query that keeps or drops each source parcel according to whether any feature of
     * the factor layer, after its filter, touches it. Types IntersectIn, Attribute and BufferIn
     * use exists; every other type, such as BufferOut, uses not exists. Rows come back ordered by
     * objectid as strings.
     */
    private List<String> filterByProcessLayerInPostGis(JdbcTemplate jdbcTemplate, GdbFeatureClass fc, ProcessLayerInfo processLayerInfo, String sourceFilter) {
        String sql = "select a.objectid from "+fc.getName()+" a where  \n";
        if (processLayerInfo.filterType == SitingFilterType.IntersectIn.getValue() || processLayerInfo.filterType == SitingFilterType.Attribute.getValue() || processLayerInfo.filterType == SitingFilterType.BufferIn.getValue()) {
            sql+=" exists \n";
        } else {
            sql+=" not exists \n";
        }
        sql+= "(select 1 from "+ processLayerInfo.getLayerName() + " b  \n";

        // A positive distance transforms both geometries to EPSG:3857 before buffering the factor
        // feature. For example, BufferIn 500 keeps parcels within 500 projected units of a factor
        // feature. A null or zero distance falls back to plain st_intersects.
        if(processLayerInfo.getBufferDistance() !=null && processLayerInfo.getBufferDistance() >0){
            sql+= " where st_intersects(st_transform(a."+fc.getShapeFieldName()+",3857),st_buffer(st_transform(b."+processLayerInfo.getShapeFieldName()+",3857),"+processLayerInfo.getBufferDistance()+"))=true \n";

        }else{
            sql+= " where st_intersects(a."+fc.getShapeFieldName()+",b."+processLayerInfo.getShapeFieldName()+")=true \n";
        }
        if (StringUtils.isNotBlank(processLayerInfo.getFilter())) {
            // The factor filter goes inside the subquery, and both branches supply the closing
            // parenthesis of the exists clause.
            sql+= " and  "+processLayerInfo.getFilter() +") \n ";
        } else {
            sql+= " ) \n ";
        }

        // The source filter applies to the outer rows, so only current candidates are tested.
        if (StringUtils.isNotBlank(sourceFilter)) {
            sql+= " and  "+sourceFilter;
        }

        // 按id排序
        sql+= " order by a.objectid";

        System.out.println(sql);

        List<String> result = jdbcTemplate.query(sql,(rs, rowNum) -> {
            return rs.getString(1);
        });
        return result;
    }


    /**
     * Describes one input to the overlay steps: table name, geometry column, a SitingFilterType
     * value, an SQL where-fragment and an optional buffer distance. Layers produced by buffer and
     * process carry an empty filter and no distance, because their contents are already filtered.
     */
    @Data
    @Builder
    @ToString
    @NoArgsConstructor
    private static class ProcessLayerInfo {
        private String layerName;
        private String shapeFieldName;
        private Integer filterType;
        private String filter;
        private Double bufferDistance;

        public ProcessLayerInfo(String layerName,String shapeFieldName ,Integer filterType, String filter, Double bufferDistance){
            this.layerName = layerName;
            this.shapeFieldName = shapeFieldName;
            this.filterType = filterType;
            this.filter = filter;
            this.bufferDistance = bufferDistance;
        }
    }


    // 获取本行要处理的图层名和过滤条件
    private ProcessLayerInfo getProcessLayerInfo(SitingAnalysisItem sitingAnalysisItem) {
        // A missing factor or a missing feature class logs the same message and returns null,
        // which aborts the whole analysis.
        FactorItem factorItem = factorItemService.findOne(sitingAnalysisItem.getFactorId());
        if (factorItem == null) {
            log.error("无效的因子id：{}", sitingAnalysisItem.getFactorId());
            return null;
        }

        GdbFeatureClass gdbFeatureClass = gdbFeatureClassService.findOne(factorItem.getFeatureclassId());
        if (gdbFeatureClass == null) {
            log.error("无效的因子id：{}", sitingAnalysisItem.getFactorId());
            return null;
        }

        // Null and Unknown filter types are both rejected before the type branches below.
        Integer filterType = sitingAnalysisItem.getFilterType();
        if (filterType == null) {
            log.error("因子{}的过滤类型无效", sitingAnalysisItem.getFactorId());
            return null;
        } else if (filterType == SitingFilterType.Unknown.getValue()) {
            log.error("因子{}的过滤类型无效", sitingAnalysisItem.getFactorId());
            return null;
        }
        Double bufferDistance = null;
        // A blank preFilter becomes "1=1" so it can always be ANDed. For example, preFilter "x=1"
        // and item filter "y>2" give "(x=1) and (y>2)".
        String filter = StringUtils.isBlank(factorItem.getPreFilter()) ? "1=1" : factorItem.getPreFilter();
        if (filterType == SitingFilterType.Attribute.getValue()) {
            if (StringUtils.isBlank(sitingAnalysisItem.getFilter())) {
                log.error("因子{}的过滤类型无效", sitingAnalysisItem.getFactorId());
                return null;
            }
            filter = "(" + filter + ") and (" + sitingAnalysisItem.getFilter() + ")";
        } else if (filterType == SitingFilterType.BufferIn.getValue() || filterType == SitingFilterType.BufferOut.getValue()) {
            try {
                bufferDistance = Double.valueOf(sitingAnalysisItem.getFilter());
            } catch (NumberFormatException e) {
                log.error("因子{}的过滤值{}无法转为double类型", sitingAnalysisItem.getFactorId(), sitingAnalysisItem.getFilter());
                return null;
            }
        } else {
            log.error("未预料的过滤类型{}", filterType);
            return null;
        }
        // The short name is used so that the SQL and the hashed derived-table names refer to the
        // unprefixed table.
        String shortName = getShortName(gdbFeatureClass.getName());
        ProcessLayerInfo processLayerInfo = ProcessLayerInfo.builder()
                .layerName(shortName)
                .shapeFieldName(gdbFeatureClass.getShapeFieldName())
                .filterType(filterType)
                .filter(filter)
                .bufferDistance(bufferDistance)
                .build();
        return processLayerInfo;

    }

    /**
     * Materializes the buffer of the filtered factor layer as a table named "BUFFER_" plus sixteen
     * hex characters, taken from positions 8 to 23 of the MD5 of layer, distance and filter. Equal
     * inputs give the same table, which is then reused without recomputing. A failed build drops
     * the table and returns null.
     */
    private ProcessLayerInfo buffer(JdbcTemplate jdbcTemplate, ProcessLayerInfo layerInfo) {
        if (!(layerInfo.filterType == SitingFilterType.BufferIn.getValue() || layerInfo.filterType == SitingFilterType.BufferOut.getValue())) {
            throw new IllegalStateException("过滤类型不匹配：" + layerInfo);
        }
        String targetBufferLayerName = "BUFFER_" + DigestUtils.md5Hex(layerInfo.layerName + "_" + layerInfo.bufferDistance + "_" + layerInfo.filter).substring(8, 24);
        // An existing table is trusted as a complete earlier result. Unlike process, this path
        // saves no SitingCache entry.
        if (!DbUtil.isTableExist(jdbcTemplate, targetBufferLayerName)) {
            try {
                MySdoUtil.createLayer(jdbcTemplate, targetBufferLayerName);
                buffer(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.bufferDistance, layerInfo.filter, targetBufferLayerName);
            } catch (Exception ex) {
                log.error("", ex);
                MySdoUtil.dropLayer(jdbcTemplate, targetBufferLayerName);
                return null;
            }
        }
        // BufferIn becomes IntersectIn and BufferOut becomes IntersectOut, because the buffer
        // table now holds the zone itself.
        SitingFilterType type = layerInfo.filterType == SitingFilterType.BufferIn.getValue() ? SitingFilterType.IntersectIn : SitingFilterType.IntersectOut;
        return ProcessLayerInfo.builder()
                .layerName(targetBufferLayerName)
                .shapeFieldName(HANDLE_SHAPE_FIELD)
                .filterType(type.getValue())
                .filter("")
                .bufferDistance(null)
                .build();
    }

    /**
     * Merges two layers into one materialized polygon layer. Both inclusion layers give a pairwise
     * INTERSECT typed IntersectIn. One inclusion and one exclusion layer give an ERASE of the
     * inclusion layer minus the exclusion layer, typed IntersectIn. Two exclusion layers give a
     * pairwise UNION typed IntersectOut. The first layer may not be a buffer type or Unknown, and
     * the second may not be a buffer type. An existing table is reused; a failure drops the table
     * and returns null.
     */
    private ProcessLayerInfo process(JdbcTemplate jdbcTemplate, ProcessLayerInfo layerInfo, ProcessLayerInfo layerInfo2) {
        if (layerInfo.filterType == SitingFilterType.BufferIn.getValue() || layerInfo.filterType == SitingFilterType.BufferOut.getValue() || layerInfo.filterType == SitingFilterType.Unknown.getValue()) {
            throw new IllegalStateException("layerinfo的filterType不合理。");
        }
        if (layerInfo2.filterType == SitingFilterType.BufferIn.getValue() || layerInfo2.filterType == SitingFilterType.BufferOut.getValue()) {
            throw new IllegalStateException("layerinfo2的filterType不合理。");
        }
        // Any type other than IntersectOut, including Attribute, counts as an inclusion layer.
        boolean inner1 = (layerInfo.filterType != SitingFilterType.IntersectOut.getValue());
        boolean inner2 = (layerInfo2.filterType != SitingFilterType.IntersectOut.getValue());
        if (inner1) {
            if (inner2) {
                // 求交
                SitingCache cache = calculateLayerName("INTERSECT_", layerInfo, layerInfo2, true);
                String targetLayerName = cache.getTablename();
                if (!DbUtil.isTableExist(jdbcTemplate, targetLayerName)) {
                    try {
                        MySdoUtil.createLayer(jdbcTemplate, targetLayerName);
                        intersect(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter, layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter, targetLayerName);
                        // The cache row is saved only after the insert succeeds, so a failed build
                        // leaves no row.
                        sitingCacheService.save(cache);
                    } catch (Exception ex) {
                        log.error("", ex);
                        MySdoUtil.dropLayer(jdbcTemplate, targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder()
                        .layerName(targetLayerName)
                        .shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue())
                        .filter("")
                        .bufferDistance(null)
                        .build();
            } else {
                // Erase depends on order, so the key keeps the inclusion layer first and the
                // exclusion layer second.
                SitingCache cache = calculateLayerName("ERASE_", layerInfo, layerInfo2, false);
                String targetLayerName = cache.getTablename();
                if (!DbUtil.isTableExist(jdbcTemplate, targetLayerName)) {
                    try {
                        MySdoUtil.createLayer(jdbcTemplate, targetLayerName);
                        erase(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter, layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter, targetLayerName);
                        sitingCacheService.save(cache);
                    } catch (Exception ex) {
                        log.error("", ex);
                        MySdoUtil.dropLayer(jdbcTemplate, targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder()
                        .layerName(targetLayerName)
                        .shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue())
                        .filter("")
                        .bufferDistance(null)
                        .build();
            }
        } else {
            if (inner2) {
                // Arguments are swapped so the inclusion layer is kept and the accumulated
                // exclusion layer is erased from it.
                SitingCache cache = calculateLayerName("ERASE_", layerInfo2, layerInfo, false);
                String targetLayerName = cache.getTablename();
                if (!DbUtil.isTableExist(jdbcTemplate, targetLayerName)) {
                    try {
                        MySdoUtil.createLayer(jdbcTemplate, targetLayerName);
                        erase(jdbcTemplate, layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter, targetLayerName);
                        sitingCacheService.save(cache);
                    } catch (Exception ex) {
                        log.error("", ex);
                        MySdoUtil.dropLayer(jdbcTemplate, targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder()
                        .layerName(targetLayerName)
                        .shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue())
                        .filter("")
                        .bufferDistance(null)
                        .build();
            } else {
                // Union is symmetric, so compare is true. The result stays an exclusion layer
                // because a parcel touching either input must be removed.
                SitingCache cache = calculateLayerName("UNION_", layerInfo, layerInfo2, true);
                String targetLayerName = cache.getTablename();
                if (!DbUtil.isTableExist(jdbcTemplate, targetLayerName)) {
                    try {
                        MySdoUtil.createLayer(jdbcTemplate, targetLayerName);
                        union(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter, layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter, targetLayerName);
                        sitingCacheService.save(cache);
                    } catch (Exception ex) {
                        log.error("", ex);
                        MySdoUtil.dropLayer(jdbcTemplate, targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder()
                        .layerName(targetLayerName)
                        .shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectOut.getValue())
                        .filter("")
                        .bufferDistance(null)
                        .build();
            }
        }

    }

    /**
     * Builds the cache id and table name for a two-layer step. With compare set, the layer whose
     * name sorts greater goes first, and equal names keep their order. For example, "A" with
     * filter f1 and "B" with filter f2 give the key "B_f2__A_f1". The id is head plus this
     * readable key; the table name is head plus sixteen hex characters of its MD5.
     */
    private SitingCache calculateLayerName(String head, ProcessLayerInfo layerInfo, ProcessLayerInfo layerInfo2, boolean compare) {
        ProcessLayerInfo first = layerInfo;
        ProcessLayerInfo second = layerInfo2;
        if (compare) {
            if (first.layerName.compareTo(second.layerName) < 0) {
                first = layerInfo2;
                second = layerInfo;
            }
        }
        String uniqueName = first.layerName + "_" + first.filter + "__" + second.layerName + "_" + second.filter;
        return SitingCache.builder()
                .id(head + uniqueName)
                .tablename(head + DigestUtils.md5Hex(uniqueName).substring(8, 24))
                .build();
    }


    /**
     * Loads the final parcels sorted by mj, largest first. The index is the zero-based row number,
     * so index 0 is the largest mj. A null or empty id list becomes "1=1", which selects every
     * row.
     */
    private List<SitingAnalysisResult.ResultInfo> buildByObjectId(JdbcTemplate jdbcTemplate, GdbFeatureClass fc, List<String> objectidList, int dsType) {
        String filter = (objectidList != null && !objectidList.isEmpty()) ? DbUtil.getFilterByList(objectidList, 1000, "objectid") : "1=1";
        String sql = String.format("select SDO_UTIL.TO_WKTGEOMETRY(%s) \"WKT\",%s from %s where %s order by mj desc", fc.getShapeFieldName(), String.join(",", showFields), fc.getName(), filter);
        log.warn("sql:[{}]", sql);
        // Type 2 replaces the SDO_UTIL WKT conversion with st_astext; the column list and ordering
        // stay the same.
        if (2 == dsType){
            sql = String.format("select st_astext(%s) \"WKT\",%s from %s where %s order by mj desc", fc.getShapeFieldName(), String.join(",", showFields), fc.getName(), filter);
        }
        List<SitingAnalysisResult.ResultInfo> resultInfoList =jdbcTemplate.query(sql, new RowMapper<SitingAnalysisResult.ResultInfo>(){
            @Override
            public SitingAnalysisResult.ResultInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                return SitingAnalysisResult.ResultInfo.builder()
                        .index(rowNum)
                        .bsm(rs.getString("bsm"))
                        .wkt(rs.getString("WKT"))
                        .xzqdm(rs.getString("xzqdm"))
                        .zygktq(rs.getString("zygktq"))
                        .zygtyt(rs.getString("zygtyt"))
                        .flmc(rs.getString("flmc"))
                        .mj(rs.getDouble("mj"))
                        .objectId(rs.getInt("objectid"))
                        .build();
            }
        });
        return resultInfoList;

    }

    /**
     * Builds the starting candidate set from a six-character xzqdm, optional mj bounds and an fldm
     * prefix. For example, "123456", min 10.0, max null and "07" give "(xzqdm = '123456') and
     * (fldm like '07%') and (mj >= 10.0)". A code ending in "0000" adds no region condition, and
     * "123400" becomes "xzqdm like '1234%'". Quotes in the string values are doubled.
     */
    private List<String> filterByAttribute(JdbcTemplate jdbcTemplate, String layerName, String xzqdm, Double minArea, Double maxArea, String fldm) {
        if (xzqdm.length() != 6) {
            throw new IllegalArgumentException("xzqdm不是6位:" + xzqdm);
        }
        String xzqdmFilter = "";
        // The "0000" test must come before the "00" test, because every code ending in "0000" also
        // ends in "00".
        if (xzqdm.endsWith("0000")) {
            xzqdmFilter = "";
        } else if (xzqdm.endsWith("00")) {
            xzqdmFilter = String.format("xzqdm like '%s%%'", xzqdm.substring(0, 4).replace("'", "''"));
        } else {
            xzqdmFilter = "xzqdm = '" + xzqdm.replace("'", "''") + "'";
        }
        String areaFilter = "";
        if (minArea == null) {
            if (maxArea == null) {
                areaFilter = "";
            } else {
                areaFilter = "mj <= " + maxArea;
            }
        } else {
            if (maxArea == null) {
                areaFilter = "mj >= " + minArea;
            } else {
                areaFilter = "mj >= " + minArea + " and mj <= " + maxArea;
            }
        }
        // This condition is never blank, so it is always added, and the joined filter is never
        // empty.
        String fldmFilter = "fldm like '" + StringUtils.replace(fldm, "'", "''") + "%'";

        List<String> filterList = new ArrayList(4);
        if (!StringUtils.isBlank(xzqdmFilter)) {
            filterList.add(xzqdmFilter);
        }
        if (!StringUtils.isBlank(fldmFilter)) {
            filterList.add(fldmFilter);
        }
        if (!StringUtils.isBlank(areaFilter)) {
            filterList.add(areaFilter);
        }

        String filter = filterList.stream().map(f -> {
            return "(" + f + ")";
        }).collect(Collectors.joining(" and "));
        String sql = String.format("select objectid from %s where %s", layerName, filter);
        log.warn("sql:[{}]", sql);

        List<String> result = jdbcTemplate.query(sql,(rs, rowNum) -> {
            return rs.getString(1);
        });
        return result;
    }



    /**
     * Returns the source objectids that touch the intersect layer, read through a cache table. The
     * table is built once from the full source layer, keyed only on the two short names and the
     * intersect filter. Any failure drops the table and rethrows, so analysis fails instead of
     * working with a partial list.
     */
    private List<String> filterByIntersectUsingCache(JdbcTemplate jdbcTemplate, String sourceLayerName, String sourceShapeField, String sourceFilter, String intersectLayerName, String intersectShapeField, String intersectFilter,int dsType) {
        if (1 == dsType){
            if (!MySdoUtil.isSdoGeometry(jdbcTemplate,sourceLayerName,sourceShapeField) || !MySdoUtil.isSdoGeometry(jdbcTemplate,intersectLayerName,intersectShapeField)){
                throw new IllegalArgumentException("参与叠加的图层类型存在非Sdo_Geometry类型，请检查。");
            }

        }

        ProcessLayerInfo layerInfo = ProcessLayerInfo.builder()
                .layerName(getShortName(sourceLayerName))
                .filter("")
                .build();
        ProcessLayerInfo layerInfo2 = ProcessLayerInfo.builder()
                .layerName(getShortName(intersectLayerName))
                .filter(intersectFilter)
                .build();
        SitingCache cache = calculateLayerName("INTERSECT_", layerInfo, layerInfo2, false);
        String tableName = cache.getTablename();
        try{
            if (!DbUtil.isTableExist(jdbcTemplate, tableName)) {
                // The cache table has a single objectid primary-key column, so the inserts below
                // select distinct ids; a parcel touching several features would otherwise repeat
                // its id.
                createSimpleTable(jdbcTemplate, tableName);

                String sql = "";
                if (1 == dsType){
                    // SDO_JOIN pairs candidate rows by spatial index, and the rowid joins map them
                    // back to the source and intersect rows. SDO_GEOM.RELATE with ANYINTERACT at
                    // tolerance 0.05 then confirms real contact.
                    sql = "insert into " + tableName + " \nSELECT \ndistinct a.objectid\nFROM TABLE(SDO_JOIN('" + sourceLayerName + "','" + sourceShapeField + "','" + intersectLayerName + "','" + intersectShapeField + "')) c,\n(select rowid,objectid," + sourceShapeField + " from " + sourceLayerName + ") a,(select rowid,objectid," + intersectShapeField + " from " + intersectLayerName + " where " + (StringUtils.isBlank(intersectFilter) ? "1=1" : intersectFilter) + ") b\nWHERE c.rowid1 = a.rowid\nAND c.rowid2 = b.rowid\nAND SDO_GEOM.RELATE (a." + sourceShapeField + ", 'ANYINTERACT', b." + intersectShapeField + ", .05) = 'TRUE'\nORDER BY a.objectid";
                    log.warn("sql:[{}]", sql);

                }else if(2 == dsType){
                    String addFilter = " 1=1 ";
                    // For type 2, the table keeps each source parcel that has any intersecting
                    // feature in the other layer; the appended condition is the constant 1=1.
                    sql = "insert into " + tableName + " \n select \n distinct a.objectid \n FROM " + sourceLayerName + "  a \n where exists  \n (select 1 from " + intersectLayerName + " b where \n st_intersects(a." + sourceShapeField + ", b."+ intersectShapeField +")=True ) \n and "+addFilter+" \n ORDER BY a.objectid";
                }

                jdbcTemplate.execute(sql);
                sitingCacheService.save(cache);
            }
        }catch(Exception ex){
            log.error("", ex);
            MySdoUtil.dropLayer(jdbcTemplate, tableName);
            throw new IllegalStateException(ex);
        }


        // sourceFilter is used as given, with no 1=1 fallback, so it must be a non-empty
        // condition.
        String sql = "select objectid from " + tableName + " where " + sourceFilter;
        log.warn("sql:[{}]", sql);
        List<String> result = jdbcTemplate.query(sql,(rs, rowNum) -> {
            return rs.getString(1);
        });
        return result;
    }

    /**
     * Oracle-only overlay that returns, for every intersecting pair, the source objectid from the
     * first selected column, ordered by source objectid. SDO_JOIN runs over the whole tables, and
     * the filtered t_a and t_b sets then limit the pairs. The hint asks for ordered nested-loop
     * joins.
     */
    private List<String> filterByIntersect(JdbcTemplate jdbcTemplate, String sourceLayerName,String sourceShapeField, String sourceFilter, String intersectLayerName,String intersectShapeField, String intersectFilter) {
        if (!MySdoUtil.isSdoGeometry(jdbcTemplate,sourceLayerName,sourceShapeField) || !MySdoUtil.isSdoGeometry(jdbcTemplate,intersectLayerName,intersectShapeField)){
            throw new IllegalArgumentException("参与叠加的图层类型存在非Sdo_Geometry类型，请检查。");
        }
        String sql = "with t_a as (select rowid,objectid," + sourceShapeField + " from " + sourceLayerName + " where " + (StringUtils.isBlank(sourceFilter) ? "1=1" : sourceFilter) + "),\nt_b as (select rowid,objectid," + intersectShapeField + " from " + intersectLayerName + " where " + (StringUtils.isBlank(intersectFilter) ? "1=1" : intersectFilter) + ")\nSELECT /*+ ordered use_nl (a,b) use_nl (a,c)*/\na.objectid, b.objectid\nFROM TABLE(SDO_JOIN('" + sourceLayerName + "','" + sourceShapeField + "','" + intersectLayerName + "','" + intersectShapeField + "')) c,\nt_a a,t_b b\nWHERE c.rowid1 = a.rowid\nAND c.rowid2 = b.rowid\nAND SDO_GEOM.RELATE (a." + sourceShapeField + ", 'ANYINTERACT', b." + intersectShapeField + ", .05) = 'TRUE'\nORDER BY a.objectid";
        log.warn("sql:[{}]", sql);
        List<String> result = jdbcTemplate.query(sql,(rs, rowNum) -> {
            return rs.getString(1);
        });
        return result;
    }

    public void createSimpleTable(JdbcTemplate jdbcTemplate, String tableName) {
        String upper = tableName.toUpperCase();
        // The name is uppercased, and the table has one integer primary-key column, objectid.
        String sql = String.format("create table %s(objectid INTEGER primary key)", upper);
        log.warn("sql:[{}]", sql);
        jdbcTemplate.execute(sql);
    }

    private void buffer(JdbcTemplate jdbcTemplate, String layerName,String shapeFieldName, Double distanceInMeter,String filter, String targetLayerName) {
        // Rows are numbered with rownum, and each filtered feature is buffered by the distance in
        // metres at tolerance 0.05. The insert gives three positional values, so the target table
        // must have exactly three columns in this order.
        String sql = "insert into " + targetLayerName + " select rownum,SDO_GEOM.SDO_BUFFER(" + shapeFieldName + ", " + distanceInMeter + ",0.05, 'unit=m arc_tolerance=0.05') \"SHAPE\",null from \n" + layerName + " where " + (StringUtils.isBlank(filter) ? "1=1" : filter);
        log.warn("sql:[{}]", sql);
        jdbcTemplate.execute(sql);
    }

    private void intersect(JdbcTemplate jdbcTemplate, String layerName1, String shapeField1,String filter1,String layerName2, String shapeField2,String filter2, String targetLayerName) {
        // Intersects every pair from the two filtered layers, a cross product. Only results whose
        // Get_GType() is 3 (single polygon) and that pass ST_IsValid are kept, so pairs that do
        // not overlap add no row.
        String sql = "insert into " + targetLayerName + " select rownum,shape,null from (select sdo_Geom.SDO_INTERSECTION(a." + shapeField1 + ",b." + shapeField2 + ",0.05) \"SHAPE\" from \n(select " + shapeField1 + " from " + layerName1 + " where " + (StringUtils.isBlank(filter1) ? "1=1" : filter1) + ") a,(select " + shapeField2 + " from " + layerName2  + " where " + (StringUtils.isBlank(filter2) ? "1=1" : filter2) + ") b) t\nwhere t.shape.Get_GType() = 3 and t.shape.ST_IsValid() = 1";
        log.warn("sql:[{}]", sql);
        jdbcTemplate.execute(sql);
    }

    private void erase(JdbcTemplate jdbcTemplate, String layerName1,String shapeField1,String filter1, String layerName2,String shapeField2,String filter2, String targetLayerName) {
        // The second layer is first merged into one geometry with sdo_aggr_union, so each feature
        // of the first layer is differenced against the whole of it. This gives at most one row
        // per first-layer feature.
        String sql = "insert into " + targetLayerName + " select rownum,shape,null from (select sdo_Geom.SDO_DIFFERENCE(a." + shapeField1 + ",b." + shapeField2 +",0.05) \"SHAPE\" from \n(select " + shapeField1 + " from " + layerName1 + " where " + (StringUtils.isBlank(filter1) ? "1=1" : filter1) + ") a,(select sdo_aggr_union(sdoaggrtype(" + shapeField2 + ",0.05)) " + shapeField2 + " from " + layerName2 + " where " + (StringUtils.isBlank(filter2) ? "1=1" : filter2) + ") b) t\nwhere t.shape.Get_GType() = 3 and t.shape.ST_IsValid() = 1";
        log.warn("sql:[{}]", sql);
        jdbcTemplate.execute(sql);
    }

    private void union(JdbcTemplate jdbcTemplate, String layerName1,String shapeField1,String filter1, String layerName2,String shapeField2,String filter2, String targetLayerName) {
        // Unites every pair from the two filtered layers, giving up to n times m rows rather than
        // one merged geometry. The same polygon-and-valid filter applies.
        String sql = "insert into " + targetLayerName + " select rownum,shape,null from (select sdo_Geom.SDO_UNION(a." + shapeField1 + ",b." + shapeField2 +",0.05) \"SHAPE\" from \n(select " + shapeField1 + " from " + layerName1 + " where " + (StringUtils.isBlank(filter1) ? "1=1" : filter1) + ") a,(select " + shapeField2 + " from " + layerName2 + " where " + (StringUtils.isBlank(filter2) ? "1=1" : filter2) + ") b) t\nwhere t.shape.Get_GType() = 3 and t.shape.ST_IsValid() = 1";
        log.warn("sql:[{}]", sql);
        jdbcTemplate.execute(sql);
    }

    /**
     * Writes one polygon feature, with attributes bsm, ydlx and area, to a new shapefile in WGS84,
     * with GBK used for attribute text. Returns false after logging any failure, such as
     * unparsable WKT. The datastore is always disposed.
     */
    public boolean exportShpFile(String bsm, String ydlx, Double area, String wkt, String targetFilePath) {
        ShapefileDataStore ds = null;
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = null;
        try{
            File file = new File(targetFilePath);
            Map<String, Serializable> params = new HashMap<>(1);
            params.put(ShapefileDataStoreFactory.URLP.key,file.toURI().toURL());
            // Creating a new datastore from the file URL makes the shapefile at targetFilePath;
            // createSchema below then fixes its fields.
            ds = (ShapefileDataStore) new ShapefileDataStoreFactory().createNewDataStore(params);
            //设置编码(中文不乱码)
            ds.setCharset(Charset.forName("GBK"));

            //创建一个SimpleFeatureTypeBuilder
            SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
            //设置坐标系(WGS84)
            tb.setCRS(DefaultGeographicCRS.WGS84);
            //设置FeatureType的名称
            tb.setName("shapefile");
            //添加属性：空间 
            tb.add("the_geom", Polygon.class);
            //添加属性：字符串
            tb.add("bsm", String.class);
            tb.add("ydlx", String.class);
            tb.add("area", Double.class);
            //构建FeatureType
            ds.createSchema(tb.buildFeatureType());

            //第一个参数是要素类型名
            writer = ds.getFeatureWriter(ds.getTypeNames()[0], Transaction.AUTO_COMMIT);
            // On a fresh store, next() gives a blank feature that write() appends.
            SimpleFeature feature = writer.next();

            //解析WKT
            WKTReader2 reader = new WKTReader2();
            Geometry geo = reader.read(wkt);

            feature.setAttribute("the_geom",  geo);
            feature.setAttribute("bsm",  bsm);
            feature.setAttribute("ydlx",  ydlx);
            feature.setAttribute("area",  area);

            writer.write();
            writer.close();
            // Clearing the reference after a successful close keeps the finally block from closing
            // the writer a second time.
            writer = null;
            return true;
        }catch (Exception e){
            log.error("", e);
            return false;
        }finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                    log.error("", ex);
                }
            }
            if (ds != null) {
                ds.dispose();
            }
        }

    }


}
