/*
 * Manages the analysis items of an association analysis (TbGLFX), each linking a resource-catalog
 * data node to an analysis service. Each item also has a display configuration, made of one graph
 * and a field list, and a 1-based order within its analysis. Adding, deleting, syncing, reordering
 * and metadata calls first load the owning TbGLFX and pick one of three modes. A "geoserver"
 * analysis with a URL only changes local rows; when customAnalysis is set, items get placeholder
 * service ids; otherwise each item is mirrored as a yzfx service in the analysis engine and linked
 * into the glfx detail's yzfx list with a matching year and order. Reads enrich items from the
 * catalog through queryNodeDetail, and the node DTO it attaches is reused later by addOrUpdateList
 * and syncTables.
 */
package com.garralin.ns.onemap.glfx.service.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.entity.ResCatalogNode;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.common.dto.FieldDTO;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFXDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFX_YZFX;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXField;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.geoserver3.service.impl.DatabaseServiceImpl;
import com.garralin.ns.onemap.glfx.dto.GLFXGraphAndFields;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;
import com.garralin.ns.onemap.glfx.entity.TbGLFXGraph;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTable;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTableField;
import com.garralin.ns.onemap.glfx.mapper.TbGLFXMapper;
import com.garralin.ns.onemap.glfx.mapper.TbGLFXTableMapper;
import com.garralin.ns.onemap.glfx.service.TbGLFXGraphService;
import com.garralin.ns.onemap.glfx.service.TbGLFXTableFieldService;
import com.garralin.ns.onemap.glfx.service.TbGLFXTableService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;

/**
 * The mode test (geoserver with a non-empty URL, else customAnalysis, else engine) is repeated in
 * addOrUpdateList, deleteById, deleteByGLFX, syncTables, sort and metadata. A change to it must be
 * made in all six places, or rows and engine services drift apart.
 */
@Service
public class TbGLFXTableServiceImpl extends ServiceImpl<TbGLFXTableMapper, TbGLFXTable> implements TbGLFXTableService {
    @Autowired
    private TbGLFXTableMapper tbGLFXTableMapper;
    @Autowired
    private TbGLFXMapper tbGLFXMapper;
    @Autowired
    private TbGLFXGraphService tbGLFXGraphService;
    @Autowired
    private TbGLFXTableFieldService tbGLFXTableFieldService;

    /**
     * Holds the engine-side glfx detail whose yzfx link list mirrors the items' serviceId, year
     * and order in engine mode.
     */
    @Autowired
    private IGLFXService glfxService;
    /**
     * Creates, updates, deletes and describes the per-item yzfx services, both in the local engine
     * and on a remote server root.
     */
    @Autowired
    private IYZFXService yzfxService;
    @Autowired
    private DatabaseServiceImpl databaseService;
    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;
    /**
     * Read from geoserver.custom-analysis and true when unset. When true, any analysis that is not
     * a geoserver service with a URL skips the analysis engine entirely.
     */
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;

    @Override
    public List<TbGLFXTable> selectByGLFX(Long glfxId, boolean queryDisplayConfigStatus, boolean queryDataNode) {
        // Items come back in ascending order.
        List<TbGLFXTable> lshsTables = list(Wrappers.lambdaQuery(TbGLFXTable.class)
                .eq(TbGLFXTable::getGlfxId, glfxId)
                .orderByAsc(TbGLFXTable::getOrder));
        // When this flag is set, each item is marked 1 or 0 by whether a graph exists.
        if (queryDisplayConfigStatus) {
            queryDisplayConfigStatus(lshsTables);
        }
        // Node detail is always loaded. queryDataNode chooses between the full catalog lookup
        // (node DTO, dataset-derived source text, render) and the lighter catalog-row lookup; both
        // cost catalog calls for every item.
        queryNodesDetail(lshsTables, queryDataNode);

        return lshsTables;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TbGLFXTable addOrUpdate(TbGLFXTable tbGLFXTable) {
        // Wraps the single item so it goes through the same mode logic. The returned object is the
        // argument itself, carrying whatever order and serviceId the chosen mode set on it.
        List<TbGLFXTable> list = new ArrayList<>();
        list.add(tbGLFXTable);
        addOrUpdateList(list);
        return tbGLFXTable;
    }

    /**
     * 新增或更新
     *
     * @param collection
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean addOrUpdateList(Collection<TbGLFXTable> collection) {
        // Null or empty input writes nothing and returns false. Every other path returns true or
        // throws.
        if (collection == null || collection.size() == 0) {
            return false;
        }
        // All items are expected to share the first item's analysis, because only that TbGLFX
        // decides the mode for the whole batch.
        List<TbGLFXTable> list = (List<TbGLFXTable>) collection;
        Long glfxId = list.get(0).getGlfxId();
        //geoserver服务
        TbGLFX tbGLFX = tbGLFXMapper.selectById(glfxId);
        // Geoserver mode saves the items exactly as given and leaves order and serviceId
        // untouched.
        if ("geoserver".equalsIgnoreCase(tbGLFX.getServiceType()) && StringUtils.isNotEmpty(tbGLFX.getUrl())) {
            try {
                saveOrUpdateBatch(collection);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } else if (customAnalysis) {
            //自定义分析  不实际存储yzfxService  只是占位
            try {
                // Orders continue after the current maximum, or start at 1 for an empty analysis:
                // with a maximum of 3, two items get 4 and 5. In this branch every item is
                // renumbered, including items that already have an id.
                Integer order = tbGLFXTableMapper.selectMaxOrder(glfxId);
                order = order == null ? 1 : order + 1;
                for (TbGLFXTable tbGLFXTable : collection) {
                    tbGLFXTable.setServiceId("custom-datasource");
                    tbGLFXTable.setOrder(order++);
                }
                saveOrUpdateBatch(collection);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } else {
            //存储yzfxService
            TbAnalysisGLFXDetail glhsDetail = glfxService.findById(tbGLFX.getServiceId());
            // Same numbering as the custom branch, but here only new items take a number.
            Integer order = tbGLFXTableMapper.selectMaxOrder(glfxId);
            order = order == null ? 1 : order + 1;
            for (TbGLFXTable tbGLFXTable : collection) {
                // An id of -1 counts the same as null, for both glfxId and nodeId.
                if (tbGLFXTable.getGlfxId() == null || tbGLFXTable.getGlfxId().equals(-1L)) {
                    throw new RuntimeException("glfxId不能为空");
                }
                if (tbGLFXTable.getNodeId() == null || tbGLFXTable.getNodeId().equals("-1")) {
                    throw new RuntimeException("nodeId不能为空");
                }
                // Loads the catalog node unless one is already attached. A failed lookup leaves
                // the DTO null, which the next check rejects.
                queryNodeDetail(tbGLFXTable, true);
                if (tbGLFXTable.getResCatalogNodeDTO() == null) {
                    throw new RuntimeException("查询目录节点失败");
                }
                ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tbGLFXTable.getResCatalogNodeDTO();
                // Only feature-class datasets are accepted, because addOrUpdateYzfxService casts
                // the dataset to FeatureClassDTO and reads its OID and shape fields.
                if (resCatalogDataNodeDTO == null || resCatalogDataNodeDTO.getDataset() == null || resCatalogDataNodeDTO.getDataset().getType() != DatasetTypeEnum.FeatureClass.getValue()) {
                    throw new RuntimeException("所选数据集不是合法的空间图层");
                }

                // Must run before the row is written. It creates or updates the yzfx service and
                // writes the service id into serviceId, and both the saved row and the new link
                // depend on that id.
                addOrUpdateYzfxService(tbGLFX, tbGLFXTable);

                if (tbGLFXTable.getId() == null || tbGLFXTable.getId().equals(-1L)) {
                    Integer order2 = order++;
                    tbGLFXTable.setOrder(order2);
                    try {
                        // A -1 placeholder id is cleared so the insert does not use it as the key.
                        tbGLFXTable.setId(null);
                        save(tbGLFXTable);
                    } catch (Exception e) {
                        // The yzfx service was already saved by addOrUpdateYzfxService. It is
                        // deleted before rethrowing so the engine is not left with a service that
                        // has no row.
                        yzfxService.delete(tbGLFXTable.getServiceId());
                        throw e;
                    }
                    //新增
                    TbAnalysisGLFX_YZFX glhs_yzfx = new TbAnalysisGLFX_YZFX();
                    glhs_yzfx.setGlfxId(glhsDetail.getId());
                    glhs_yzfx.setYzfxId(tbGLFXTable.getServiceId());
                    // An empty node phase is stored as a null year on the link.
                    glhs_yzfx.setYear(StringUtils.isEmpty(tbGLFXTable.getNodePhase()) ? null : tbGLFXTable.getNodePhase());
                    glhs_yzfx.setOrder(tbGLFXTable.getOrder());
                    glhsDetail.getYzfxList().add(glhs_yzfx);
                } else {
                    updateById(tbGLFXTable);

                    //update
                    Optional<TbAnalysisGLFX_YZFX> optional = glhsDetail.getYzfxList().stream()
                            .filter(p -> p.getYzfxId().equals(tbGLFXTable.getServiceId())).findFirst();
                    if (optional != null && optional.isPresent()) {
                        optional.get().setYear(tbGLFXTable.getNodePhase());
                        optional.get().setOrder(tbGLFXTable.getOrder());
                    }
                }
            }
            glfxService.save(glhsDetail);
        }
        return true;
    }

    /**
     * 删除
     *
     * @param id
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteById(Serializable id) {
        // The row is read before removal because its id and glfxId are still needed after it is
        // gone.
        TbGLFXTable tbLSHSTable = tbGLFXTableMapper.selectById(id);
        boolean res = removeById(id);
        // If nothing was removed, the display config and engine data are left alone.
        if (!res) {
            return false;
        }
        // Graph and field configuration are removed for every mode, before the mode-specific
        // cleanup.
        tbGLFXGraphService.deleteByTableId(tbLSHSTable.getId());
        tbGLFXTableFieldService.deleteByTableId(tbLSHSTable.getId());

        TbGLFX tbGLFX = tbGLFXMapper.selectById(tbLSHSTable.getGlfxId());
        if ("geoserver".equalsIgnoreCase(tbGLFX.getServiceType()) && StringUtils.isNotEmpty(tbGLFX.getUrl())) {
            //geoserver服务不需要处理
        } else if (customAnalysis) {
            //自定义分析  只是占位
        } else {
            //需要实际操作数据
            deleteGLFXItem(tbLSHSTable, tbGLFX.getServiceId());
        }
        return true;
    }

    /**
     * 批量删除
     *
     * @param ids
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteMulti(String ids) {
        if (StringUtils.isEmpty(ids)) {
            return false;
        }

        // ids is a comma-separated list such as "3,7", and each id is deleted in turn through
        // deleteById. A non-numeric entry makes Long.valueOf throw, which rolls back the database
        // deletes already made in this transaction.
        String[] idArr = ids.split(",");
        for (int i = 0; i < idArr.length; i++) {
            Long id = Long.valueOf(idArr[i]);
            deleteById(id);
        }
        return true;
    }

    /**
     * 删除某个关联分析的全部分析项
     *
     * @param tbGLFX
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteByGLFX(TbGLFX tbGLFX) {
        // Items are read before the bulk remove so their ids survive for the cleanup loop. Both
        // flags are false, which skips the graph query and the full catalog lookup.
        List<TbGLFXTable> tbLSHSTables = selectByGLFX(tbGLFX.getId(), false, false);
        boolean res = remove(Wrappers.lambdaQuery(TbGLFXTable.class)
                .eq(TbGLFXTable::getGlfxId, tbGLFX.getId()));
        // An analysis with no items returns false and does nothing more.
        if (!res) {
            return false;
        }

        for (TbGLFXTable item : tbLSHSTables) {
            tbGLFXGraphService.deleteByTableId(item.getId());
            tbGLFXTableFieldService.deleteByTableId(item.getId());

            // The analysis is the same for every item, so this test gives the same answer on each
            // pass.
            if ("geoserver".equalsIgnoreCase(tbGLFX.getServiceType()) && StringUtils.isNotEmpty(tbGLFX.getUrl())) {
                //geoserver服务不需要处理
                continue;
            }else if (customAnalysis) {
                //自定义分析  只是占位
                continue;
            }
            //需要实际操作数据
            deleteGLFXItem(item, tbGLFX.getServiceId());
        }

        return true;
    }

    /**
     * Deletes the item's yzfx service, then drops its link from the glfx detail, saving the detail
     * only when a link was found. The detail is reloaded on every call, so deleting n items means
     * n loads and up to n saves. Any exception is printed and not rethrown.
     */
    private void deleteGLFXItem(TbGLFXTable tbGLFXTable, String glfxServiceId) {
        try {
            //删除yzfx
            yzfxService.delete(tbGLFXTable.getServiceId());

            //删除yzfx与glfx关系
            TbAnalysisGLFXDetail glhsDetail = glfxService.findById(glfxServiceId);
            List<TbAnalysisGLFX_YZFX> glhsYzfxList = glhsDetail.getYzfxList();
            Optional<TbAnalysisGLFX_YZFX> optionalItem = glhsYzfxList.stream().filter(p -> p.getYzfxId().equals(tbGLFXTable.getServiceId())).findFirst();
            if (optionalItem != null && optionalItem.isPresent()) {
                glhsYzfxList.remove(optionalItem.get());

                glfxService.save(glhsDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步
     *
     * @param glfxId
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TbGLFXTable> syncTables(Long glfxId) {
        // Loads items with display status and full node detail. The catalog DTOs attached here are
        // reused by addOrUpdateList below instead of being fetched again.
        List<TbGLFXTable> glfxTables = selectByGLFX(glfxId, true, true);
        //geoserver服务直接返回
        TbGLFX tbGLFX = tbGLFXMapper.selectById(glfxId);
        if ("geoserver".equalsIgnoreCase(tbGLFX.getServiceType()) && StringUtils.isNotEmpty(tbGLFX.getUrl())) {
            // Remote items are built from the geoserver analysis only when there are no local
            // items yet. These objects are returned without being saved and carry no id or nodeId.
            if(glfxTables==null || glfxTables.size()==0) {
                String accessKey = null;
                // accessKey is read from the JSON text in otherParams; without otherParams it
                // stays null.
                if (StringUtils.isNotEmpty(tbGLFX.getOtherParams())) {
                    JSONObject otherParams = JSONObject.parseObject(tbGLFX.getOtherParams());
                    accessKey = otherParams.getString("accessKey");
                }
                TbAnalysisGLFXDetail tbAnalysisGLHSDetail = glfxService.findByServerUrl(tbGLFX.getUrl(), accessKey);
                //查询图层名称等
                String serverRootUrl = tbGLFX.getUrl().split("/rest/glfx/")[0];
                List<TbAnalysisBaseInfo> yzfxLists = null;
                // A failed listing only loses the display names, and the fallback names below then
                // apply.
                try {
                    yzfxLists = yzfxService.findAll(serverRootUrl, accessKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tbAnalysisGLHSDetail != null && tbAnalysisGLHSDetail.getYzfxList() != null && tbAnalysisGLHSDetail.getYzfxList().size() > 0) {
                    for (TbAnalysisGLFX_YZFX yzfx : tbAnalysisGLHSDetail.getYzfxList()) {
                        TbGLFXTable tbLSHSTable = new TbGLFXTable();
                        tbLSHSTable.setGlfxId(glfxId);
                        tbLSHSTable.setServiceId(yzfx.getYzfxId());
                        tbLSHSTable.setOrder(yzfx.getOrder());
                        //拼接服务名称
                        if (yzfxLists != null && yzfxLists.size() > 0) {
                            TbAnalysisBaseInfo result = yzfxLists.stream().filter(item -> yzfx.getYzfxId().equals(item.getId())).findFirst().orElse(null);
                            if (result != null) {
                                // A match on yzfx id names the item "alias(name)".
                                tbLSHSTable.setServiceName(result.getAlias() + "(" + result.getName() + ")");
                            }
                        }
                        // Without a match the name falls back to "<analysis alias>-<year>", or to
                        // "<analysis alias>-<yzfx id>" when the year is empty.
                        if (StringUtils.isEmpty(tbLSHSTable.getServiceName())) {
                            if (StringUtils.isNotEmpty(yzfx.getYear())) {
                                tbLSHSTable.setServiceName(tbAnalysisGLHSDetail.getAlias() + "-" + yzfx.getYear());
                            } else {
                                tbLSHSTable.setServiceName(tbAnalysisGLHSDetail.getAlias() + "-" + yzfx.getYzfxId());
                            }
                        }
                        tbLSHSTable.setServicePhase(yzfx.getYear());

                        if (glfxTables == null) {
                            glfxTables = new ArrayList<>();
                        }
                        glfxTables.add(tbLSHSTable);
                    }
                }
            }
            return glfxTables;
        } else if (customAnalysis) {
            //自定义分析  不同步yzfx  此处直接返回
            return glfxTables;
        }
        // A node that failed to load leaves ResCatalogNodeDTO null, which marks the item for
        // deletion here once a repeated lookup also returns no node.
        List<TbGLFXTable> delTables = glfxTables.stream().filter(p -> p.getResCatalogNodeDTO() == null
                && resCatalogService.getNodeDetail(p.getNodeId()) == null).collect(Collectors.toList());
        // Stale items are deleted one by one through deleteById, which also removes their engine
        // service and link. They are then dropped from the returned list.
        for (TbGLFXTable tbLSHSTable : delTables) {
            deleteById(tbLSHSTable.getId());
        }
        glfxTables.removeAll(delTables);

        // The remaining items go back through addOrUpdateList, which rewrites each yzfx service
        // from the current dataset fields and refreshes each link's year and order. With no items
        // left, it writes nothing.
        addOrUpdateList(glfxTables);
        return glfxTables;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean displayConfig(GLFXGraphAndFields graphAndFields) {
        if (graphAndFields == null) {
            return false;
        }
        Long tableId = graphAndFields.getTableId();
        // A missing id or -1 is rejected, because every step below is keyed by the table id.
        if (tableId == null || tableId.equals(-1L)) {
            throw new RuntimeException("分析项ID不能为空");
        }

        // The graph is replaced only when one is given; otherwise the stored graph stays. Fields,
        // by contrast, are always deleted first and then rewritten from the given list.
        if (graphAndFields.getGraph() != null) {
            graphAndFields.getGraph().setTableId(tableId);

            tbGLFXGraphService.deleteByTableId(tableId);
            tbGLFXGraphService.saveOrUpdateInfo(graphAndFields.getGraph());
        }

        tbGLFXTableFieldService.deleteByTableId(tableId);
        tbGLFXTableFieldService.batchSaveOrUpdate(tableId, graphAndFields.getFields());

        return true;
    }

    @Override
    public GLFXGraphAndFields queryDisplayConfig(Long id) {
        // Throws for an unknown id rather than returning an empty configuration.
        TbGLFXTable glfxTable = getById(id);
        if (glfxTable == null) {
            throw new RuntimeException("节点不存在");
        }

        GLFXGraphAndFields graphAndFields = new GLFXGraphAndFields();
        graphAndFields.setTableId(id);
        TbGLFXGraph graph = tbGLFXGraphService.queryByTableId(id);
        graphAndFields.setGraph(graph);

        List<TbGLFXTableField> fields = tbGLFXTableFieldService.queryByTableId(id);
        // Fields follow the natural ordering defined by TbGLFXTableField.
        Collections.sort(fields);
        graphAndFields.setFields(fields);
        return graphAndFields;
    }

    @Override
    public Map<Long, GLFXGraphAndFields> queryDisplayConfigs(List<Long> ids) {
        // Only tables that have a graph appear in the map; a table with fields but no graph is
        // left out.
        List<TbGLFXGraph> glfxGraphs = tbGLFXGraphService.queryByTableIds(ids);
        List<TbGLFXTableField> glfxTableFields = tbGLFXTableFieldService.queryByTableIds(ids);

        Map<Long, GLFXGraphAndFields> mapGLFXGraphAndFields = new HashMap<>();
        GLFXGraphAndFields graphAndFields = null;
        for (TbGLFXGraph glfxGraph : glfxGraphs) {
            graphAndFields = new GLFXGraphAndFields();
            graphAndFields.setTableId(glfxGraph.getTableId());
            graphAndFields.setGraph(glfxGraph);

            // Fields are matched to each graph by a null-safe tableId comparison. Every graph
            // scans the full field list, so the cost grows with graphs times fields.
            List<TbGLFXTableField> fields = glfxTableFields.stream().filter(p -> Objects.equals(p.getTableId(), glfxGraph.getTableId())).collect(Collectors.toList());
            Collections.sort(fields);
            graphAndFields.setFields(fields);

            mapGLFXGraphAndFields.put(glfxGraph.getTableId(), graphAndFields);
        }

        return mapGLFXGraphAndFields;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(Long id) {
        // Moving to order 1 shifts every item that was before this one down by one.
        return sort(id, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(Long id) {
        TbGLFXTable curTable = getById(id);
        if (curTable == null) {
            return false;
        }

        // The first row in descending order holds the highest order. The list is never empty here,
        // because it contains curTable itself.
        TbGLFXTable maxTable = list(Wrappers.lambdaQuery(TbGLFXTable.class)
                .eq(TbGLFXTable::getGlfxId, curTable.getGlfxId())
                .orderByDesc(TbGLFXTable::getOrder)).get(0);

        return sort(id, maxTable.getOrder());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToPre(Long id) {
        TbGLFXTable cur = getById(id);
        if (cur == null) {
            return false;
        }
        // An item that is already first is a no-op reported as success.
        if (cur.getOrder().equals(1)) {
            return true;
        }

        return sort(id, cur.getOrder() - 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToSuffix(Long id) {
        TbGLFXTable cur = getById(id);
        if (cur == null) {
            return false;
        }

        int maxOrder = tbGLFXTableMapper.selectMaxOrder(cur.getGlfxId());
        // An item that is already last is a no-op reported as success.
        if (cur.getOrder().equals(maxOrder)) {
            return true;
        }
        return sort(id, cur.getOrder() + 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(Long id, int order) {
        TbGLFXTable curTable = getById(id);
        if (curTable == null) {
            return true;
        }

        if (curTable.getOrder().equals(order)) {
            return true;
        }

        List<TbGLFXTable> needUpdateList = null;
        // Moving up, for example from 4 to 2 in orders 1..5, selects orders 2 and 3. It renumbers
        // them 3 and 4, and the item takes 2.
        if (curTable.getOrder() > order) {
            needUpdateList = list(Wrappers.lambdaQuery(TbGLFXTable.class)
                    .eq(TbGLFXTable::getGlfxId, curTable.getGlfxId())
                    .ge(TbGLFXTable::getOrder, order)
                    .lt(TbGLFXTable::getOrder, curTable.getOrder())
                    .orderByAsc(TbGLFXTable::getOrder));

            for (int i = 0; i < needUpdateList.size(); i++) {
                // The first selected row lands at order + 1, and the rest follow in sequence.
                needUpdateList.get(i).setOrder(order + i + 1);
            }
        } else {
            // Moving down, for example from 2 to 4, selects orders 3 and 4. It renumbers them 2
            // and 3, and the item takes 4.
            needUpdateList = list(Wrappers.lambdaQuery(TbGLFXTable.class)
                    .eq(TbGLFXTable::getGlfxId, curTable.getGlfxId())
                    .gt(TbGLFXTable::getOrder, curTable.getOrder())
                    .le(TbGLFXTable::getOrder, order)
                    .orderByAsc(TbGLFXTable::getOrder));

            for (int i = 0; i < needUpdateList.size(); i++) {
                // The first selected row takes the item's old order, closing the gap it leaves.
                needUpdateList.get(i).setOrder(curTable.getOrder() + i);
            }
        }

        curTable.setOrder(order);
        // The moved item joins the list, so one batch update and the link loop below cover every
        // changed row.
        needUpdateList.add(curTable);
        //geoserver服务只重置排序order
        TbGLFX tbGLFX = tbGLFXMapper.selectById(curTable.getGlfxId());
        if ("geoserver".equalsIgnoreCase(tbGLFX.getServiceType()) && StringUtils.isNotEmpty(tbGLFX.getUrl())) {
            //geoserver服务不需要处理
        } else if (customAnalysis) {
            //自定义分析  只是占位
        } else {
            //需要实际操作数据
            TbAnalysisGLFXDetail glfxDetail = glfxService.findById(tbGLFX.getServiceId());
            // In engine mode, each changed item's link takes its new order, matched by serviceId.
            // The detail is saved before the rows are updated.
            for (TbGLFXTable tbLSHSTable : needUpdateList) {
                Optional<TbAnalysisGLFX_YZFX> optionalGLHS_YZFX = glfxDetail.getYzfxList().stream()
                        .filter(p -> p.getYzfxId().equals(tbLSHSTable.getServiceId())).findFirst();
                if (optionalGLHS_YZFX != null && optionalGLHS_YZFX.isPresent()) {
                    TbAnalysisGLFX_YZFX glhs_yzfx = optionalGLHS_YZFX.get();
                    glhs_yzfx.setOrder(tbLSHSTable.getOrder());
                }
            }
            glfxService.save(glfxDetail);
        }

        // The batch update result is returned as is.
        return updateBatchById(needUpdateList);
    }

    @Override
    public ServiceMetadataDAO metadata(Long id) {
        TbGLFXTable tbGLFXTable = tbGLFXTableMapper.selectById(id);
        TbGLFX tbLSHS = tbGLFXMapper.selectById(tbGLFXTable.getGlfxId());

        if ("geoserver".equalsIgnoreCase(tbLSHS.getServiceType()) && StringUtils.isNotEmpty(tbLSHS.getUrl())) {
            //geoserver服务
            String applicationGuid = null;
            String accessKey = null;
            if (StringUtils.isNotEmpty(tbLSHS.getOtherParams())) {
                JSONObject otherParams = JSONObject.parseObject(tbLSHS.getOtherParams());
                // ApplicationGUID and accessKey both come from the otherParams JSON and stay null
                // without it.
                applicationGuid = otherParams.getString("ApplicationGUID");
                accessKey = otherParams.getString("accessKey");
            }
            String serverRootUrl = tbLSHS.getUrl().split("/rest/glfx/")[0];
            TbAnalysisYZFXDetail yzfxDetail = yzfxService.findById(serverRootUrl, tbGLFXTable.getServiceId(), accessKey);
            // The yzfx service URL is the server root plus "/rest/yzfx/" plus the service name
            // looked up by the item's serviceId.
            String yzfxServiceUrl = serverRootUrl + "/rest/yzfx/" + yzfxDetail.getName();
            return yzfxService.metadata(yzfxServiceUrl, applicationGuid, accessKey);
        } else if (customAnalysis) {
            //自定义分析
            //查询节点数据
            queryNodeDetail(tbGLFXTable, true);
            ResCatalogDataNodeDTO resCatalogDataNodeDTO  = (ResCatalogDataNodeDTO) tbGLFXTable.getResCatalogNodeDTO();
            if(resCatalogDataNodeDTO == null){
                throw new RuntimeException("数据节点不存在");
            }
            //根据数据节点获取相应的dataUrl
            FeatureClassDTO featureDatasetDTO = (FeatureClassDTO)resCatalogDataNodeDTO.getDataset();
            // With dsKey "ds1" and full name "SDE.ROADS", dataUrl becomes
            // "geoserver:ds1/SDE/ROADS", because every dot turns into a slash.
            String dataUrl = "geoserver:" + featureDatasetDTO.getDsKey() + "/" + featureDatasetDTO.getFullName().replace(".", "/");
            //analysisItem参数
            Map<String,Object> customAnalysisItem = new HashMap<>();
            JSONArray analysisDatas = new JSONArray();
            JSONObject analysisData = new JSONObject();
            analysisData.put("dataType", "default");
            analysisData.put("fields", null);
            analysisData.put("whereClause", null);
            analysisData.put("dataUrl", dataUrl);
            analysisDatas.add(analysisData);
            customAnalysisItem.put("analysisDatas", analysisDatas);
            customAnalysisItem.put("analysisAlgorithm", null);
            // Fields, the where clause and the algorithm are sent as null. The item is named by
            // its nodeId.
            customAnalysisItem.put("analysisItemName", tbGLFXTable.getNodeId());
            //获取算法服务字段信息
            return yzfxService.getAlgorithmFieldsMeta(customAnalysisItem);
        } else {
            // Engine mode looks up the local yzfx service by serviceId and asks for metadata by
            // its name.
            TbAnalysisYZFXDetail yzfxDetail = yzfxService.findById(tbGLFXTable.getServiceId());
            return yzfxService.metadata(yzfxDetail.getName());
        }

    }

    /**
     * Sets displayConfigStatus to 1 when the item has a graph and 0 otherwise; fields alone do not
     * count. Collectors.toMap needs at most one graph per table id, which displayConfig keeps by
     * deleting before saving.
     */
    private void queryDisplayConfigStatus(List<TbGLFXTable> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<Long> tableIds = list.stream().map(p -> p.getId()).collect(Collectors.toList());
        List<TbGLFXGraph> lstGraphs = tbGLFXGraphService.queryByTableIds(tableIds);
        Map<Long, TbGLFXGraph> mapGraphs = lstGraphs.stream().collect(Collectors.toMap(TbGLFXGraph::getTableId, person -> person));
        for (TbGLFXTable glfxTable : list) {
            if (mapGraphs.containsKey(glfxTable.getId())) {
                glfxTable.setDisplayConfigStatus(1);
            } else {
                glfxTable.setDisplayConfigStatus(0);
            }
        }


    }

    /**
     * Loads catalog detail for each item in turn and prints the elapsed seconds to standard
     * output.
     */
    private void queryNodesDetail(List<TbGLFXTable> glfxTables, boolean queryDataNode) {
        if (glfxTables == null) {
            return;
        }
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();


        for (TbGLFXTable glfxTable : glfxTables) {
            queryNodeDetail(glfxTable, queryDataNode);
        }
        stopWatch.stop();
        System.out.println(String.format("查询资源目录%d个节点详情耗时：%f秒", glfxTables.size(), stopWatch.getTotalTimeSeconds()));
    }

    private void queryNodeDetail(TbGLFXTable glfxTable, boolean queryDataNode) {
        if (queryDataNode) {
            ResCatalogNodeDTO resCatalogNodeDTO = null;
            // A DTO already attached to the item is reused, so callers that loaded it earlier
            // cause no second catalog call.
            if(glfxTable.getResCatalogNodeDTO() == null){
                try {
                    resCatalogNodeDTO = resCatalogService.getNodeDetail(glfxTable.getNodeId());
                } catch (Exception e) {
                    // A failed lookup is printed and treated like a missing node. No DTO is
                    // attached, and name, phase, source and render are not set here.
                    e.printStackTrace();
                }
            } else {
                resCatalogNodeDTO = glfxTable.getResCatalogNodeDTO();
            }
            if (resCatalogNodeDTO == null) {
                return;
            }
            ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
            if (resCatalogDataNodeDTO == null) {
                return;
            }
            glfxTable.setResCatalogNodeDTO(resCatalogNodeDTO);
            glfxTable.setNodeName(resCatalogDataNodeDTO.getNodeName());
            glfxTable.setNodePhase(((ResCatalogDataNodeDTO) resCatalogNodeDTO).getNodePhase());

            DatasetDTO dataset = resCatalogDataNodeDTO.getDataset();
            // Builds the source text as data source name, ">", dataset name, then alias in
            // full-width parentheses; for example "main>ROADS（Roads）".
            String datasourceStr = dataset.getDataSource().getName() + ">" + dataset.getName() + "（" + dataset.getAliasName() + "）";
            glfxTable.setDataSource(datasourceStr);

            glfxTable.setRender(resCatalogDataNodeDTO.getRender());
        } else {
            // The light path reads the catalog row and then fetches the render separately. It
            // attaches no node DTO, so later engine checks would need the full path.
            ResCatalogNode resCatalogNode = resCatalogService.selectByNodeId(glfxTable.getNodeId());
            if (resCatalogNode != null) {
                glfxTable.setNodeName(resCatalogNode.getNodeName());
                glfxTable.setNodePhase(resCatalogNode.getDataPhase());
                glfxTable.setDataSource(resCatalogNode.getDatasetName());

                DatasetRenderDTO datasetRenderDTO = resCatalogService.getNodeRender(glfxTable.getNodeId());
                glfxTable.setRender(datasetRenderDTO);
            } else {
                // A missing node is only printed, and the item keeps its stored values.
                System.out.println("资源目录的数据集不存在：" + glfxTable.getNodeId());
            }
        }
    }

    /**
     * Creates or updates the item's yzfx service from its feature-class dataset and stores the
     * resulting service id on the item. It expects queryNodeDetail to have attached a
     * ResCatalogDataNodeDTO with a FeatureClassDTO dataset.
     */
    private void addOrUpdateYzfxService(TbGLFX tbGLFX, TbGLFXTable tbLSHSTable) {
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tbLSHSTable.getResCatalogNodeDTO();
        // The dataset's data source key must be registered with the analysis database service
        // first; if that fails, nothing is created.
        boolean res = databaseService.addDatabase(resCatalogDataNodeDTO.getDataset().getDsKey());
        if (!res) {
            throw new RuntimeException("分析服务引擎：新增数据源失败");
        }

        FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
        // The OID and shape field names are upper-cased before being handed to the engine.
        String oidField = featureDatasetDTO.getOidField().toUpperCase();
        String shapeField = featureDatasetDTO.getShapeField().toUpperCase();
        List<FieldDTO> fields = featureDatasetDTO.getFields();

        TbAnalysisYZFXDetail yzfxDetail = null;
        // An existing service is reused when serviceId is set and still resolves; otherwise a new
        // one is created.
        if (!StringUtils.isEmpty(tbLSHSTable.getServiceId())) {
            yzfxDetail = yzfxService.findById(tbLSHSTable.getServiceId());
        }
        if (yzfxDetail == null) {
            yzfxDetail = new TbAnalysisYZFXDetail();

            // The new name combines the analysis id and dataset name, for example
            // "ONEMAP_glhs_5_ROADS". It is then made unique against existing services.
            String serviceName = "ONEMAP_glhs_" + tbGLFX.getId() + "_" + featureDatasetDTO.getName();
            String serviceAlias = "一张图_关联回溯_" + tbGLFX.getAlias() + "_" + resCatalogDataNodeDTO.getNodeName();
            serviceName = realYZFXServiceName(serviceName);
            yzfxDetail.setName(serviceName);
            yzfxDetail.setAlias(serviceAlias);
        }

        // Existing services are overwritten with the current group, status, layer, keys and field
        // list, and their input parameters are reset to empty.
        yzfxDetail.setGroup("一张图4.0-关联回溯");
        yzfxDetail.setStatus(1);

        yzfxDetail.setLayer(featureDatasetDTO.getName());
        yzfxDetail.setLayerAlias(featureDatasetDTO.getAliasName());
        yzfxDetail.setDatasourceKey(featureDatasetDTO.getDsKey());
        yzfxDetail.setPrimaryField(oidField);
        yzfxDetail.setShapeField(shapeField);

        yzfxDetail.setFields(getYZFXField(fields));
        yzfxDetail.setInputParams(new ArrayList<>());

        // A node phase produces a single version mapping of data source key, phase and table name,
        // serialised as a JSON array. An empty phase clears the mapping.
        if (!StringUtils.isEmpty(tbLSHSTable.getNodePhase())) {
            List<JSONObject> lstGeoserverMapping = new ArrayList<>();
            JSONObject tempGeoserverMapping = new JSONObject();
            tempGeoserverMapping.put("datasourceKey", featureDatasetDTO.getDsKey());
            tempGeoserverMapping.put("version", tbLSHSTable.getNodePhase());
            tempGeoserverMapping.put("tableName", featureDatasetDTO.getName());
            lstGeoserverMapping.add(tempGeoserverMapping);

            yzfxDetail.setVersionTableMapping(JSON.toJSONString(lstGeoserverMapping));
        } else {
            yzfxDetail.setVersionTableMapping(null);
        }

        yzfxDetail = yzfxService.save(yzfxDetail);

        // The id from the save becomes serviceId. The caller's row save and the link entry both
        // rely on it.
        tbLSHSTable.setServiceId(yzfxDetail.getId());
    }

    /**
     * Returns the base name if it is free; otherwise it appends "_1", "_2", and so on until a free
     * name is found. For example, if "X" and "X_1" exist, the result is "X_2". Each probe is one
     * checkIsExist call.
     */
    private String realYZFXServiceName(String yzfxServiceName) {
        String realServiceName = yzfxServiceName;
        if (yzfxService.checkIsExist(yzfxServiceName)) {
            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                realServiceName = yzfxServiceName + "_" + i;
                if (!yzfxService.checkIsExist(realServiceName)) {
                    break;
                }
            }
        }

        return realServiceName;
    }

    /**
     * Copies dataset fields in their given order, numbering them from 1. Each field's return name
     * is its name upper-cased.
     */
    private List<TbAnalysisYZFXField> getYZFXField(List<FieldDTO> fields) {
        List<TbAnalysisYZFXField> fieldList = new ArrayList<>();

        TbAnalysisYZFXField tbAnalysisYZFXField = null;

        int order = 1;
        for (FieldDTO field : fields) {
            tbAnalysisYZFXField = new TbAnalysisYZFXField();

            tbAnalysisYZFXField.setName(field.getName());
            tbAnalysisYZFXField.setAlias(field.getAliasName());
            tbAnalysisYZFXField.setReturnName(field.getName().toUpperCase());
            tbAnalysisYZFXField.setType(covertType(field.getFieldType()));
            tbAnalysisYZFXField.setOrder(order++);

            fieldList.add(tbAnalysisYZFXField);
        }

        return fieldList;
    }

    /**
     * Maps the dataset field type code to the engine's type string. String and Text both become
     * "string", Int becomes "int4", and any type not listed becomes "unknown".
     */
    private String covertType(int value) {
        FieldType fieldType = FieldType.getByValue(value);
        switch (fieldType) {
            case Blob:
                return "blob";
            case Boolean:
                return "boolean";
            case DateTime:
                return "datetime";
            case Double:
                return "double";
            case Float:
                return "float";
            case Long:
                return "long";
            case Short:
                return "short";
            case Int:
                return "int4";
            case OID:
                return "oid";
            case Byte:
                return "byte";
            case String:
            case Text:
                return "string";
            case Shape:
                return "geometry";
            case Decimal:
                return "decimal";
            default:
                return "unknown";
        }
    }

}
