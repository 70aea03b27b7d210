/*
 * Runs a site-selection analysis over a base parcel layer held in a spatial database, and can also
 * write one polygon to a new shapefile. analysis narrows the layer's objectid list in three
 * stages. First comes an attribute SQL filter. Next, parcels touching any layer in the record's
 * used-layer ids are removed. Then each factor item is applied: on the SDO path the items are
 * folded pairwise through process into one intersect, erase or union table before a single
 * overlay, while the PostGIS path overlays each item in turn. Derived tables get deterministic
 * names, are filled once by INSERT ... SELECT, and are reused whenever a table of that name
 * already exists. Surviving objectids are read back with WKT geometry and the showFields columns,
 * ordered by mj descending.
 */
package com.garralin.ns.kjgh.service.siting;

import com.garralin.ns.kjgh.db.DataSourceFactory;
import com.garralin.ns.kjgh.db.IDatasource;
import com.garralin.ns.kjgh.domain.sitinganalysis.SitingAnalysisResult;
import com.garralin.ns.kjgh.domain.sitinganalysis.SitingFilterType;
import com.garralin.ns.kjgh.entity.db.GdbFeatureClass;
import com.garralin.ns.kjgh.entity.db.MyDataSource;
import com.garralin.ns.kjgh.entity.sitinganalysis.FactorItem;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisItem;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisRecord;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingCache;
import com.garralin.ns.kjgh.service.db.GdbFeatureClassService;
import com.garralin.ns.kjgh.service.db.MyDataSourceService;
import com.garralin.ns.kjgh.support.DbUtil;
import com.garralin.ns.kjgh.support.GeoUtil;
import com.google.common.collect.Lists;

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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKTReader;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class SitingAnalysisService {
    SitingAnalysisRecordService sitingAnalysisRecordService;
    FactorItemService factorItemService;
    GdbFeatureClassService gdbFeatureClassService;
    MyDataSourceService myDataSourceService;
    SitingCacheService sitingCacheService;
    DataSourceFactory dataSourceFactory;

    /**
     * Column list joined into the SELECT of both result builders; the RowMapper there reads each
     * of these names back by label, so a column added or renamed here must also be mapped there.
     */
    private final List<String> showFields = Lists.newArrayList(
            "bsm","xzqdm","mj","flmc","zygtyt","zygktq");
    /**
     * Geometry column name assumed for cache tables: the Oracle insert statements alias their
     * computed geometry as "SHAPE", and the ProcessLayerInfo objects that point at those tables
     * carry this name so later overlays select the right column.
     */
    private static final String HANDLE_SHAPE_FIELD = "shape";

    /**
     * Returns null when the connection cannot be obtained, no parcel passes the attribute filter,
     * any factor item is invalid, a cache table cannot be built, or the datasource type is neither
     * 1 nor 2. It returns a result whose resultInfos is null when every candidate parcel has been
     * removed. Type 1 requires an SDO_GEOMETRY shape column; otherwise an IllegalArgumentException
     * is thrown.
     */
    public SitingAnalysisResult analysis(SitingAnalysisRecord record) {
        //获取底图配置
        GdbFeatureClass fc = gdbFeatureClassService.findOneByName(record.getAnalysisFeatureclassId());
        // The base layer is looked up by name, here taken from the record's analysis feature class
        // id; without it there is nothing to filter, so the call fails instead of returning null.
        if (fc == null) {
            throw new RuntimeException("请配置辅助选址底图图层！");
        }
        MyDataSource ds = myDataSourceService.findOne(fc.getDatasourceId());
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        // The datasource DAO's underlying object is used directly as a JdbcTemplate; a null one
        // means the connection could not be made, which is logged with the connection parameters
        // and reported as a null result.
        JdbcTemplate jdbcTemplate = (JdbcTemplate) dataSouceDao.getDaoObject(ds);
        if(jdbcTemplate==null){
            log.error("数据库连接失败：{}",ds.getConnParams());
            return null;
        }
        //属性过滤
        List<String> objectidList = filterByAttribute(jdbcTemplate,fc.getName(),record.getXzqdm(),record.getMinArea(),record.getMaxArea(),record.getYdlx());
        // An empty attribute result short-circuits to null, so callers cannot tell it apart from
        // the error returns above.
        if(objectidList.isEmpty()){
            //各条件均未获得满足条件的地块
            return null;
        }
        //获得图层数据源，此处为Sdo_Geometry
        if(1==ds.getType()){
            //判断是否为sdo_geometry类型
            if(GeoUtil.isSdoGeometry(jdbcTemplate,fc.getName(),fc.getShapeFieldName())){
                // Used layers are a comma-separated id list; each id whose feature class cannot be
                // found is logged and skipped rather than failing the analysis.
                if(!StringUtils.isBlank(record.getUsedLayerIds())){
                    String[] usedIdArray = record.getUsedLayerIds().split(",");
                    for (String usedId : usedIdArray) {
                        GdbFeatureClass usedFc = gdbFeatureClassService.findOne(usedId);
                        if(usedFc==null){
                            log.warn("找不到id为{}的图层",usedId);
                            continue;
                        }
                        //查找相交部分(使用缓存结果)，并删除
                        String sourceFilter = DbUtil.getFilterByList(objectidList,1000,"objectid");
                        // Intersecting ids come from a cache table keyed on the whole base layer
                        // and the used layer, so repeated analyses against the same used layer
                        // only run the cheap objectid lookup. A cache build failure throws out of
                        // analysis.
                        List<String> invalidObjectidList = filterByIntersectUsingCache(jdbcTemplate, fc.getName(),fc.getShapeFieldName(),sourceFilter,
                                usedFc.getName(),usedFc.getShapeFieldName(), "");
                        if(invalidObjectidList!=null){
                            objectidList.removeAll(invalidObjectidList);
                        }
                    }
                }
                // The factor items are combined into one layer before any parcel is tested. The
                // first item seeds the accumulator, and each further item is merged into it by
                // process.
                List<SitingAnalysisItem> itemList = record.getAnalysisItemList();
                if(itemList!=null && !itemList.isEmpty()){
                    //第一个处理
                    ProcessLayerInfo processLayerInfo = getProcessLayerInfo(itemList.get(0));
                    if(processLayerInfo==null){
                        return null;
                    }
                    //缓存图层
                    if(processLayerInfo.filterType ==SitingFilterType.BufferIn.getValue() || processLayerInfo.filterType ==SitingFilterType.BufferOut.getValue()){
                        processLayerInfo = buffer(jdbcTemplate,processLayerInfo);
                        if(processLayerInfo==null){
                            return null;
                        }
                    }
                    // Folding example with items A (IntersectIn) and B (IntersectOut):
                    // process(A,B) yields an erase table of A minus B typed IntersectIn. A third
                    // item C is then combined with that table, and so on.
                    if(itemList.size()>1){
                        for (int i = 1; i < itemList.size(); i++) {
                            //后续处理逻辑
                            ProcessLayerInfo itemProcesslayerInfo = getProcessLayerInfo(itemList.get(i));
                            if(itemProcesslayerInfo==null){
                                return null;
                            }
                            //缓存图层
                            if(itemProcesslayerInfo.filterType ==SitingFilterType.BufferIn.getValue() || itemProcesslayerInfo.filterType ==SitingFilterType.BufferOut.getValue()){
                                itemProcesslayerInfo = buffer(jdbcTemplate,itemProcesslayerInfo);
                                if(itemProcesslayerInfo==null){
                                    return null;
                                }
                            }
                            // Any failure inside the chain aborts the whole analysis with null;
                            // partial combinations are not used.
                            processLayerInfo = process(jdbcTemplate,processLayerInfo,itemProcesslayerInfo);
                            if(processLayerInfo==null){
                                return null;
                            }
                        }
                    }
                    //查找相交部分，并删除
                    String sourceFilter = DbUtil.getFilterByList(objectidList,1000,"objectid");
                    List<String> idList = filterByIntersect(jdbcTemplate, fc.getName(),fc.getShapeFieldName(),sourceFilter,
                            processLayerInfo.layerName,processLayerInfo.shapeFieldName,processLayerInfo.filter);
                    // IntersectIn and Attribute keep only the parcels that intersect the combined
                    // layer. Every other type, which after folding can only be IntersectOut, drops
                    // the intersecting parcels. For example, candidates [1,2,3] with intersecting
                    // ids [2,2,3] become [2,3] for IntersectIn or [1] for IntersectOut.
                    if (processLayerInfo.filterType ==SitingFilterType.IntersectIn.getValue() || processLayerInfo.filterType ==SitingFilterType.Attribute.getValue()) {
                        //仅保留
                        objectidList.removeIf(id -> !idList.contains(id));
                    }else{
                        objectidList.removeAll(idList);
                    }
                }
                //构建结果
                List<SitingAnalysisResult.ResultInfo> resultInfoList = null;
                // When the list is empty no query is issued, and the built result carries a null
                // resultInfos instead of an empty list.
                if(!objectidList.isEmpty()){
                    resultInfoList = buildByObjectId(jdbcTemplate,fc.getName(),objectidList);
                }
                return SitingAnalysisResult.builder().analysisId(record.getId()).resultInfos(resultInfoList).build();
            }
            // Reached only when the type-1 shape column is not SDO_GEOMETRY.
            throw new IllegalArgumentException("尚不支持ST_Geometry处理");
        }else if(2==ds.getType()){
            // Type 2 is handled with PostGIS st_* SQL. Used layers are processed exactly as in the
            // type-1 branch, but through the PostgreSQL cache helper.
            if(!StringUtils.isBlank(record.getUsedLayerIds())){
                String[] usedIdArray = record.getUsedLayerIds().split(",");
                for (String usedId : usedIdArray) {
                    GdbFeatureClass usedFc = gdbFeatureClassService.findOne(usedId);
                    if(usedFc==null){
                        log.warn("找不到id为{}的图层",usedId);
                        continue;
                    }
                    //查找相交部分(使用缓存结果)，并删除
                    String sourceFilter = DbUtil.getFilterByList(objectidList,1000,"objectid");
                    List<String> invalidObjectidList = filterByIntersectUsingCacheForPg(jdbcTemplate, fc.getName(),fc.getShapeFieldName(),sourceFilter,
                            usedFc.getName(),usedFc.getShapeFieldName(), "");
                    if(invalidObjectidList!=null){
                        objectidList.removeAll(invalidObjectidList);
                    }
                }
            }
            List<SitingAnalysisItem> itemList = record.getAnalysisItemList();
            if(itemList!=null && !itemList.isEmpty()){
                ProcessLayerInfo processLayerInfo;
                // Unlike the type-1 branch, items are not merged here. Each item is overlaid on
                // the base layer on its own and narrows the candidate list in turn, so the order
                // of items does not change the final set.
                for (int i = 0; i < itemList.size(); i++) {
                    //后续处理逻辑
                    processLayerInfo = getProcessLayerInfo(itemList.get(i));
                    if(processLayerInfo==null){
                        return null;
                    }
                    //缓存图层
                    if(processLayerInfo.filterType ==SitingFilterType.BufferIn.getValue() || processLayerInfo.filterType ==SitingFilterType.BufferOut.getValue()){
                        // Buffer items again become IntersectIn or IntersectOut items pointing at
                        // a cached buffer table, keeping the factor layer's shape field name.
                        processLayerInfo = bufferForPg(jdbcTemplate,processLayerInfo);
                        if(processLayerInfo==null){
                            return null;
                        }
                    }
                    //查找相交部分，并删除
                    String sourceFilter = DbUtil.getFilterByList(objectidList,1000,"objectid");
                    List<String> idList = filterByIntersectForPg(jdbcTemplate, fc.getName(),fc.getShapeFieldName(),sourceFilter,
                            processLayerInfo.layerName,processLayerInfo.shapeFieldName,processLayerInfo.filter);
                    // Same keep-or-drop rule as the type-1 branch, applied once per item.
                    if (processLayerInfo.filterType ==SitingFilterType.IntersectIn.getValue() || processLayerInfo.filterType ==SitingFilterType.Attribute.getValue()) {
                        //仅保留
                        objectidList.removeIf(id -> !idList.contains(id));
                    }else{
                        objectidList.removeAll(idList);
                    }
                }
            }
            //构建结果
            List<SitingAnalysisResult.ResultInfo> resultInfoList = null;
            if(!objectidList.isEmpty()){
                // Reads WKT with st_astext for the surviving parcels.
                resultInfoList = buildByObjectIdForPg(jdbcTemplate,fc.getName(),objectidList);
            }
            return SitingAnalysisResult.builder().analysisId(record.getId()).resultInfos(resultInfoList).build();
        }else{
            // Any other datasource type is logged and yields null.
            log.error("尚未实现此数据类型的处理：{}",ds.getType());
            return null;
        }
    }

    /**
     * Resolves an analysis item into the factor's layer description. The layer name is shortened
     * to its part after the last dot, and filterType is copied from the item. Only Attribute,
     * BufferIn and BufferOut items are accepted; every other value, including IntersectIn and
     * IntersectOut, is logged and returns null, as does a missing factor or feature class.
     */
    private ProcessLayerInfo getProcessLayerInfo(SitingAnalysisItem item){
        //获取因子及图层信息
        FactorItem factorItem = factorItemService.findOne(item.getFactorId());
        if(factorItem==null) {
            log.error("无效的因子id：{}", item.getFactorId());
            return null;
        }
        GdbFeatureClass fc = gdbFeatureClassService.findOne(factorItem.getFeatureclassId());
        if (fc == null) {
            log.error("无效的因子id：{}", item.getFactorId());
            return null;
        }
        Integer filterType = item.getFilterType();
        // A null filter type is rejected before the comparisons below, where the Integer is
        // unboxed against int values.
        if (filterType == null || filterType == SitingFilterType.Unknown.getValue()) {
            log.error("因子{}的过滤类型无效", item.getFactorId());
            return null;
        }
        Double bufferDistance = null;
        // A blank factor pre-filter becomes "1=1", so the combined clause below is always
        // well-formed.
        String filter = StringUtils.isBlank(factorItem.getPreFilter())?"1=1":factorItem.getPreFilter();
        if (filterType == SitingFilterType.Attribute.getValue()) {
            //属性
            if (StringUtils.isBlank(item.getFilter())) {
                log.error("因子{}的过滤类型无效", item.getFactorId());
                return null;
            }
            // For example, pre-filter "a=1" and item filter "b>2" give "(a=1) and (b>2)"; a blank
            // pre-filter gives "(1=1) and (b>2)". The item filter text is spliced straight into
            // later SQL.
            filter = "(" + filter + ") and (" + item.getFilter() + ")";
        }else if(filterType == SitingFilterType.BufferIn.getValue() || filterType == SitingFilterType.BufferOut.getValue()){
            // 缓冲区内、缓冲区外
            try {
                // For buffer types the item filter holds the distance in metres. For example, "50"
                // parses to 50.0, while "abc" or a null filter makes Double.valueOf throw, which
                // is logged and reported as null. The layer filter stays as the pre-filter and
                // limits which features are buffered.
                bufferDistance = Double.valueOf(item.getFilter());
            }catch (NumberFormatException e){
                log.error("因子{}的过滤值{}无法转为double类型", item.getFactorId(),item.getFilter());
                return null;
            }
        }else{
            // IntersectIn and IntersectOut also land here, so callers never hand process a raw
            // intersect item.
            log.error("未预料的过滤类型{}",filterType);
            return null;
        }
        // Only the short name is carried forward, and it is used both in SQL and in cache table
        // names.
        String shortName = getShortName(fc.getName());
        return ProcessLayerInfo.builder().layerName(shortName).shapeFieldName(fc.getShapeFieldName())
                .filterType(filterType).filter(filter)
                .bufferDistance(bufferDistance).factorId(factorItem.getId())
                .build();
    }

    /**
     * Drops any schema-style prefix up to the last dot. "owner.parcels" becomes "parcels", "a.b.c"
     * becomes "c", and a name with no dot is returned unchanged.
     */
    private static String getShortName(String tableName){
        String shortName = tableName;
        int index = shortName.lastIndexOf('.');
        if(index>=0){
            shortName = shortName.substring(index+1);
        }
        return shortName;
    }

    /**
     * Builds, or reuses, a table holding buffered copies of the factor layer's filtered features,
     * and returns an item that points at it. A failed build drops the partial table and returns
     * null.
     */
    private ProcessLayerInfo buffer(JdbcTemplate jdbcTemplate,ProcessLayerInfo layerInfo) {
        if(layerInfo.filterType !=SitingFilterType.BufferIn.getValue() && layerInfo.filterType != SitingFilterType.BufferOut.getValue() ){
            throw new IllegalStateException("过滤类型不匹配："+layerInfo);
        }
        //表名为:图层名_因子id_缓冲距离
        String targetBufferLayerName = layerInfo.layerName + "_"+layerInfo.factorId+"_" + String.valueOf(layerInfo.bufferDistance).replace('.', '_');
        // An existing table is trusted as already filled. No SitingCache record is saved for
        // buffer tables.
        if(!DbUtil.isTableExist(jdbcTemplate,targetBufferLayerName)){
            //缓存用图层不存在时，创建缓存表并进行缓存数据
            try {
                GeoUtil.createLayer(jdbcTemplate,targetBufferLayerName);
                buffer(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.bufferDistance, layerInfo.filter, targetBufferLayerName);
            }catch (Exception ex){
                log.error("",ex);
                //发生异常时，需清理相关内容：图层、索引、表数据等
                GeoUtil.dropLayer(jdbcTemplate,targetBufferLayerName);
                return null;
            }
        }
        //构建中间图层
        SitingFilterType type = (layerInfo.filterType == SitingFilterType.BufferIn.getValue()) ?
                SitingFilterType.IntersectIn : SitingFilterType.IntersectOut;
        // BufferIn maps to IntersectIn and BufferOut maps to IntersectOut, so "within the buffer"
        // becomes "intersects the buffer table". The filter is empty because the buffer table
        // holds only the selected features.
        return ProcessLayerInfo.builder().layerName(targetBufferLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                .filterType(type.getValue()).filter("").bufferDistance(null).build();
    }
    /**
     * PostgreSQL counterpart of buffer. Its returned item keeps the factor layer's own shape field
     * name instead of HANDLE_SHAPE_FIELD.
     */
    private ProcessLayerInfo bufferForPg(JdbcTemplate jdbcTemplate,ProcessLayerInfo layerInfo) {
        if(layerInfo.filterType !=SitingFilterType.BufferIn.getValue() && layerInfo.filterType != SitingFilterType.BufferOut.getValue() ){
            throw new IllegalStateException("过滤类型不匹配："+layerInfo);
        }
        //表名为:图层名_因子id_缓冲距离
        String targetBufferLayerName = layerInfo.layerName + "_"+layerInfo.factorId+"_" + String.valueOf(layerInfo.bufferDistance).replace('.', '_');
        // Existence is checked through the PostgreSQL-specific helper. A table already present is
        // reused without being refilled.
        if(!DbUtil.isTableExistForPg(jdbcTemplate,targetBufferLayerName)){
            //缓存用图层不存在时，创建缓存表并进行缓存数据
            try {
                GeoUtil.createLayerForPg(jdbcTemplate,targetBufferLayerName);
                bufferPg(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.bufferDistance, layerInfo.filter, targetBufferLayerName);
            }catch (Exception ex){
                log.error("",ex);
                //发生异常时，需清理相关内容：图层、索引、表数据等
                GeoUtil.dropLayerForPg(jdbcTemplate,targetBufferLayerName);
                return null;
            }
        }
        //构建中间图层
        SitingFilterType type = (layerInfo.filterType == SitingFilterType.BufferIn.getValue()) ?
                SitingFilterType.IntersectIn : SitingFilterType.IntersectOut;
        // The resulting item points at the buffer table under the factor layer's shape field name.
        return ProcessLayerInfo.builder().layerName(targetBufferLayerName).shapeFieldName(layerInfo.shapeFieldName)
                .filterType(type.getValue()).filter("").bufferDistance(null).build();
    }
    /**
     * Combines the accumulated layer with the next item into one cached layer. Both must already
     * be intersect-style: buffer types throw, and Unknown is also rejected for the first argument.
     * Attribute counts as "in". The four cases are intersect, erase first-minus-second, erase
     * second-minus-first and union.
     */
    private ProcessLayerInfo process(JdbcTemplate jdbcTemplate,ProcessLayerInfo layerInfo,ProcessLayerInfo layerInfo2) {
        if(layerInfo.filterType ==SitingFilterType.BufferIn.getValue() || layerInfo.filterType ==SitingFilterType.BufferOut.getValue() || layerInfo.filterType ==SitingFilterType.Unknown.getValue()){
            throw new IllegalStateException("layerinfo的filterType不合理。");
        }
        if(layerInfo2.filterType ==SitingFilterType.BufferIn.getValue() || layerInfo2.filterType ==SitingFilterType.BufferOut.getValue()){
            throw new IllegalStateException("layerinfo2的filterType不合理。");
        }
        // "In" means parcels must touch the layer and "out" means they must avoid it. Two "in"
        // layers must both be touched, so their intersection is kept. An "in" layer with an "out"
        // layer keeps the in-area minus the out-area. Two "out" layers must both be avoided, so
        // their union becomes a single "out" layer.
        boolean inner1 = (layerInfo.filterType != SitingFilterType.IntersectOut.getValue());
        boolean inner2 = (layerInfo2.filterType != SitingFilterType.IntersectOut.getValue());
        SitingCache cache;
        String targetLayerName;
        if(inner1){
            //in
            if(inner2){
                //in + in = 交集
                cache = calculateLayerName("INTERSECT_",layerInfo,layerInfo2,true);
                targetLayerName = cache.getTablename();
                if(!DbUtil.isTableExist(jdbcTemplate,targetLayerName)){
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayer(jdbcTemplate,targetLayerName);
                        intersect(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter,
                                layerInfo2.layerName,layerInfo2.shapeFieldName,layerInfo2.filter,targetLayerName);
                        // The cache record is saved only after the table has been filled, so a
                        // failed fill, whose table is dropped, leaves no record behind.
                        sitingCacheService.save(cache);
                    }catch (Exception ex){
                        log.error("",ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayer(jdbcTemplate,targetLayerName);
                        return null;
                    }
                }
                // Every result table holds only its derived geometry, so the returned item has an
                // empty filter and uses the standard shape column.
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue()).filter("").bufferDistance(null).build();
            }else{
                //in + out = 差集
                cache = calculateLayerName("ERASE_",layerInfo,layerInfo2,false);
                targetLayerName = cache.getTablename();
                if(!DbUtil.isTableExist(jdbcTemplate,targetLayerName)){
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayer(jdbcTemplate,targetLayerName);
                        erase(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter,
                                layerInfo2.layerName,layerInfo2.shapeFieldName,layerInfo2.filter,targetLayerName);
                        sitingCacheService.save(cache);
                    }catch (Exception ex){
                        log.error("",ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayer(jdbcTemplate,targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue()).filter("").bufferDistance(null).build();
            }
        }else{
            //out
            if(inner2){
                //out + in = 差集
                cache = calculateLayerName("ERASE_",layerInfo2,layerInfo,false);
                targetLayerName = cache.getTablename();
                if(!DbUtil.isTableExist(jdbcTemplate,targetLayerName)){
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayer(jdbcTemplate,targetLayerName);
                        erase(jdbcTemplate, layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter,
                                layerInfo.layerName,layerInfo.shapeFieldName,layerInfo.filter,targetLayerName);
                        sitingCacheService.save(cache);
                    }catch (Exception ex){
                        log.error("",ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayer(jdbcTemplate,targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue()).filter("").bufferDistance(null).build();
            }else {
                //out + out = 并集
                cache = calculateLayerName("UNION_", layerInfo, layerInfo2,true);
                targetLayerName = cache.getTablename();
                if (!DbUtil.isTableExist(jdbcTemplate, targetLayerName)) {
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayer(jdbcTemplate, targetLayerName);
                        union(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter,
                                layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter, targetLayerName);
                        sitingCacheService.save(cache);
                    } catch (Exception ex) {
                        log.error("", ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayer(jdbcTemplate, targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectOut.getValue()).filter("").bufferDistance(null).build();
            }
        }
    }
    /**
     * Same four-way combination as process, using the PostgreSQL existence, create, drop and st_*
     * overlay helpers.
     */
    private ProcessLayerInfo processForPg(JdbcTemplate jdbcTemplate,ProcessLayerInfo layerInfo,ProcessLayerInfo layerInfo2) {
        if(layerInfo.filterType ==SitingFilterType.BufferIn.getValue() || layerInfo.filterType ==SitingFilterType.BufferOut.getValue() || layerInfo.filterType ==SitingFilterType.Unknown.getValue()){
            throw new IllegalStateException("layerinfo的filterType不合理。");
        }
        if(layerInfo2.filterType ==SitingFilterType.BufferIn.getValue() || layerInfo2.filterType ==SitingFilterType.BufferOut.getValue()){
            throw new IllegalStateException("layerinfo2的filterType不合理。");
        }
        boolean inner1 = (layerInfo.filterType != SitingFilterType.IntersectOut.getValue());
        boolean inner2 = (layerInfo2.filterType != SitingFilterType.IntersectOut.getValue());
        SitingCache cache;
        String targetLayerName;
        if(inner1){
            //in
            if(inner2){
                //in + in = 交集
                cache = calculateLayerName("INTERSECT_",layerInfo,layerInfo2,true);
                targetLayerName = cache.getTablename();
                if(!DbUtil.isTableExistForPg(jdbcTemplate,targetLayerName)){
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayerForPg(jdbcTemplate,targetLayerName);
                        intersectForPg(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter,
                                layerInfo2.layerName,layerInfo2.shapeFieldName,layerInfo2.filter,targetLayerName);
                        sitingCacheService.save(cache);
                    }catch (Exception ex){
                        log.error("",ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayerForPg(jdbcTemplate,targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue()).filter("").bufferDistance(null).build();
            }else{
                //in + out = 差集
                cache = calculateLayerName("ERASE_",layerInfo,layerInfo2,false);
                targetLayerName = cache.getTablename();
                if(!DbUtil.isTableExistForPg(jdbcTemplate,targetLayerName)){
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayerForPg(jdbcTemplate,targetLayerName);
                        eraseForPg(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter,
                                layerInfo2.layerName,layerInfo2.shapeFieldName,layerInfo2.filter,targetLayerName);
                        sitingCacheService.save(cache);
                    }catch (Exception ex){
                        log.error("",ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayerForPg(jdbcTemplate,targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue()).filter("").bufferDistance(null).build();
            }
        }else{
            //out
            if(inner2){
                //out + in = 差集
                cache = calculateLayerName("ERASE_",layerInfo2,layerInfo,false);
                targetLayerName = cache.getTablename();
                if(!DbUtil.isTableExistForPg(jdbcTemplate,targetLayerName)){
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayerForPg(jdbcTemplate,targetLayerName);
                        eraseForPg(jdbcTemplate, layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter,
                                layerInfo.layerName,layerInfo.shapeFieldName,layerInfo.filter,targetLayerName);
                        sitingCacheService.save(cache);
                    }catch (Exception ex){
                        log.error("",ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayerForPg(jdbcTemplate,targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectIn.getValue()).filter("").bufferDistance(null).build();
            }else {
                //out + out = 并集
                cache = calculateLayerName("UNION_", layerInfo, layerInfo2,true);
                targetLayerName = cache.getTablename();
                if (!DbUtil.isTableExistForPg(jdbcTemplate, targetLayerName)) {
                    //缓存用图层不存在时，创建缓存表并进行缓存数据
                    try {
                        GeoUtil.createLayerForPg(jdbcTemplate, targetLayerName);
                        unionForPg(jdbcTemplate, layerInfo.layerName, layerInfo.shapeFieldName, layerInfo.filter,
                                layerInfo2.layerName, layerInfo2.shapeFieldName, layerInfo2.filter, targetLayerName);
                        sitingCacheService.save(cache);
                    } catch (Exception ex) {
                        log.error("", ex);
                        //发生异常时，需清理相关内容：图层、索引、表数据等
                        GeoUtil.dropLayerForPg(jdbcTemplate, targetLayerName);
                        return null;
                    }
                }
                return ProcessLayerInfo.builder().layerName(targetLayerName).shapeFieldName(HANDLE_SHAPE_FIELD)
                        .filterType(SitingFilterType.IntersectOut.getValue()).filter("").bufferDistance(null).build();
            }
        }
    }
    /**
     * 计算缓存图层命名：缓存类型前缀 + md5摘要中间16位
     * @param head 缓存类型
     * @param layerInfo 第一组
     * @param layerInfo2 第二组
     * @param compare 为true时按图层名进行比较，大值在前（交集、并集）；差集时不比较
     */
    private SitingCache calculateLayerName(String head,ProcessLayerInfo layerInfo,ProcessLayerInfo layerInfo2,boolean compare){
        // With compare=true the lexically larger layer name goes first. For example, layers "A"
        // and "B" are swapped so that B comes first; with filters "x=1" on B and "" on A the
        // unique name is "B_x=1__A_".
        ProcessLayerInfo first = layerInfo,second = layerInfo2;
        if(compare){
            if(first.layerName.compareTo(second.layerName)<0){
                first = layerInfo2;
                second = layerInfo;
            }
        }
        // The filters are part of the key, so the same layers with different filters get different
        // tables.
        String uniqueName = first.layerName+"_"+first.filter+"__"+second.layerName+"_"+second.filter;
        // The id keeps the full readable key, while the table name is the prefix plus 16 hex
        // characters taken from positions 8 to 23 of the 32-character MD5 digest. For example,
        // "INTERSECT_" plus 16 characters gives a 26-character name.
        return SitingCache.builder().id(head+uniqueName)
                .tablename(head+DigestUtils.md5Hex(uniqueName).substring(8,24)).build();
    }
    /**
     * Reads the surviving parcels with Oracle's SDO_UTIL.TO_WKTGEOMETRY on the "shape" column. A
     * null or empty list falls back to "1=1", which selects the whole layer.
     */
    private List<SitingAnalysisResult.ResultInfo> buildByObjectId(JdbcTemplate jdbcTemplate, String tableName, List<String> objectidList) {
        String filter = (objectidList != null && !objectidList.isEmpty()) ?
                DbUtil.getFilterByList(objectidList, 1000, "objectid") : "1=1";
        String sql = String.format("select SDO_UTIL.TO_WKTGEOMETRY(shape) \"WKT\",%s from %s where %s order by mj desc",
                String.join(",",showFields), tableName, filter);
        log.warn("sql:[{}]", sql);
        List<SitingAnalysisResult.ResultInfo> resultInfoList = jdbcTemplate.query(sql,
                new RowMapper<SitingAnalysisResult.ResultInfo>() {
                    @Override
                    public SitingAnalysisResult.ResultInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                        // index is the row's zero-based position in the mj-descending order, so
                        // index 0 is the parcel with the largest mj.
                        return SitingAnalysisResult.ResultInfo.builder().index(rowNum).bsm(rs.getString("bsm"))
                                .wkt(rs.getString("WKT")).xzqdm(rs.getString("xzqdm"))
                                .zygktq(rs.getString("zygktq")).zygtyt(rs.getString("zygtyt"))
                                .flmc(rs.getString("flmc")).mj(rs.getDouble("mj"))
                                .build();
                    }
                });
        return resultInfoList;
    }

    /**
     * PostgreSQL variant of buildByObjectId. It differs only in using st_astext for the WKT
     * column.
     */
    private List<SitingAnalysisResult.ResultInfo> buildByObjectIdForPg(JdbcTemplate jdbcTemplate, String tableName, List<String> objectidList) {
        String filter = (objectidList != null && !objectidList.isEmpty()) ?
                DbUtil.getFilterByList(objectidList, 1000, "objectid") : "1=1";
        String sql = String.format("select st_astext(shape) \"WKT\",%s from %s where %s order by mj desc",
                String.join(",",showFields), tableName, filter);
        log.warn("sql:[{}]", sql);
        List<SitingAnalysisResult.ResultInfo> resultInfoList = jdbcTemplate.query(sql,
                new RowMapper<SitingAnalysisResult.ResultInfo>() {
                    @Override
                    public SitingAnalysisResult.ResultInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return SitingAnalysisResult.ResultInfo.builder().index(rowNum).bsm(rs.getString("bsm"))
                                .wkt(rs.getString("WKT")).xzqdm(rs.getString("xzqdm"))
                                .zygktq(rs.getString("zygktq")).zygtyt(rs.getString("zygtyt"))
                                .flmc(rs.getString("flmc")).mj(rs.getDouble("mj"))
                                .build();
                    }
                });
        return resultInfoList;
    }

    /**
     * 属性过滤
     * @param jdbcTemplate 待过滤图层数据库连接
     * @param layerName 待过滤图层名称
     * @param xzqdm 行政区代码
     * @param minArea 地块最小面积。可为null
     * @param maxArea 地块最大面积，可为null
     * @param fldm 地块的用地类型代码
     * @return 返回过滤的ObjectID列表
     */
    private List<String> filterByAttribute(JdbcTemplate jdbcTemplate,String layerName,String xzqdm,Double minArea,Double maxArea,String fldm){
        // The code must be exactly six characters; a null value throws NullPointerException at
        // length().
        if(xzqdm.length()!=6){
            throw new IllegalArgumentException("xzqdm不是6位:"+xzqdm);
        }
        //绑定参数，顺序与条件顺序一致
        List<Object> args = new ArrayList<>(2);
        String xzqdmFilter;
        // For example, "320000" adds no region filter, "320100" becomes "xzqdm like '3201%'", and
        // "320102" becomes "xzqdm like '320102%'".
        if(xzqdm.endsWith("0000")){
            xzqdmFilter = "";
        }else if(xzqdm.endsWith("00")){
            xzqdmFilter = "xzqdm like ?";
            args.add(xzqdm.substring(0,4)+"%");
        }else{
            xzqdmFilter = "xzqdm like ?";
            args.add(xzqdm+"%");
        }
        //面积条件
        String areaFilter;
        // Area bounds are concatenated into the SQL rather than bound. For example, minArea 100.0
        // with no maximum gives "mj >= 100.0", and both null adds no area condition.
        if(minArea==null){
            if(maxArea==null){
                areaFilter="";
            }else{
                areaFilter="mj <= "+maxArea;
            }
        }else{
            if(maxArea==null){
                areaFilter="mj >= "+minArea;
            }else{
                areaFilter="mj >= "+minArea+" and mj <= "+maxArea;
            }
        }
        //用地条件
        String fldmFilter = "fldm like ?";
        // Bound values are added in the same order as their "?" placeholders appear in filterList:
        // the region first, then fldm. The area clause has no placeholder, which is why it can
        // come last.
        args.add(fldm+"%");
        List<String> filterList = new ArrayList<>(4);
        if(!StringUtils.isBlank(xzqdmFilter)){
            filterList.add(xzqdmFilter);
        }
        if(!StringUtils.isBlank(fldmFilter)){
            filterList.add(fldmFilter);
        }
        if(!StringUtils.isBlank(areaFilter)){
            filterList.add(areaFilter);
        }
        // Each condition is wrapped in parentheses and joined with "and". The fldm clause is
        // always present, so the WHERE clause is never empty.
        String filter = filterList.stream().map(f->"("+f+")").collect(Collectors.joining(" and "));
        String sql = String.format("select objectid from %s where %s",layerName,filter);
        log.warn("sql:[{}]",sql);
        // Only the first column is read, as a string, so the ids are compared later as text.
        List<String> result = jdbcTemplate.query(sql,(rs,rowNum)->rs.getString(1),args.toArray());
        return result;
    }


    /**
     * Returns the ids, filtered by sourceFilter, of base parcels that interact with the used
     * layer. The cache table stores every intersecting base objectid and ignores the source
     * filter, which is applied only when reading. Both shape columns must be SDO_GEOMETRY, and a
     * failed build drops the table and throws.
     */
    private List<String> filterByIntersectUsingCache(JdbcTemplate jdbcTemplate,String sourceLayerName,String sourceShapeField,String sourceFilter,String intersectLayerName,String intersectShapeField,String intersectFilter){
        if(GeoUtil.isSdoGeometry(jdbcTemplate,sourceLayerName,sourceShapeField) && GeoUtil.isSdoGeometry(jdbcTemplate, intersectLayerName, intersectShapeField)) {
            ProcessLayerInfo layerInfo = ProcessLayerInfo.builder().layerName(getShortName(sourceLayerName)).filter("").build();
            ProcessLayerInfo layerInfo2 = ProcessLayerInfo.builder().layerName(getShortName(intersectLayerName)).filter(intersectFilter).build();
            // The key uses the short layer names, an empty source filter and no reordering, so one
            // table serves every analysis on this base layer and used layer.
            SitingCache cache = calculateLayerName("INTERSECT_", layerInfo, layerInfo2,false);
            String tableName = cache.getTablename();
            if (!DbUtil.isTableExist(jdbcTemplate, tableName)) {
                // DISTINCT in the insert is needed because the table's objectid is a primary key,
                // and a parcel touching several used-layer features would otherwise violate it.
                // SDO_JOIN receives the full table names.
                try {
                    //建立缓存表
                    createSimpleTable(jdbcTemplate, tableName);
                    //执行缓存操作
                    String sql = "insert into "+tableName+" " +
                            "\nSELECT " +
                            "\ndistinct a.objectid" +
                            "\nFROM TABLE(SDO_JOIN('"+sourceLayerName+"','"+sourceShapeField+"','"+intersectLayerName+"','"+intersectShapeField+"')) c," +
                            "\n(select rowid,objectid,"+sourceShapeField+" from "+sourceLayerName+") a," +
                            "(select rowid,objectid,"+intersectShapeField+" from "+intersectLayerName+" where "+(StringUtils.isBlank(intersectFilter)?"1=1":intersectFilter)+") b" +
                            "\nWHERE c.rowid1 = a.rowid" +
                            "\nAND c.rowid2 = b.rowid" +
                            "\nAND SDO_GEOM.RELATE (a."+sourceShapeField+", 'ANYINTERACT', b."+intersectShapeField+", .05) = 'TRUE'" +
                            "\nORDER BY a.objectid";
                    log.warn("sql:[{}]",sql);
                    jdbcTemplate.execute(sql);
                    // Saved only after the insert succeeds; a later call finds the table by name
                    // either way.
                    sitingCacheService.save(cache);
                } catch (Exception ex) {
                    log.error("", ex);
                    //发生异常时，需清理相关内容：表数据
                    GeoUtil.dropLayer(jdbcTemplate, tableName);
                    // Unlike the factor helpers, which return null, a failed used-layer cache
                    // aborts the whole analysis.
                    throw new IllegalStateException("已使用图层相交缓存构建失败：" + tableName, ex);
                }
            }
            // sourceFilter is the objectid list clause, so only current candidates are returned.
            String sql = "select objectid from "+tableName+" where "+sourceFilter;
            log.warn("sql:[{}]",sql);
            List<String> result = jdbcTemplate.query(sql,(rs,rowNum)->rs.getString(1));
            return result;
        }
        throw new IllegalArgumentException("参与叠加的图层类型存在非Sdo_Geometry类型，请检查。");
    }

    /**
     * PostgreSQL counterpart. No geometry-type check is made, and the insert joins the two whole
     * tables with st_intersects and applies no filter to either side.
     */
    private List<String> filterByIntersectUsingCacheForPg(JdbcTemplate jdbcTemplate,String sourceLayerName,String sourceShapeField,String sourceFilter,String intersectLayerName,String intersectShapeField,String intersectFilter){
        ProcessLayerInfo layerInfo = ProcessLayerInfo.builder().layerName(getShortName(sourceLayerName)).filter("").build();
        ProcessLayerInfo layerInfo2 = ProcessLayerInfo.builder().layerName(getShortName(intersectLayerName)).filter(intersectFilter).build();
        SitingCache cache = calculateLayerName("INTERSECT_", layerInfo, layerInfo2,false);
        String tableName = cache.getTablename();
        if (!DbUtil.isTableExistForPg(jdbcTemplate, tableName)) {
            try {
                //建立缓存表
                createSimpleTable(jdbcTemplate, tableName);
                //执行缓存操作
                String sql = "insert into "+tableName+" " +
                        "\nselect " +
                        "\ndistinct a.objectid" +
                        "\nfrom "+sourceLayerName+" a, " + intersectLayerName+" b  where st_intersects(a."+sourceShapeField+",b."+intersectShapeField+") ='TRUE'";
                log.warn("sql:[{}]",sql);
                jdbcTemplate.execute(sql);
                // Recorded only once the table has been filled.
                sitingCacheService.save(cache);
            } catch (Exception ex) {
                log.error("", ex);
                //发生异常时，需清理相关内容：表数据
                GeoUtil.dropLayerForPg(jdbcTemplate, tableName);
                throw new IllegalStateException("已使用图层相交缓存构建失败：" + tableName, ex);
            }
        }
        // Filters the cached ids down to the current candidates.
        String sql = "select objectid from "+tableName+" where "+sourceFilter;
        log.warn("sql:[{}]",sql);
        List<String> result = jdbcTemplate.query(sql,(rs,rowNum)->rs.getString(1));
        return result;
    }

    /**
     * 计算与叠加图层相交的objectid列表
     * @param sourceFilter 可为null
     * @param intersectFilter 可为null
     */
    private List<String> filterByIntersect(JdbcTemplate jdbcTemplate,String sourceLayerName,String sourceShapeField,
                                           String sourceFilter,String intersectLayerName,String intersectShapeField,String intersectFilter){
        // Returns the base objectid of every intersecting pair, so an id that touches several
        // features appears once per touch. The callers only use contains and removeAll, where
        // duplicates make no difference. Blank filters become "1=1".
        if(GeoUtil.isSdoGeometry(jdbcTemplate,sourceLayerName,sourceShapeField) && GeoUtil.isSdoGeometry(jdbcTemplate, intersectLayerName, intersectShapeField)){
            // SDO_JOIN pairs rows of the two full tables, and the rowid joins then restrict those
            // pairs to rows passing each filter. The exact RELATE check with tolerance 0.05
            // confirms each pair.
            String sql = "with t_a as (select rowid,objectid,"+sourceShapeField+" from "+sourceLayerName+" where "+(StringUtils.isBlank(sourceFilter)?"1=1":sourceFilter)+")," +
                    "\nt_b as (select rowid,objectid,"+intersectShapeField+" from "+intersectLayerName+" where "+(StringUtils.isBlank(intersectFilter)?"1=1":intersectFilter)+")" +
                    "\nSELECT /*+ ordered use_nl (a,b) use_nl (a,c)*/" +
                    "\na.objectid, b.objectid" +
                    "\nFROM TABLE(SDO_JOIN('"+sourceLayerName+"','"+sourceShapeField+"','"+intersectLayerName+"','"+intersectShapeField+"')) c," +
                    "\nt_a a,t_b b" +
                    "\nWHERE c.rowid1 = a.rowid" +
                    "\nAND c.rowid2 = b.rowid" +
                    "\nAND SDO_GEOM.RELATE (a."+sourceShapeField+", 'ANYINTERACT', b."+intersectShapeField+", .05) = 'TRUE'" +
                    "\nORDER BY a.objectid";
            log.warn("sql:[{}]",sql);
            // Only the first column, a.objectid, is mapped; the second selected column is ignored.
            List<String> result = jdbcTemplate.query(sql,(rs,rowNum)->rs.getString(1));
            return result;
        }
        throw new IllegalArgumentException("参与叠加的图层类型存在非Sdo_Geometry类型，请检查。");
    }
    private List<String> filterByIntersectForPg(JdbcTemplate jdbcTemplate,String sourceLayerName,String sourceShapeField,
                                           String sourceFilter,String intersectLayerName,String intersectShapeField,String intersectFilter){
        // Cross-joins the two filtered sets and keeps the pairs where st_intersects holds. As with
        // the SDO version, ids repeat once per intersecting feature.
        String sql = "with t_a as (select objectid,"+sourceShapeField+" from "+sourceLayerName+" where "+(StringUtils.isBlank(sourceFilter)?"1=1":sourceFilter)+")," +
                "\nt_b as (select objectid,"+intersectShapeField+" from "+intersectLayerName+" where "+(StringUtils.isBlank(intersectFilter)?"1=1":intersectFilter)+")" +
                "\nSELECT t_a.objectid, t_b.objectid from t_a,t_b where st_intersects(t_a."+sourceShapeField+",t_b."+intersectShapeField+")='TRUE'" +
                "\nORDER BY t_a.objectid";
        log.warn("sql:[{}]",sql);
        // Reads only the base objectid column.
        List<String> result = jdbcTemplate.query(sql,(rs,rowNum)->rs.getString(1));
        return result;
    }
    /**
     * Creates the id-only table used by the used-layer caches. The name is upper-cased, and
     * objectid is the primary key, so duplicate inserts fail.
     */
    public void createSimpleTable(JdbcTemplate jdbcTemplate,String tableName){
        String upper = tableName.toUpperCase();
        String sql = String.format("create table %s(objectid INTEGER primary key)",upper);
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }


    /**
     * Fills a cache layer with each filtered feature buffered by distanceInMeter in metres, using
     * tolerance 0.05. rownum becomes the id, the buffer goes in "SHAPE", and a null fills a third
     * column.
     */
    private void buffer(JdbcTemplate jdbcTemplate, String layerName, String shapeFieldName,Double distanceInMeter,
                        String filter, String targetLayerName){
        String sql = "insert into " + targetLayerName + " select rownum,SDO_GEOM.SDO_BUFFER(" + shapeFieldName + ", " + distanceInMeter + ",0.05, 'unit=m arc_tolerance=0.05') \"SHAPE\",null from \n"
                + layerName + " where " + (StringUtils.isBlank(filter) ? "1=1" : filter);
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }
    /**
     * Buffers with st_buffer after converting metres with distance × 180 / 2.00150864546E07. For
     * example, 1000 m gives about 0.00899, so the buffer is expressed in the layer's coordinate
     * units. Rows are numbered with row_number() over ().
     */
    private void bufferPg(JdbcTemplate jdbcTemplate,String layerName,String shapeFieldName,Double distanceInMeter,
                          String filter,String targetLayerName){
        //缓冲距离由米换算为度
        String sql = "insert into " + targetLayerName +
                " select  row_number()over() as rownum,st_buffer("+shapeFieldName+", "+ (distanceInMeter * 180.0 / 2.00150864546E07) +",'endcap=round join=round') \"SHAPE\" from \n"+layerName+
                " where " + (StringUtils.isBlank(filter)?"1=1": filter);
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }

    /**
     * Inserts the intersection of every pair from the two filtered layers. Only results whose SDO
     * gtype is 3 and which pass ST_IsValid are kept, with rownum as the id and a null third
     * column.
     */
    private void intersect(JdbcTemplate jdbcTemplate,String layerName1,String shapeField1,String filter1,
                           String layerName2,String shapeField2,String filter2, String targetLayerName){
        String sql = "insert into " + targetLayerName + " select rownum,shape,null from (select sdo_Geom.SDO_INTERSECTION(a."+shapeField1+",b."+shapeField2+",0.05) \"SHAPE\" from \n"+
                "(select "+shapeField1+" from "+layerName1+" where "+(StringUtils.isBlank(filter1)?"1=1":filter1)+") a," +
                "(select "+shapeField2+" from "+layerName2+" where "+(StringUtils.isBlank(filter2)?"1=1":filter2)+") b) t\n"+
                    "where t.shape.Get_GType() = 3 and t.shape.ST_IsValid() = 1";
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }
    /**
     * PostGIS pairwise ST_Intersection of the two filtered layers; no geometry-type or validity
     * filter is applied to the inserted rows.
     */
    private void intersectForPg(JdbcTemplate jdbcTemplate,String layerName1,String shapeField1,String filter1,
                           String layerName2,String shapeField2,String filter2, String targetLayerName){
        String sql = "insert into " + targetLayerName + " select row_number()over() as rownum,shape from (select ST_Intersection(a."+shapeField1+",b."+shapeField2+") \"shape\" from \n"+
                "(select "+shapeField1+" from "+layerName1+" where "+(StringUtils.isBlank(filter1)?"1=1":filter1)+") a," +
                "(select "+shapeField2+" from "+layerName2+" where "+(StringUtils.isBlank(filter2)?"1=1":filter2)+") b) t\n";
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }
    /**
     * Aggregates every filtered feature of the second layer into one geometry with sdo_aggr_union,
     * then subtracts it from each filtered feature of the first layer. Only valid gtype-3 results
     * are kept.
     */
    private void erase(JdbcTemplate jdbcTemplate,String layerName1,String shapeField1,String filter1,
                           String layerName2,String shapeField2,String filter2, String targetLayerName){
        String sql = "insert into " + targetLayerName + " select rownum,shape,null from (select sdo_Geom.SDO_DIFFERENCE(a."+shapeField1+",b."+shapeField2+",0.05) \"SHAPE\" from \n"+
                "(select "+shapeField1+" from "+layerName1+" where "+(StringUtils.isBlank(filter1)?"1=1":filter1)+") a," +
                "(select sdo_aggr_union(sdoaggrtype("+shapeField2+",0.05)) "+shapeField2+" from "+layerName2+" where "+(StringUtils.isBlank(filter2)?"1=1":filter2)+") b) t\n"+
                "where t.shape.Get_GType() = 3 and t.shape.ST_IsValid() = 1";
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }
    /**
     * Subtracts each filtered row of the second layer from each filtered row of the first, pair by
     * pair. Rows are kept only where st_geometrytype is 'ST_Polygon' and ST_IsValid holds.
     */
    private void eraseForPg(JdbcTemplate jdbcTemplate,String layerName1,String shapeField1,String filter1,
                           String layerName2,String shapeField2,String filter2, String targetLayerName){
        String sql = "insert into " + targetLayerName + " select row_number()over() as rownum,SHAPE from (select st_difference(a."+shapeField1+",b."+shapeField2+") \"shape\" from \n"+
                "(select "+shapeField1+" from "+layerName1+" where "+(StringUtils.isBlank(filter1)?"1=1":filter1)+") a," +
                "(select "+shapeField2+" from "+layerName2+" where "+(StringUtils.isBlank(filter2)?"1=1":filter2)+") b) t\n"+
                "where st_geometrytype(shape) = 'ST_Polygon' and ST_IsValid(shape) ='1'";
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }
    /**
     * Inserts SDO_UNION for every pair drawn from the two filtered layers, keeping only valid
     * gtype-3 results.
     */
    private void union(JdbcTemplate jdbcTemplate,String layerName1,String shapeField1,String filter1,
                           String layerName2,String shapeField2,String filter2, String targetLayerName){
        String sql = "insert into " + targetLayerName + " select rownum,shape,null from (select sdo_Geom.SDO_UNION(a."+shapeField1+",b."+shapeField2+",0.05) \"SHAPE\" from \n"+
                "(select "+shapeField1+" from "+layerName1+" where "+(StringUtils.isBlank(filter1)?"1=1":filter1)+") a," +
                "(select "+shapeField2+" from "+layerName2+" where "+(StringUtils.isBlank(filter2)?"1=1":filter2)+") b) t\n"+
                "where t.shape.Get_GType() = 3 and t.shape.ST_IsValid() = 1";
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }
    /**
     * PostGIS pairwise st_union of the two filtered layers, keeping only valid results typed
     * 'ST_Polygon'.
     */
    private void unionForPg(JdbcTemplate jdbcTemplate,String layerName1,String shapeField1,String filter1,
                       String layerName2,String shapeField2,String filter2, String targetLayerName){
        String sql = "insert into " + targetLayerName + " select row_number()over(),SHAPE from (select st_union(a."+shapeField1+",b."+shapeField2+") \"shape\" from \n"+
                "(select "+shapeField1+" from "+layerName1+" where "+(StringUtils.isBlank(filter1)?"1=1":filter1)+") a," +
                "(select "+shapeField2+" from "+layerName2+" where "+(StringUtils.isBlank(filter2)?"1=1":filter2)+") b) t\n"+
                "where st_geometrytype(shape) = 'ST_Polygon' and ST_IsValid(shape) ='1'";
        log.warn("sql:[{}]",sql);
        jdbcTemplate.execute(sql);
    }

    /**
     * 导出SHP面要素文件
     * @param bsm 目前用于唯一标识
     * @param ydlx  用地类型，对应shp文件ydlx字段属性
     * @param area 地块面积，对应shp文件area字段属性
     * @param wkt 几何wkt信息
     * @param targetFilePath 所存放的shp文件位置
     */
    public boolean exportShpFile(String bsm, String ydlx , Double area, String wkt, String targetFilePath){
        // Writes exactly one feature to a new shapefile and returns true. Any exception, such as
        // unreadable WKT or an unwritable path, is logged and returns false.
        ShapefileDataStore ds = null;
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = null;
        try {
            //创建文件
            File file = new File(targetFilePath);
            Map<String, Serializable> params = new HashMap<>(1);
            // The store's URL parameter is built from the target path, so an existing file at that
            // path is handed to a newly created store.
            params.put(ShapefileDataStoreFactory.URLP.key, file.toURI().toURL());
            ds = (ShapefileDataStore) new ShapefileDataStoreFactory()
                    .createNewDataStore(params);
            // GBK is set as the attribute charset before the schema is created.
            ds.setCharset(Charset.forName("GBK"));

            //定义图形信息和属性信息
            SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
            // The schema is fixed as WGS84 with a polygon geometry "the_geom" and the bsm, ydlx
            // and area fields; the geometry parsed from the WKT is stored as given, without
            // reprojection.
            tb.setCRS(DefaultGeographicCRS.WGS84);
            tb.setName("shapefile");
            tb.add("the_geom", Polygon.class);
            tb.add("bsm",String.class);//标识码
            tb.add("ydlx",String.class);//用地类型
            tb.add("area",Double.class);//地块面积
            // The schema must exist before getFeatureWriter is called, because the writer is
            // opened on the store's first type name.
            ds.createSchema(tb.buildFeatureType());

            //设置Writer
            writer = ds.getFeatureWriter(ds.getTypeNames()[0],
                    Transaction.AUTO_COMMIT);
            //写下一条
            SimpleFeature feature = writer.next();
            // WKT is parsed only after the writer has been opened, so a parse failure still runs
            // the cleanup in the finally block.
            WKTReader reader = new WKTReader();
            Geometry geo = reader.read(wkt);
            feature.setAttribute("the_geom", geo);
            feature.setAttribute("bsm", bsm);
            feature.setAttribute("ydlx", ydlx);
            feature.setAttribute("area", area);
            //切记不能少了，否则不能更新数据到shp文件
            writer.write();
            //最后一定记住关闭这个write，ds.dispose();
            writer.close();
            // The references are cleared after a normal close, so the finally block does not close
            // or dispose them a second time.
            writer = null;
            ds.dispose();
            ds = null;
        } catch (Exception e) {
            log.error("",e);
            return false;
        } finally {
            // Runs only when an exception interrupted the normal close; a failure while closing is
            // logged and does not replace the false return.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                    log.error("",ex);
                }
            }
            if (ds != null) {
                ds.dispose();
            }
        }
        return true;
    }

    /**
     * Mutable description of one overlay input: a table, its shape column, how it filters parcels
     * and the SQL WHERE clause for its rows. Factor items, buffer tables and combined cache tables
     * are all passed between analysis, buffer and process in this form.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    private static class ProcessLayerInfo{
        /**
         * Short table name, used in SQL and in cache table names.
         */
        private String layerName;
        /**
         * Factor id; it is set only for factor items and used only in buffer table names.
         */
        private String factorId;
        private String shapeFieldName;
        /**
         * SitingFilterType value. After buffering and combining it is always IntersectIn or
         * IntersectOut, and Attribute appears only on raw factor items.
         */
        private Integer filterType;
        /**
         * SQL WHERE fragment for this layer's rows; it is empty for cache tables, and blank values
         * are turned into "1=1" when SQL is built.
         */
        private String filter;
        /**
         * Buffer distance in metres; it is set only for BufferIn and BufferOut items and is null
         * afterwards.
         */
        private Double bufferDistance;
    }
}
