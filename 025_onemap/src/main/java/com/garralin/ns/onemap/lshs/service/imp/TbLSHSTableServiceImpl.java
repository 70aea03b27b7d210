/*
 * Manages the analysis items (TbLSHSTable rows) of one TbLSHS parent record. It lists them with
 * their catalog-node details, saves, deletes and reorders them, stores each item's display
 * configuration and fetches field metadata. Most writes pick one of three modes from the parent. A
 * "geoserver" service type with a non-empty URL means a remote analysis server. Otherwise the
 * customAnalysis flag selects custom datasource mode, and when that flag is false items are
 * mirrored into the local analysis engine as YZFX services linked from the parent's GLHS detail.
 * In that last mode the rows, the YZFX services and the GLHS link list (year and order per service
 * id) are kept in step, so saves, deletes and reorders end by writing the GLHS detail back. The
 * order column is a 1-based position inside one lshsId group.
 */
package com.garralin.ns.onemap.lshs.service.imp;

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
import com.garralin.ns.geoserver3.dto.TbAnalysisGLHSDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLHS_YZFX;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXField;
import com.garralin.ns.geoserver3.service.IGLHSService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.geoserver3.service.impl.DatabaseServiceImpl;
import com.garralin.ns.onemap.lshs.dto.LSHSGraphAndFields;
import com.garralin.ns.onemap.lshs.entity.TbLSHS;
import com.garralin.ns.onemap.lshs.entity.TbLSHSGraph;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTableField;
import com.garralin.ns.onemap.lshs.mapper.TbLSHSMapper;
import com.garralin.ns.onemap.lshs.mapper.TbLSHSTableMapper;
import com.garralin.ns.onemap.lshs.service.TbLSHSGraphService;
import com.garralin.ns.onemap.lshs.service.TbLSHSTableFieldService;
import com.garralin.ns.onemap.lshs.service.TbLSHSTableService;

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

@Service
public class TbLSHSTableServiceImpl extends ServiceImpl<TbLSHSTableMapper, TbLSHSTable> implements TbLSHSTableService {

    @Autowired
    private TbLSHSTableMapper tbLSHSTableMapper;
    @Autowired
    private TbLSHSMapper tbLSHSMapper;

    @Autowired
    private TbLSHSGraphService tbLSHSGraphService;
    @Autowired
    private TbLSHSTableFieldService tbLSHSTableFieldService;

    @Autowired
    private IGLHSService glhsService;
    @Autowired
    private IYZFXService yzfxService;
    @Autowired
    private DatabaseServiceImpl databaseService;

    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;

    /**
     * When the property is absent this defaults to true, so custom datasource mode covers every
     * parent that is not a remote geoserver; the local analysis-engine branches run only when it
     * is set to false.
     */
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;

    /**
     * Returns the parent's items in ascending order. Display status is filled only on request, but
     * node details are always filled: queryDataNode true loads the full catalog data node with
     * dataset and render, false uses the lighter catalog row lookup.
     */
    @Override
    public List<TbLSHSTable> selectByLSHS(Long lshsId, boolean queryDisplayConfigStatus, boolean queryDataNode) {
        List<TbLSHSTable> lshsTables = this.list(Wrappers.lambdaQuery(TbLSHSTable.class)
                .eq(TbLSHSTable::getLshsId, lshsId)
                .orderByAsc(TbLSHSTable::getOrder));
        if (queryDisplayConfigStatus) {
            this.queryDisplayConfigStatus(lshsTables);
        }
        this.queryNodesDetail(lshsTables, queryDataNode);
        return lshsTables;
    }

    /**
     * Wraps one item in a list so a single save follows the same mode rules and validation as a
     * batch; the same instance is returned, carrying any id, order and serviceId set along the
     * way.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public TbLSHSTable addOrUpdate(TbLSHSTable tbLSHSTable) {
        List<TbLSHSTable> list = new ArrayList<>();
        list.add(tbLSHSTable);
        this.addOrUpdateList(list);
        return tbLSHSTable;
    }

    /**
     * Returns false for null or empty input and true otherwise; failures surface as exceptions.
     * The parent comes from the first element's lshsId alone, so every item in one call is treated
     * as belonging to that parent, and the collection is cast to List, so callers pass a List.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean addOrUpdateList(Collection<TbLSHSTable> collection) {
        if (collection == null || collection.size() == 0) {
            return false;
        }
        List<TbLSHSTable> list = (List<TbLSHSTable>) collection;
        Long lshsId = list.get(0).getLshsId();
        TbLSHS tbLSHS = tbLSHSMapper.selectById(lshsId);
        // Remote mode stores the rows as given: order and serviceId come from the caller.
        if ("geoserver".equalsIgnoreCase(tbLSHS.getServiceType()) && StringUtils.isNotEmpty(tbLSHS.getUrl())) {
            try {
                this.saveOrUpdateBatch(collection);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        } else if (customAnalysis) {
            try {
                // New orders continue after the current maximum, e.g. max 3 and two items gives 4
                // and 5; a parent with no rows starts at 1. Every item in the batch, including
                // ones that already have an id, is renumbered and tagged with the fixed
                // "custom-datasource" service id.
                Integer order = tbLSHSTableMapper.selectMaxOrder(lshsId);
                order = order == null ? 1 : order + 1;
                for (TbLSHSTable tbLSHSTable : collection) {
                    tbLSHSTable.setServiceId("custom-datasource");
                    tbLSHSTable.setOrder(order++);
                }
                this.saveOrUpdateBatch(collection);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        } else {
            // Local mode loads the parent's GLHS detail once, edits its link list in memory across
            // the loop and saves it once after the loop.
            TbAnalysisGLHSDetail glhsDetail = glhsService.findById(tbLSHS.getServiceId());
            Integer order = tbLSHSTableMapper.selectMaxOrder(lshsId);
            order = order == null ? 1 : order + 1;
            for (TbLSHSTable tbLSHSTable : collection) {
                if (tbLSHSTable.getLshsId() == null || tbLSHSTable.getLshsId().equals(-1L)) {
                    throw new RuntimeException("lshsId不能为空");
                }
                if (tbLSHSTable.getNodeId() == null || tbLSHSTable.getNodeId().equals("-1")) {
                    throw new RuntimeException("nodeId不能为空");
                }
                // Forces the full catalog lookup, reusing a node already attached to the row. This
                // fills nodePhase and the dataset checked below; the phase later becomes the year
                // in the GLHS link.
                this.queryNodeDetail(tbLSHSTable, true);
                if (tbLSHSTable.getResCatalogNodeDTO() == null) {
                    throw new RuntimeException("查询目录节点失败");
                }
                if (StringUtils.isEmpty(tbLSHSTable.getNodePhase())) {
                    throw new RuntimeException("数据时相不能为空");
                }
                ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tbLSHSTable.getResCatalogNodeDTO();
                if (resCatalogDataNodeDTO == null || resCatalogDataNodeDTO.getDataset() == null ||
                        resCatalogDataNodeDTO.getDataset().getType() != DatasetTypeEnum.FeatureClass.getValue()) {
                    throw new RuntimeException("所选数据集不是合法的空间图层");
                }
                //添加分析服务
                this.addOrUpdateYzfxService(tbLSHS, tbLSHSTable);
                //添加分析
                if (tbLSHSTable.getId() == null || tbLSHSTable.getId().equals(-1L)) {
                    // Only new rows (id null or -1) get an order and a GLHS link entry here;
                    // existing rows keep their order. The -1 id is cleared so the insert generates
                    // a key.
                    tbLSHSTable.setOrder(order++);
                    try {
                        tbLSHSTable.setId(null);
                        // If the insert fails, the YZFX service just saved for this row is deleted
                        // before rethrowing, so the service does not remain without a row.
                        this.save(tbLSHSTable);
                    } catch (Exception ex) {
                        //回滚
                        yzfxService.delete(tbLSHSTable.getServiceId());
                        throw ex;
                    }
                    // The link ties the parent GLHS service to this item's YZFX id, with the
                    // catalog phase as year and the row's order.
                    TbAnalysisGLHS_YZFX glhs_yzfx = new TbAnalysisGLHS_YZFX();
                    glhs_yzfx.setGlhsId(glhsDetail.getId());
                    glhs_yzfx.setYzfxId(tbLSHSTable.getServiceId());
                    glhs_yzfx.setYear(tbLSHSTable.getNodePhase());
                    glhs_yzfx.setOrder(tbLSHSTable.getOrder());
                    glhsDetail.getYzfxList().add(glhs_yzfx);
                }
                // Runs for new rows too; for existing rows it is the only write of the serviceId
                // and node fields filled above.
                this.updateById(tbLSHSTable);

                // For existing rows this refreshes the link's year and order from the row. For new
                // rows it finds the entry just added, so the values do not change. Only the first
                // link with the service id is touched.
                Optional<TbAnalysisGLHS_YZFX> optional = glhsDetail.getYzfxList().stream()
                        .filter(p -> p.getYzfxId().equals(tbLSHSTable.getServiceId())).findFirst();
                if (optional != null && optional.isPresent()) {
                    optional.get().setYear(tbLSHSTable.getNodePhase());
                    optional.get().setOrder(tbLSHSTable.getOrder());
                }
            }
            // One save of the GLHS detail after the loop publishes all link changes of the batch.
            glhsService.save(glhsDetail);
        }
        return true;
    }


    /**
     * Reads the row before removing it because its id and lshsId are needed afterwards; an unknown
     * id makes removeById return false, so the method returns before the null row is used. In
     * every mode the item's graph and field display settings are removed; only local mode also
     * removes its YZFX service and GLHS link.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteById(Serializable id) {
        TbLSHSTable tbLSHSTable = tbLSHSTableMapper.selectById(id);
        boolean res = this.removeById(id);
        if (!res) {
            return false;
        }
        TbLSHS tbLSHS = tbLSHSMapper.selectById(tbLSHSTable.getLshsId());
        if ("geoserver".equalsIgnoreCase(tbLSHS.getServiceType()) && StringUtils.isNotEmpty(tbLSHS.getUrl())) {
            tbLSHSGraphService.deleteByTableId(tbLSHSTable.getId());
            tbLSHSTableFieldService.deleteByTableId(tbLSHSTable.getId());
        } else if (customAnalysis) {
            tbLSHSGraphService.deleteByTableId(tbLSHSTable.getId());
            tbLSHSTableFieldService.deleteByTableId(tbLSHSTable.getId());
        } else {
            tbLSHSGraphService.deleteByTableId(tbLSHSTable.getId());
            tbLSHSTableFieldService.deleteByTableId(tbLSHSTable.getId());
            //删除分析项
            deleteGLHSItem(tbLSHSTable, tbLSHS.getServiceId());
        }
        return true;
    }

    /**
     * Takes comma-separated numeric ids, e.g. "3,7" deletes 3 then 7. A non-numeric part throws
     * NumberFormatException and the transaction rolls back the deletes already done. Ids that do
     * not exist are skipped silently because deleteById's false result is ignored. Returns false
     * only for a null or empty string.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteMulti(String ids) {
        if (StringUtils.isEmpty(ids)) {
            return false;
        }
        String[] idArr = ids.split(",");
        for (int i = 0; i < idArr.length; i++) {
            Long id = Long.valueOf(idArr[i]);
            deleteById(id);
        }
        return true;
    }

    /**
     * Collects the rows first, since their ids are needed to clean up display configs after the
     * bulk remove. Returns false when the parent had no rows. The collection step still runs the
     * lighter per-row catalog lookup.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteByLSHS(TbLSHS tbLSHS) {
        List<TbLSHSTable> tbLSHSTables = this.selectByLSHS(tbLSHS.getId(), false, false);
        boolean res = this.remove(Wrappers.lambdaQuery(TbLSHSTable.class).eq(TbLSHSTable::getLshsId, tbLSHS.getId()));
        if (!res) {
            return false;
        }
        if ("geoserver".equalsIgnoreCase(tbLSHS.getServiceType()) && StringUtils.isNotEmpty(tbLSHS.getUrl())) {
            for (TbLSHSTable item : tbLSHSTables) {
                tbLSHSGraphService.deleteByTableId(item.getId());
                tbLSHSTableFieldService.deleteByTableId(item.getId());
            }
        } else if (customAnalysis) {
            for (TbLSHSTable item : tbLSHSTables) {
                tbLSHSGraphService.deleteByTableId(item.getId());
                tbLSHSTableFieldService.deleteByTableId(item.getId());
            }
        } else {
            for (TbLSHSTable item : tbLSHSTables) {
                tbLSHSGraphService.deleteByTableId(item.getId());
                tbLSHSTableFieldService.deleteByTableId(item.getId());
                //删除分析项
                deleteGLHSItem(item, tbLSHS.getServiceId());
            }
        }
        return true;
    }

    /**
     * What syncing means depends on the mode. Remote mode fills an empty list from the server,
     * custom mode returns the rows unchanged, and local mode prunes rows whose node is gone and
     * rebuilds the rest.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TbLSHSTable> syncTables(Long lshsId) {
        // Rows whose catalog node cannot be resolved keep a null resCatalogNodeDTO; the local
        // branch below deletes them once a repeated lookup also returns no node.
        List<TbLSHSTable> lshsTables = this.selectByLSHS(lshsId, true, true);
        TbLSHS tbLSHS = tbLSHSMapper.selectById(lshsId);

        if ("geoserver".equalsIgnoreCase(tbLSHS.getServiceType()) && StringUtils.isNotEmpty(tbLSHS.getUrl())) {
            // Remote items are built only when the parent has no rows. They are appended to the
            // returned list with lshsId, serviceId, order, name and phase, but this method does
            // not save them.
            if (lshsTables == null || lshsTables.size() == 0) {
                String accessKey = null;
                // otherParams is JSON text on the parent; only its "accessKey" entry is read here.
                if (StringUtils.isNotEmpty(tbLSHS.getOtherParams())) {
                    JSONObject otherParams = JSONObject.parseObject(tbLSHS.getOtherParams());
                    accessKey = otherParams.getString("accessKey");
                }
                TbAnalysisGLHSDetail tbAnalysisGLHSDetail = glhsService.findByServerUrl(tbLSHS.getUrl(), accessKey);
                // The server root is the URL text before "/rest/glhs/", e.g.
                // "<root>/rest/glhs/<name>" gives "<root>"; a URL without that marker is used
                // whole.
                String serverRootUrl = tbLSHS.getUrl().split("/rest/glhs/")[0];
                List<TbAnalysisBaseInfo> yzfxLists = null;
                // A failed listing is only printed; names then fall back to the GLHS alias forms
                // below.
                try {
                    yzfxLists = yzfxService.findAll(serverRootUrl, accessKey);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (tbAnalysisGLHSDetail != null && tbAnalysisGLHSDetail.getYzfxList() != null && tbAnalysisGLHSDetail.getYzfxList().size() > 0) {
                    for (TbAnalysisGLHS_YZFX yzfx : tbAnalysisGLHSDetail.getYzfxList()) {
                        TbLSHSTable tbLSHSTable = new TbLSHSTable();
                        tbLSHSTable.setLshsId(lshsId);
                        tbLSHSTable.setServiceId(yzfx.getYzfxId());
                        tbLSHSTable.setOrder(yzfx.getOrder());
                        if (yzfxLists != null && yzfxLists.size() > 0) {
                            TbAnalysisBaseInfo result = yzfxLists.stream().filter(item -> yzfx.getYzfxId().equals(item.getId()))
                                    .findFirst().orElse(null);
                            if (result != null) {
                                // The preferred name is "alias(name)" of the YZFX service with the
                                // same id.
                                tbLSHSTable.setServiceName(result.getAlias() + "(" + result.getName() + ")");
                            }
                        }
                        // Fallback name is "<glhs alias>-<year>", or "<glhs alias>-<yzfx id>" when
                        // the link has no year.
                        if (StringUtils.isEmpty(tbLSHSTable.getServiceName())) {
                            if (StringUtils.isNotEmpty(yzfx.getYear())) {
                                tbLSHSTable.setServiceName(tbAnalysisGLHSDetail.getAlias() + "-" + yzfx.getYear());
                            } else {
                                tbLSHSTable.setServiceName(tbAnalysisGLHSDetail.getAlias() + "-" + yzfx.getYzfxId());
                            }
                        }
                        tbLSHSTable.setServicePhase(yzfx.getYear());

                        if (lshsTables == null) {
                            lshsTables = new ArrayList<>();
                        }
                        lshsTables.add(tbLSHSTable);
                    }
                }
            }
        } else if (!customAnalysis) {
            //移除本地无数据的数据
            List<TbLSHSTable> delTables = lshsTables.stream().filter(p -> p.getResCatalogNodeDTO() == null
                    && resCatalogService.getNodeDetail(p.getNodeId()) == null).collect(Collectors.toList());
            // Each vanished row goes through deleteById, which also drops its display configs,
            // YZFX service and GLHS link, and is then taken out of the list. The remaining rows go
            // back through addOrUpdateList, which refreshes or recreates each YZFX service and
            // link; with no rows left that call returns false and changes nothing.
            delTables.forEach(p -> {
                this.deleteById(p.getId());
            });
            lshsTables.removeAll(delTables);
            //重构分析项
            addOrUpdateList(lshsTables);
        }

        return lshsTables;
    }

    /**
     * Null input returns false; a missing or -1 table id throws. The graph is replaced only when
     * one is supplied, but the field list is always cleared and re-saved, so a request without
     * fields removes all field settings. Deleting before saving leaves one graph per table.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean displayConfig(LSHSGraphAndFields graphAndFields) {
        if (graphAndFields == null) {
            return false;
        }

        Long tableId = graphAndFields.getTableId();
        if (tableId == null || tableId.equals(-1L)) {
            throw new RuntimeException("分析项ID不能为空");
        }

        if (graphAndFields.getGraph() != null) {
            graphAndFields.getGraph().setTableId(tableId);
            tbLSHSGraphService.deleteByTableId(tableId);
            tbLSHSGraphService.saveOrUpdateInfo(graphAndFields.getGraph());
        }

        tbLSHSTableFieldService.deleteByTableId(tableId);
        tbLSHSTableFieldService.batchSaveOrUpdate(tableId, graphAndFields.getFields());
        return true;
    }

    /**
     * Throws when the item does not exist; the graph may be null. Fields are sorted by
     * TbLSHSTableField's natural ordering.
     */
    @Override
    public LSHSGraphAndFields queryDisplayConfig(Long id) {
        TbLSHSTable lshsTable = this.getById(id);
        if (lshsTable == null) {
            throw new RuntimeException("节点不存在");
        }

        LSHSGraphAndFields graphAndFields = new LSHSGraphAndFields();
        graphAndFields.setTableId(id);

        TbLSHSGraph graph = tbLSHSGraphService.queryByTableId(id);
        graphAndFields.setGraph(graph);

        List<TbLSHSTableField> fields = tbLSHSTableFieldService.queryByTableId(id);
        Collections.sort(fields);
        graphAndFields.setFields(fields);
        return graphAndFields;
    }

    /**
     * Uses two bulk queries instead of one per id. The map is keyed by table id and holds only
     * tables that have a graph, so fields of a table without a graph are left out. If two graphs
     * share a table id, the later one replaces the earlier entry.
     */
    @Override
    public Map<Long, LSHSGraphAndFields> queryDisplayConfigs(List<Long> ids) {
        List<TbLSHSGraph> lshsGraphs = tbLSHSGraphService.queryByTableIds(ids);
        List<TbLSHSTableField> lshsTableFields = tbLSHSTableFieldService.queryByTableIds(ids);
        Map<Long, LSHSGraphAndFields> mapLSHSGraphAndFields = new HashMap<>();
        LSHSGraphAndFields graphAndFields = null;
        for (TbLSHSGraph glfxGraph : lshsGraphs) {
            graphAndFields = new LSHSGraphAndFields();
            graphAndFields.setTableId(glfxGraph.getTableId());
            graphAndFields.setGraph(glfxGraph);
            List<TbLSHSTableField> fields = lshsTableFields.stream()
                    .filter(p -> Objects.equals(p.getTableId(), glfxGraph.getTableId()))
                    .collect(Collectors.toList());
            Collections.sort(fields);
            graphAndFields.setFields(fields);
            mapLSHSGraphAndFields.put(glfxGraph.getTableId(), graphAndFields);
        }
        return mapLSHSGraphAndFields;
    }

    /**
     * Moving to position 1 is a plain sort call, which shifts the rows in between.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(Long id) {
        return this.sort(id, 1);
    }

    /**
     * Returns false for an unknown id. The target is the highest order in the parent; the list
     * cannot be empty because the current row belongs to it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(Long id) {
        TbLSHSTable curTable = this.getById(id);
        if (curTable == null) {
            return false;
        }

        TbLSHSTable maxTable = this.list(Wrappers.lambdaQuery(TbLSHSTable.class)
                .eq(TbLSHSTable::getLshsId, curTable.getLshsId())
                .orderByDesc(TbLSHSTable::getOrder))
                .get(0);

        return this.sort(id, maxTable.getOrder());
    }

    /**
     * An item already at order 1 counts as success without any write.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToPre(Long id) {
        TbLSHSTable cur = this.getById(id);
        if (cur == null) {
            return false;
        }
        if (cur.getOrder().equals(1)) {
            return true;
        }

        return this.sort(id, cur.getOrder() - 1);
    }

    /**
     * An item already at the maximum order counts as success. The max is unboxed to int; the
     * current row guarantees the parent has at least one row, so it is not null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToSuffix(Long id) {
        TbLSHSTable cur = this.getById(id);
        if (cur == null) {
            return false;
        }

        int maxOrder = tbLSHSTableMapper.selectMaxOrder(cur.getLshsId());
        if (cur.getOrder().equals(maxOrder)) {
            return true;
        }

        return this.sort(id, cur.getOrder() + 1);
    }

    /**
     * Moves one item to a 1-based position and shifts the rows between the old and new position by
     * one. Example with orders 1–5: moving 4 to 2 turns rows 2 and 3 into 3 and 4, and moving 2 to
     * 4 turns rows 3 and 4 into 2 and 3. An unknown id or an unchanged position returns true
     * without writing. Rows outside the range keep their order.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(Long id, int order) {
        TbLSHSTable curTable = this.getById(id);
        if (curTable == null) {
            return true;
        }

        if (curTable.getOrder().equals(order)) {
            return true;
        }

        List<TbLSHSTable> needUpdateList = null;
        //序号变小：区间内的项依次后移一位
        if (curTable.getOrder() > order) {
            // Rows in [order, current) are renumbered consecutively from order+1 in ascending
            // order, so gaps in that range are closed, e.g. orders 1,3 before moving 5 to 1 become
            // 2,3.
            needUpdateList = this.list(Wrappers.lambdaQuery(TbLSHSTable.class)
                    .eq(TbLSHSTable::getLshsId, curTable.getLshsId())
                    .ge(TbLSHSTable::getOrder, order)
                    .lt(TbLSHSTable::getOrder, curTable.getOrder())
                    .orderByAsc(TbLSHSTable::getOrder));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(order + i + 1);
            }
        } else {
            // Rows in (current, order] are renumbered starting at the current position, filling
            // the slot the moved row leaves.
            needUpdateList = this.list(Wrappers.lambdaQuery(TbLSHSTable.class)
                    .eq(TbLSHSTable::getLshsId, curTable.getLshsId())
                    .gt(TbLSHSTable::getOrder, curTable.getOrder())
                    .le(TbLSHSTable::getOrder, order)
                    .orderByAsc(TbLSHSTable::getOrder));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(curTable.getOrder() + i);
            }
        }

        curTable.setOrder(order);
        needUpdateList.add(curTable);

        TbLSHS tbLSHS = tbLSHSMapper.selectById(curTable.getLshsId());
        // Only local mode mirrors the new orders into the GLHS link list; remote and custom modes
        // change only the rows.
        if (!("geoserver".equalsIgnoreCase(tbLSHS.getServiceType()) && StringUtils.isNotEmpty(tbLSHS.getUrl())) &&
                !customAnalysis) {
            //同步分析
            TbAnalysisGLHSDetail glhsDetail = glhsService.findById(tbLSHS.getServiceId());
            for (TbLSHSTable tbLSHSTable : needUpdateList) {
                Optional<TbAnalysisGLHS_YZFX> optionalGLHS_YZFX = glhsDetail.getYzfxList().stream()
                        .filter(p -> p.getYzfxId().equals(tbLSHSTable.getServiceId())).findFirst();
                if (optionalGLHS_YZFX != null && optionalGLHS_YZFX.isPresent()) {
                    TbAnalysisGLHS_YZFX glhs_yzfx = optionalGLHS_YZFX.get();
                    glhs_yzfx.setOrder(tbLSHSTable.getOrder());
                }
            }
            glhsService.save(glhsDetail);
        }
        // The moved row and the shifted rows are written together in one batch update.
        return this.updateBatchById(needUpdateList);
    }

    /**
     * Returns field metadata for one item's analysis, taken from a source chosen by the parent's
     * mode. Both the row and its parent must exist.
     */
    @Override
    public ServiceMetadataDAO metadata(Long id) {
        TbLSHSTable tbLSHSTable = tbLSHSTableMapper.selectById(id);
        TbLSHS tbLSHS = tbLSHSMapper.selectById(tbLSHSTable.getLshsId());
        if ("geoserver".equalsIgnoreCase(tbLSHS.getServiceType()) && StringUtils.isNotEmpty(tbLSHS.getUrl())) {
            String applicationGuid = null;
            String accessKey = null;
            // From the otherParams JSON, "ApplicationGUID" and "accessKey" are passed to the
            // remote calls; both stay null when the parameter text is empty.
            if (StringUtils.isNotEmpty(tbLSHS.getOtherParams())) {
                JSONObject otherParams = JSONObject.parseObject(tbLSHS.getOtherParams());
                applicationGuid = otherParams.getString("ApplicationGUID");
                accessKey = otherParams.getString("accessKey");
            }
            String serverRootUrl = tbLSHS.getUrl().split("/rest/glhs/")[0];
            TbAnalysisYZFXDetail yzfxDetail = yzfxService.findById(serverRootUrl, tbLSHSTable.getServiceId(), accessKey);
            // The remote YZFX service is addressed by name under the server root, as
            // "<root>/rest/yzfx/<service name>".
            String yzfxServiceUrl = serverRootUrl + "/rest/yzfx/" + yzfxDetail.getName();
            ServiceMetadataDAO serviceMetadataDAO = yzfxService.metadata(yzfxServiceUrl, applicationGuid, accessKey);
            return serviceMetadataDAO;
        } else if (customAnalysis) {
            // Custom mode builds an ad hoc analysis description from the catalog dataset instead
            // of reading a stored service.
            this.queryNodeDetail(tbLSHSTable, true);
            ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tbLSHSTable.getResCatalogNodeDTO();
            if (resCatalogDataNodeDTO == null) {
                throw new RuntimeException("数据节点不存在");
            }
            FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
            // Dots in the dataset's full name become path separators, e.g. dsKey "k" and full name
            // "a.b" give "geoserver:k/a/b".
            String dataUrl = "geoserver:" + featureDatasetDTO.getDsKey() + "/" + featureDatasetDTO.getFullName().replace(
                    ".", "/");

            // A single default data entry with no field list, filter or algorithm, named after the
            // node id, asks the engine for the layer's own fields.
            Map<String, Object> customAnalysisItem = new HashMap<>();
            JSONArray analysisDatas = new JSONArray();
            JSONObject analysisData = new JSONObject();
            analysisData.put("dataType", "default");
            analysisData.put("fields", null);
            analysisData.put("whereClause", null);
            analysisData.put("dataUrl", dataUrl);
            analysisDatas.add(analysisData);
            customAnalysisItem.put("analysisDatas", analysisDatas);
            customAnalysisItem.put("analysisAlgorithm", null);
            customAnalysisItem.put("analysisItemName", tbLSHSTable.getNodeId());

            ServiceMetadataDAO serviceMetadataDAO = yzfxService.getAlgorithmFieldsMeta(customAnalysisItem);
            return serviceMetadataDAO;
        } else {
            // Local mode reads the saved YZFX service by the row's serviceId and asks for metadata
            // by its name.
            TbAnalysisYZFXDetail yzfxDetail = yzfxService.findById(tbLSHSTable.getServiceId());
            return yzfxService.metadata(yzfxDetail.getName());
        }
    }

    /**
     * Marks each row 1 when a graph exists for its id, else 0; rows with only field settings still
     * get 0. Empty input is a no-op. Two graphs with the same table id make toMap throw
     * IllegalStateException.
     */
    private void queryDisplayConfigStatus(List<TbLSHSTable> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<Long> tableIds = list.stream().map(p -> p.getId()).collect(Collectors.toList());
        List<TbLSHSGraph> lstGraphs = tbLSHSGraphService.queryByTableIds(tableIds);
        Map<Long, TbLSHSGraph> mapGraphs = lstGraphs.stream().collect(
                Collectors.toMap(TbLSHSGraph::getTableId, person -> person));
        for (TbLSHSTable lshsTable : list) {
            if (mapGraphs.containsKey(lshsTable.getId())) {
                lshsTable.setDisplayConfigStatus(1);
            } else {
                lshsTable.setDisplayConfigStatus(0);
            }
        }

    }

    /**
     * Looks up nodes one row at a time and prints the elapsed seconds with the row count; the node
     * id list only supplies that count.
     */
    private void queryNodesDetail(List<TbLSHSTable> lshsTables, boolean queryDataNode) {
        if (lshsTables == null) {
            return;
        }
        List<String> nodeIds = lshsTables.stream().map(TbLSHSTable::getNodeId).collect(Collectors.toList());
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        for (TbLSHSTable lshsTable : lshsTables) {
            this.queryNodeDetail(lshsTable, queryDataNode);
        }

        stopWatch.stop();
        System.out.println(String.format("查询资源目录%d个节点详情耗时：%f秒", nodeIds.size(), stopWatch.getTotalTimeSeconds()));

    }

    /**
     * With queryDataNode true, a node already on the row is reused, otherwise it is fetched. A
     * failed or empty lookup is only printed and leaves the row unchanged, which callers detect
     * through a null resCatalogNodeDTO.
     */
    private void queryNodeDetail(TbLSHSTable lshsTable, boolean queryDataNode) {
        if (queryDataNode) {
            ResCatalogNodeDTO resCatalogNodeDTO = null;
            if (lshsTable.getResCatalogNodeDTO() == null) {
                try {
                    resCatalogNodeDTO = resCatalogService.getNodeDetail(lshsTable.getNodeId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resCatalogNodeDTO = lshsTable.getResCatalogNodeDTO();
            }
            if (resCatalogNodeDTO == null) {
                return;
            }
            ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
            lshsTable.setResCatalogNodeDTO(resCatalogNodeDTO);
            lshsTable.setNodeName(resCatalogDataNodeDTO.getNodeName());
            lshsTable.setNodePhase(((ResCatalogDataNodeDTO) resCatalogNodeDTO).getNodePhase());
            DatasetDTO dataset = resCatalogDataNodeDTO.getDataset();
            // Display text has the form "<source name>><dataset name>（<alias>）" with full-width
            // brackets around the alias.
            String datasourceStr = dataset.getDataSource().getName() + ">" + dataset.getName() + "（" + dataset.getAliasName() + "）";
            lshsTable.setDataSource(datasourceStr);
            lshsTable.setRender(resCatalogDataNodeDTO.getRender());
        } else {
            // The lighter path reads the catalog row and its render in two calls; a missing node
            // is only printed, leaving the row's node fields as they were.
            ResCatalogNode resCatalogNode = resCatalogService.selectByNodeId(lshsTable.getNodeId());
            if (resCatalogNode != null) {
                lshsTable.setNodeName(resCatalogNode.getNodeName());
                lshsTable.setNodePhase(resCatalogNode.getDataPhase());
                lshsTable.setDataSource(resCatalogNode.getDatasetName());
                DatasetRenderDTO datasetRenderDTO = resCatalogService.getNodeRender(lshsTable.getNodeId());
                lshsTable.setRender(datasetRenderDTO);
            } else {
                System.out.println("资源目录的数据集不存在：" + lshsTable.getNodeId());
            }
        }
    }

    /**
     * Registers the dataset's datasource with the analysis engine first and throws if that fails.
     * An existing YZFX service, found by the row's serviceId, is updated in place; otherwise a new
     * one is named from the parent id and dataset name. Either way its layer, key fields and field
     * list are rebuilt from the current dataset and its input params are reset to empty. The id of
     * the saved service is then written back to the row.
     */
    private void addOrUpdateYzfxService(TbLSHS tbLSHS, TbLSHSTable tbLSHSTable) {
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tbLSHSTable.getResCatalogNodeDTO();
        if (!databaseService.addDatabase(resCatalogDataNodeDTO.getDataset().getDsKey())) {
            throw new RuntimeException("分析服务引擎：新增数据源失败");
        }
        FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
        // Key field names are upper-cased, matching the upper-cased return names that getYZFXField
        // produces.
        String oidField = featureDatasetDTO.getOidField().toUpperCase();
        String shapeField = featureDatasetDTO.getShapeField().toUpperCase();
        List<FieldDTO> fields = featureDatasetDTO.getFields();
        TbAnalysisYZFXDetail yzfxDetail = null;
        //查询分析项
        if (!StringUtils.isEmpty(tbLSHSTable.getServiceId())) {
            yzfxDetail = yzfxService.findById(tbLSHSTable.getServiceId());
        }

        if (yzfxDetail == null) {
            yzfxDetail = new TbAnalysisYZFXDetail();
            // e.g. parent 12 and dataset "roads" give the base name "ONEMAP_glhs_12_roads" before
            // uniqueness is checked.
            String serviceName = "ONEMAP_glhs_" + tbLSHS.getId() + "_" + featureDatasetDTO.getName();
            String serviceAlias = "一张图_关联回溯_" + tbLSHS.getAlias() + "_" + resCatalogDataNodeDTO.getNodeName();
            serviceName = realYZFXServiceName(serviceName);
            yzfxDetail.setName(serviceName);
            yzfxDetail.setAlias(serviceAlias);
        }
        yzfxDetail.setGroup("一张图4.0-关联回溯");
        yzfxDetail.setStatus(1);
        yzfxDetail.setLayer(featureDatasetDTO.getName());
        yzfxDetail.setLayerAlias(featureDatasetDTO.getAliasName());
        yzfxDetail.setDatasourceKey(featureDatasetDTO.getDsKey());
        yzfxDetail.setPrimaryField(oidField);
        yzfxDetail.setShapeField(shapeField);
        yzfxDetail.setFields(this.getYZFXField(fields));
        yzfxDetail.setInputParams(new ArrayList<>());

        yzfxDetail = yzfxService.save(yzfxDetail);
        tbLSHSTable.setServiceId(yzfxDetail.getId());
    }

    /**
     * Returns the name unchanged when it is free, otherwise the first free numbered suffix, e.g.
     * with the base and "_1" both taken it returns the base plus "_2". Each check is one service
     * call.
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
     * Copies the dataset fields in their given order with 1-based order numbers; each return name
     * is the upper-cased field name.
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
            tbAnalysisYZFXField.setType(this.covertType(field.getFieldType()));
            tbAnalysisYZFXField.setOrder(order++);
            fieldList.add(tbAnalysisYZFXField);
        }
        return fieldList;
    }

    /**
     * Maps the numeric field type to the engine's type string. Text and String both map to
     * "string", and any type not listed maps to "unknown".
     */
    private String covertType(int value) {
        FieldType fieldType = FieldType.getByValue(value);
        switch (fieldType) {
            case Int:
                return "int4";
            case OID:
                return "oid";
            case Blob:
                return "blob";
            case Byte:
                return "byte";
            case Long:
                return "long";
            case Text:
            case String:
                return "string";
            case Float:
                return "float";
            case Shape:
                return "geometry";
            case Short:
                return "short";
            case Double:
                return "double";
            case Boolean:
                return "boolean";
            case Decimal:
                return "decimal";
            case DateTime:
                return "datetime";
            default:
                return "unknown";
        }
    }

    /**
     * Deletes the row's YZFX service, then removes the first GLHS link with that service id,
     * saving the detail only when one was removed. Any exception is printed and swallowed, so the
     * row deletion in the caller still commits.
     */
    private void deleteGLHSItem(TbLSHSTable tbLSHSTable, String glhsServiceId) {
        //删除分析
        try {
            yzfxService.delete(tbLSHSTable.getServiceId());
            TbAnalysisGLHSDetail glhsDetail = glhsService.findById(glhsServiceId);
            List<TbAnalysisGLHS_YZFX> glhsYzfxList = glhsDetail.getYzfxList();
            Optional<TbAnalysisGLHS_YZFX> optionalItem = glhsYzfxList.stream()
                    .filter(p -> p.getYzfxId().equals(tbLSHSTable.getServiceId())).findFirst();
            if (optionalItem != null && optionalItem.isPresent()) {
                glhsYzfxList.remove(optionalItem.get());
                glhsService.save(glhsDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
