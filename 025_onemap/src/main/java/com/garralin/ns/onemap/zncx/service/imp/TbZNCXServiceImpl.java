/*
 * Manages query schemes (TbZNCX rows): name search, insert and update with unique names, deletion
 * together with their layer rows, and keeping each scheme at an order position. The four query
 * methods share one flow. They load a scheme's layer rows, or a single row, and build a
 * FeatureQueryFilterDTO for each one. The filter carries a SQL condition built from the layer's
 * type 1 field rows. It is run through AppCatalogLayerQueryService, and the result is wrapped with
 * the layer's type 0 field rows. All reordering methods funnel into sort, which shifts the schemes
 * lying between the old and new positions.
 */
package com.garralin.ns.onemap.zncx.service.imp;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dao.AppCatalogDao;
import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogLayerQueryService;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.catalog.service.AppCatalogService;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.gis.geodb.filter.SpatialRelationType;
import com.garralin.ns.onemap.zncx.dto.ZNCXQueryFilter;
import com.garralin.ns.onemap.zncx.dto.ZNCXQueryResult;
import com.garralin.ns.onemap.zncx.dto.ZNCXSpaceQueryFilter;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTable;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTableField;
import com.garralin.ns.onemap.zncx.mapper.TbZNCXMapper;
import com.garralin.ns.onemap.zncx.service.TbZNCXService;
import com.garralin.ns.onemap.zncx.service.TbZNCXTableFieldService;
import com.garralin.ns.onemap.zncx.service.TbZNCXTableService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 查询方案 服务实现类
 * </p>
 *
 */
@Service
public class TbZNCXServiceImpl extends ServiceImpl<TbZNCXMapper, TbZNCX> implements TbZNCXService {

    /**
     * Used only for selectMaxOrder; plain CRUD goes through the inherited ServiceImpl methods.
     */
    @Autowired
    private TbZNCXMapper TbZNCXMapper;

    /**
     * Supplies the layer rows (TbZNCXTable) behind every query method, and removes them when a
     * scheme is deleted.
     */
    @Autowired
    private TbZNCXTableService TbZNCXTableService;

    /**
     * Runs each built FeatureQueryFilterDTO; every call here passes null as the second argument.
     */
    @Resource
    private AppCatalogLayerQueryService queryService;

    /**
     * Field configuration per layer row: type 1 rows feed the keyword condition, and type 0 rows
     * are handed to each ZNCXQueryResult.
     */
    @Autowired
    private TbZNCXTableFieldService tbZNCXTableFieldService;

    @Resource
    private AppCatalogService appCatalogService;

    @Resource
    private AppCatalogDao appCatalogDao;

    /**
     * Supplies a node's field list, so the spatial methods can pick the column their ST_Within
     * clause tests.
     */
    @Resource
    private AppCatalogNodeService appCatalogNodeService;

    @Override
    public List<TbZNCX> search(String name){
        List<TbZNCX> list = null;
        // A null, empty or whitespace-only name returns every scheme; otherwise names are
        // LIKE-matched. Both branches sort by ascending order.
        if(StringUtils.isEmpty(name)||   StringUtils.isEmpty(name.trim())){
            list = list(Wrappers.<TbZNCX>lambdaQuery().orderByAsc(TbZNCX::getOrder));
        }
        else{
            list = list(Wrappers.<TbZNCX>lambdaQuery() .like(TbZNCX::getName,name).orderByAsc(TbZNCX::getOrder));
        }
        return list;
    }

    @Override
    public TbZNCX selectById(Serializable id) {
        return getById(id);
    }

    @Override
    public TbZNCX selectByName(String name) {
        // MyBatis-Plus getOne throws when more than one row matches, so names must stay unique,
        // which addOrUpdate enforces.
        return getOne(Wrappers.<TbZNCX>lambdaQuery().eq(TbZNCX::getName, name));
    }

    @Override
    public List<ZNCXQueryResult> query(ZNCXQueryFilter zncxQueryFilter) {
        List<ZNCXQueryResult> dataQueryResultList = new ArrayList<>();
        // Layers run in descending order value, one catalog query each, and the returned list
        // keeps that sequence.
        List<TbZNCXTable> tbZNCXTableList = TbZNCXTableService.list(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getZncxId,zncxQueryFilter.getZncxId()).orderByDesc(TbZNCXTable::getOrder));
        tbZNCXTableList.forEach(p->{
            FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
            // Lowers the caller's page number by one, clamped at 0: page 3 becomes 2, and 0 or -1
            // becomes 0.
            queryFilterDTO.setPageIndex(zncxQueryFilter.getPageIndex() > 0 ? zncxQueryFilter.getPageIndex() - 1 : 0);
            queryFilterDTO.setRows(zncxQueryFilter.getRows());
            // The node id is sent with a leading minus sign, the same form
            // queryAppNodeIdByResNodeId falls back to.
            queryFilterDTO.setNodeId("-" + p.getNodeId());
            List<TbZNCXTableField> tbZNCXTableFields = tbZNCXTableFieldService.queryByTableIdandFieldType(p.getId(), 1);
            // For fields NAME and CODE with keyword ab this gives NAME::TEXT like E'%ab%' OR
            // CODE::TEXT like E'%ab%'; with no type 1 fields it is an empty string.
            String condition = tbZNCXTableFields.stream()
                    .map(t -> t.getName() + "::TEXT like " + toLiteral("%" + zncxQueryFilter.getKeyword() + "%"))
                    .collect(Collectors.joining(" OR "));
            queryFilterDTO.setCondition(condition);

            // Geometry list and relation are copied only when supplied, so otherwise the DTO keeps
            // its own values.
            if(zncxQueryFilter.getGeometryList()!=null && zncxQueryFilter.getGeometryList().size()>0){
                queryFilterDTO.setGeometryList(zncxQueryFilter.getGeometryList());
            }
            if(zncxQueryFilter.getRelation()!= SpatialRelationType.Unknown){
                queryFilterDTO.setRelation(zncxQueryFilter.getRelation());
            }
            DataQueryResult queryResult = queryService.queryData(queryFilterDTO, null);
            // The type 0 field rows travel with the raw result, tagged with both the layer row id
            // and the node id.
            ZNCXQueryResult zncxQueryResult = new ZNCXQueryResult(queryResult, tbZNCXTableFieldService.queryByTableIdandFieldType(p.getId(), 0), p.getId());
            zncxQueryResult.setId(p.getNodeId());
            dataQueryResultList.add(zncxQueryResult);
        });
        return dataQueryResultList;
    }

    @Override
    public ZNCXQueryResult listPage(ZNCXQueryFilter zncxQueryFilter) {
        // Pages through the one layer row picked by dataId rather than all layers of a scheme; the
        // sort clause has no effect on a single-id match.
        TbZNCXTable tbZNCXTable = TbZNCXTableService.getOne(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getId,zncxQueryFilter.getDataId()).orderByDesc(TbZNCXTable::getOrder));
        FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();

        queryFilterDTO.setPageIndex(zncxQueryFilter.getPageIndex() > 0 ? zncxQueryFilter.getPageIndex() - 1 : 0);
        queryFilterDTO.setRows(zncxQueryFilter.getRows());
        queryFilterDTO.setNodeId("-" + tbZNCXTable.getNodeId());
        List<TbZNCXTableField> tbZNCXTableFields = tbZNCXTableFieldService.queryByTableIdandFieldType(tbZNCXTable.getId(), 1);
        String condition = tbZNCXTableFields.stream()
                .map(t -> t.getName() + "::TEXT like " + toLiteral("%" + zncxQueryFilter.getKeyword() + "%"))
                .collect(Collectors.joining(" OR "));
        queryFilterDTO.setCondition(condition);
        if(zncxQueryFilter.getGeometryList()!=null && zncxQueryFilter.getGeometryList().size()>0){
            queryFilterDTO.setGeometryList(zncxQueryFilter.getGeometryList());
        }
        if(zncxQueryFilter.getRelation()!= SpatialRelationType.Unknown){
            queryFilterDTO.setRelation(zncxQueryFilter.getRelation());
        }
        DataQueryResult queryResult = queryService.queryData(queryFilterDTO, null);
        ZNCXQueryResult zncxQueryResult = new ZNCXQueryResult(queryResult, tbZNCXTableFieldService.queryByTableIdandFieldType(tbZNCXTable.getId(), 0), tbZNCXTable.getId());
        zncxQueryResult.setId(tbZNCXTable.getNodeId());
        return zncxQueryResult;
    }

    @Override
    public List<ZNCXQueryResult> spaceQuery(ZNCXSpaceQueryFilter zncxQueryFilter) {
        List<ZNCXQueryResult> dataQueryResultList = new ArrayList<>();
        // Same per-layer flow as query, except that the spatial filter is written into the SQL
        // condition from wkt and distance instead of geometryList and relation.
        List<TbZNCXTable> tbZNCXTableList = TbZNCXTableService.list(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getZncxId,zncxQueryFilter.getZncxId()).orderByDesc(TbZNCXTable::getOrder));
        tbZNCXTableList.forEach(p->{
            FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
            queryFilterDTO.setPageIndex(zncxQueryFilter.getPageIndex() > 0 ? zncxQueryFilter.getPageIndex() - 1 : 0);
            queryFilterDTO.setRows(zncxQueryFilter.getRows());
            queryFilterDTO.setNodeId("-" + p.getNodeId());
            List<TbZNCXTableField> tbZNCXTableFields = tbZNCXTableFieldService.queryByTableIdandFieldType(p.getId(), 1);
            String condition = tbZNCXTableFields.stream()
                    .map(t -> t.getName() + "::TEXT like " + toLiteral("%" + zncxQueryFilter.getKeyword() + "%"))
                    .collect(Collectors.joining(" OR "));
            queryFilterDTO.setCondition(condition);

            // The spatial clause is added only with non-blank WKT and a positive distance;
            // otherwise the keyword condition alone is used.
            if (zncxQueryFilter.getWkt() != null && !zncxQueryFilter.getWkt().trim().isEmpty() &&
                    zncxQueryFilter.getDistance() != null && zncxQueryFilter.getDistance() > 0) {
                AppCatalogNodeDTO appCatalogNode = appCatalogNodeService.getNodeDetail(queryFilterDTO.getNodeId());
                // The detail is cast to a data node, and the first field whose type code is 14
                // names the column that is tested.
                List<CatalogDataNodeFieldsDTO> nodeFields = ((AppCatalogDataNodeDTO) appCatalogNode).getFields();
                List<CatalogDataNodeFieldsDTO> type14Fields = nodeFields.stream()
                        .filter(field -> field.getFieldType() == 14)
                        .collect(Collectors.toList());
                if (type14Fields.size() > 0) {
                    // The WKT goes through toLiteral, so quotes and backslashes in it stay inside
                    // the string literal.
                    String wkt = toLiteral(zncxQueryFilter.getWkt());
                    double distance = zncxQueryFilter.getDistance();
                    boolean isWithin = zncxQueryFilter.getIsWithin();
                    String geometryField = type14Fields.get(0).getName();
                    // The WKT is read as SRID 4326 and transformed to 3857 before buffering, so
                    // distance is taken in 3857 units; %f prints six decimals, e.g. 500.000000.
                    String spatialCondition = String.format(
                            "ST_Within(%s,   ST_Buffer(    ST_Transform(ST_GeomFromText(%s, 4326), 3857),     %f  )::geometry)",
                            geometryField, wkt, distance);
                    // With isWithin false, the clause is negated to select features outside the
                    // buffer.
                    if (!isWithin) {
                        spatialCondition = "NOT (" + spatialCondition + ")";
                    }
                    // The keyword part is parenthesised so its ORs stay grouped, giving (A OR B)
                    // AND ST_Within(...); with no keyword fields, only the spatial clause remains.
                    condition = (condition.isEmpty() ? "" : " (" + condition + ") AND ") + spatialCondition;
                }
            }

            // Replaces the keyword-only condition set earlier.
            queryFilterDTO.setCondition(condition);

            DataQueryResult queryResult = queryService.queryData(queryFilterDTO, null);
            ZNCXQueryResult zncxQueryResult = new ZNCXQueryResult(queryResult, tbZNCXTableFieldService.queryByTableIdandFieldType(p.getId(), 0), p.getId());
            zncxQueryResult.setId(p.getNodeId());
            dataQueryResultList.add(zncxQueryResult);
        });
        return dataQueryResultList;
    }

    @Override
    public ZNCXQueryResult listPageBySpace(ZNCXSpaceQueryFilter zncxQueryFilter) {
        // Single-layer counterpart of spaceQuery, with the layer row chosen by dataId as in
        // listPage.
        TbZNCXTable tbZNCXTable = TbZNCXTableService.getOne(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getId,zncxQueryFilter.getDataId()).orderByDesc(TbZNCXTable::getOrder));
        FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
        queryFilterDTO.setPageIndex(zncxQueryFilter.getPageIndex() > 0 ? zncxQueryFilter.getPageIndex() - 1 : 0);
        queryFilterDTO.setRows(zncxQueryFilter.getRows());
        queryFilterDTO.setNodeId("-" + tbZNCXTable.getNodeId());
        List<TbZNCXTableField> tbZNCXTableFields = tbZNCXTableFieldService.queryByTableIdandFieldType(tbZNCXTable.getId(), 1);
        String condition = tbZNCXTableFields.stream()
                .map(t -> t.getName() + "::TEXT like " + toLiteral("%" + zncxQueryFilter.getKeyword() + "%"))
                .collect(Collectors.joining(" OR "));
        queryFilterDTO.setCondition(condition);

        if (zncxQueryFilter.getWkt() != null && !zncxQueryFilter.getWkt().trim().isEmpty() &&
                zncxQueryFilter.getDistance() != null && zncxQueryFilter.getDistance() > 0) {
            AppCatalogNodeDTO appCatalogNode = appCatalogNodeService.getNodeDetail(queryFilterDTO.getNodeId());
            List<CatalogDataNodeFieldsDTO> nodeFields = ((AppCatalogDataNodeDTO) appCatalogNode).getFields();
            List<CatalogDataNodeFieldsDTO> type14Fields = nodeFields.stream()
                    .filter(field -> field.getFieldType() == 14)
                    .collect(Collectors.toList());
            if (type14Fields.size() > 0) {
                String wkt = toLiteral(zncxQueryFilter.getWkt());
                double distance = zncxQueryFilter.getDistance();
                boolean isWithin = zncxQueryFilter.getIsWithin();
                String geometryField = type14Fields.get(0).getName();
                String spatialCondition = String.format(
                        "ST_Within(%s,   ST_Buffer(    ST_Transform(ST_GeomFromText(%s, 4326), 3857),     %f  )::geometry)",
                        geometryField, wkt, distance);
                if (!isWithin) {
                    spatialCondition = "NOT (" + spatialCondition + ")";
                }
                condition = (condition.isEmpty() ? "" : " (" + condition + ") AND ") + spatialCondition;
            }
        }
        queryFilterDTO.setCondition(condition);

        DataQueryResult queryResult = queryService.queryData(queryFilterDTO, null);
        ZNCXQueryResult zncxQueryResult = new ZNCXQueryResult(queryResult, tbZNCXTableFieldService.queryByTableIdandFieldType(tbZNCXTable.getId(), 0), tbZNCXTable.getId());
        zncxQueryResult.setId(tbZNCXTable.getNodeId());
        return zncxQueryResult;
    }


    /**
     * Runs as one transaction, so the name check, order assignment and save or update roll back
     * together on any exception; an id of null or -1 means insert.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public TbZNCX addOrUpdate(TbZNCX tbZNCX) {
        if (StringUtils.isEmpty(tbZNCX.getName())) {
            throw new RuntimeException("更新查询方案名称不能为空");
        }
        if (tbZNCX.getStatus() == null) {
            tbZNCX.setStatus(false);
        }
        // Looked up once for both paths: an insert rejects any scheme with this name, and an
        // update rejects it only when it belongs to a different id.
        TbZNCX exist = selectByName(tbZNCX.getName());
        if (tbZNCX.getId() == null || tbZNCX.getId().equals(-1L)) {
            if (exist != null) {
                throw new RuntimeException("同名方案已经存在，请修改方案名");
            }
            // 保存
            Integer order = TbZNCXMapper.selectMaxOrder();
            // New schemes go to the end: a max order of 5 gives 6, and an empty table gives 1.
            order = order == null ? 1 : order + 1;
            tbZNCX.setOrder(order);
            // Clears a -1 id so the id is produced on insert.
            tbZNCX.setId(null);
            this.save(tbZNCX);
        } else {
            // 更新
            if (exist != null && !exist.getId().equals(tbZNCX.getId())) {
                throw new RuntimeException("同名方案已经存在，请修改方案名");
            }
            this.updateById(tbZNCX);
        }
        return tbZNCX;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteById(Serializable id) {
         // The entity is loaded first because deleteByZNCX takes the scheme, not its id; both
         // deletes share this transaction.
         TbZNCX zncx = getById(id);
        if (zncx == null) {
            return false;
        }
        removeById(id);
        TbZNCXTableService.deleteByZNCX(zncx);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteMulti(String ids) {
        if (StringUtils.isEmpty(ids)) {
            return false;
        }
        // Each comma-separated piece must parse as a Long without spaces; a NumberFormatException
        // rolls back deletions already made. Unknown ids are skipped, and the result is still
        // true.
        String[] idArr = ids.split(",");
        for (int i = 0; i < idArr.length; i++) {
            Long id = Long.valueOf(idArr[i]);
            deleteById(id);
        }
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(Long id) {
        // Position 1 is the top; sort shifts the schemes in between down by one.
        return this.sort(id, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(Long id) {
        TbZNCX curTable = getById(id);
        if (curTable == null) {
            return false;
        }
        // Loads all schemes to read the highest order, which becomes the target position.
        List<TbZNCX> tbZNCXList = list(Wrappers.<TbZNCX>lambdaQuery().orderByDesc(TbZNCX::getOrder));
        TbZNCX maxTable = tbZNCXList.get(0);
        return this.sort(id, maxTable.getOrder());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToPre(Long id) {
        TbZNCX cur = getById(id);
        if(cur == null){
            return false;
        }

        // A scheme already at order 1 has nothing above it, so success is reported without writes.
        if (cur.getOrder().equals(1)) {
            //如果排序是第一位，则不再调整
            return true;
        }
        return this.sort(id, cur.getOrder()-1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToSuffix(Long id) {
        TbZNCX cur = getById(id);
        if(cur == null){
            return false;
        }

        // Compares against the largest stored order; at the last position nothing is written.
        int maxOrder = TbZNCXMapper.selectMaxOrder();
        if (cur.getOrder().equals(maxOrder)) {
            //如果当前排序是最后一位，则不用再进行操作
            return true;
        }

        return this.sort(id, cur.getOrder()+1);
    }

    /**
     * Moves a scheme to the given order and shifts each scheme between its old and new positions
     * by one, saving all of them in one batch; an unknown id or an unchanged order returns true
     * without writes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(Long id, int order) {
        TbZNCX curzncx = getById(id);
        if(curzncx == null){
            return true;
        }
        if (curzncx.getOrder().equals(order)) {
            //如果当前排序和设置的排序一致，则不用再进行操作
            return true;
        }
        List<TbZNCX> needUpdateList = null;

        // Moving up, e.g. from 4 to 2: the rows at 2 and 3 become 3 and 4, and the moved row takes
        // 2.
        if (curzncx.getOrder() > order) {
            //1. 如果历史排序在设置的排序后面，则将排序不小于设置的排序、且比历史排序小的记录+1
            needUpdateList = list(Wrappers.<TbZNCX>lambdaQuery().ge(TbZNCX::getOrder, order).lt(TbZNCX::getOrder, curzncx.getOrder()).orderByAsc(TbZNCX::getOrder));
            for (int i=0;i<needUpdateList.size();i++) {
                // Values are assigned consecutively from order+1, so the range is renumbered
                // rather than each row being incremented.
                needUpdateList.get(i).setOrder(order + i + 1);
            }
        } else {
            //2. 如果历史排序在设置的排序前面，则将比历史排序大、且不大于设置的排序的记录-1
            needUpdateList = list(Wrappers.<TbZNCX>lambdaQuery().gt(TbZNCX::getOrder, curzncx.getOrder()).le(TbZNCX::getOrder, order).orderByAsc(TbZNCX::getOrder));
            // Moving down, e.g. from 2 to 4: the rows at 3 and 4 become 2 and 3, and the moved row
            // takes 4.
            for (int i=0;i<needUpdateList.size();i++) {
                needUpdateList.get(i).setOrder(curzncx.getOrder() + i);
            }
        }
        curzncx.setOrder(order);
        // The moved row joins the batch, so all new orders are written by one updateBatchById.
        needUpdateList.add(curzncx);
        return this.updateBatchById(needUpdateList);
    }

    /**
     * Builds a PostgreSQL E'' literal with backslashes doubled and quotes doubled: O'B\x becomes
     * E'O''B\\x'.
     */
    private static String toLiteral(String value) {
        return "E'" + StringUtils.replaceEach(value, new String[]{"\\", "'"}, new String[]{"\\\\", "''"}) + "'";
    }

}
