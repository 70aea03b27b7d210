/*
 * Keeps per-scheme trees of catalog nodes, where parent id "-1" marks a root and an integer order
 * ranks siblings; type 2 nodes must carry version-to-dataset mappings. On save, the mappings are
 * kept as a JSON string; depending on the service type and the customAnalysis flag, they are
 * either stored as they are or pushed to the analysis service by addOrUpdateYZFXService, which
 * writes the service id and name back onto the node. Read paths such as queryTree, metadata,
 * queryRender and queryDataFieldUniqValues parse that JSON back into the transient mapping list
 * and resolve each mapping's node through the resource catalog service. Deletion walks the tree
 * depth first and clears each node's graph, fields and analysis service before removing its row.
 * Moves renumber the block of siblings between the old and the new position.
 */
package com.garralin.ns.smart.codequery.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.common.dto.FieldDTO;
import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterBasicDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.util.DatasetUtil;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXField;
import com.garralin.ns.geoserver3.service.IDatabaseService;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.onemap.service.AppCatalogNodeURLEncodeWrapper;
import com.garralin.ns.smart.codequery.dto.CodequeryGraphAndFields;
import com.garralin.ns.smart.codequery.dto.VersionTableMapping;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;
import com.garralin.ns.smart.codequery.entity.CodequeryField;
import com.garralin.ns.smart.codequery.entity.CodequeryGraph;
import com.garralin.ns.smart.codequery.mapper.CodequeryCatalogMapper;
import com.garralin.ns.smart.codequery.service.CodequeryCatalogService;
import com.garralin.ns.smart.codequery.service.CodequeryFieldService;
import com.garralin.ns.smart.codequery.service.CodequeryGraphService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * <p>
 * 分析项目 服务实现类
 * </p>
 */
@Service
public class CodequeryCatalogServiceImpl extends ServiceImpl<CodequeryCatalogMapper, CodequeryCatalog> implements CodequeryCatalogService {

    /**
     * Defaults to false. When true, queryRender passes the render through the URL-encode wrapper;
     * an error there is only printed, and the render is returned either way.
     */
    @Value("${proxy.onemap.enable:false}")
    public Boolean proxyEnable;

    @Autowired
    private IYZFXService yzfxService;

    @Autowired
    private IDatabaseService databaseService;

    @Autowired
    private CodequeryCatalogMapper codequeryCatalogMapper;

    @Autowired
    private CodequeryGraphService codequeryGraphService;

    @Autowired
    private CodequeryFieldService codequeryFieldService;

    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;

    @Autowired
    private AppCatalogNodeURLEncodeWrapper appCatalogNodeURLEncodeWrapper;


    @Resource
    private DataSourceService dataSourceService;

    /**
     * Defaults to true. When true, an insert binds the node to a fixed custom datasource id and
     * name, and metadata builds an analysis-field request. No analysis service is created,
     * refreshed or deleted for nodes without a url.
     */
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;

    /**
     * Validates the node, then inserts it when its id is empty and updates it otherwise. The type
     * must be non-null, because it is compared with equals. On insert the node gets the next
     * sibling order. On update a same-named sibling is a duplicate only if it is a different row.
     */
    @Override
    public boolean saveOrUpdateInfo(CodequeryCatalog codequeryCatalog) {
        if (StringUtils.isBlank(codequeryCatalog.getName())) {
            throw new RuntimeException("名称不能为空");
        }
        if (StringUtils.isBlank(codequeryCatalog.getSchemeId())) {
            throw new RuntimeException("方案ID不能为空");
        }
        // A blank parent becomes "-1", the root marker that constructTree and queryParentLoop
        // depend on.
        if (StringUtils.isBlank(codequeryCatalog.getPId())) {
            codequeryCatalog.setPId("-1");
        }

        // A type 2 node is rejected unless it has at least one version mapping.
        if(codequeryCatalog.getType().equals(2)
                && (codequeryCatalog.getVersionTableMappings() == null || codequeryCatalog.getVersionTableMappings().size()==0))
        {
            throw new RuntimeException("分析项节点的分析数据源不能为空");
        }

        // The lookup is limited to the parent. A same-named node counts as a duplicate only when it
        // shares the parent.
        CodequeryCatalog exist = getOne(Wrappers.lambdaQuery(CodequeryCatalog.class)
                .eq(CodequeryCatalog::getName, codequeryCatalog.getName())
                .eq(CodequeryCatalog::getSchemeId, codequeryCatalog.getSchemeId())
                .eq(CodequeryCatalog::getPId, codequeryCatalog.getPId())
                .eq(CodequeryCatalog::getType, codequeryCatalog.getType()), false);
        // An empty id selects the insert path. Here any same-named sibling of the same type is a
        // conflict, because the new row has no id to compare.
        if (StringUtils.isEmpty(codequeryCatalog.getId())) {
            if(codequeryCatalog.getType().equals(1)) {
                if (exist != null && exist.getPId().equals(codequeryCatalog.getPId())) {
                    throw new RuntimeException("该层级存在同名节点");
                }
            }
            else if(codequeryCatalog.getType().equals(2)) {
                if (exist != null && exist.getPId().equals(codequeryCatalog.getPId())) {
                    throw new RuntimeException("该目录下存在同名分析项");
                }
            }


            // The order is appended after the siblings under the same scheme and parent. With
            // siblings at orders 1 to 3, the maximum is 3 and the new node gets 4; with no
            // siblings the maximum is null and the node gets 1.
            Integer order = codequeryCatalogMapper.selectMaxOrder(codequeryCatalog.getSchemeId(), codequeryCatalog.getPId());
            order = order == null ? 1 : (order + 1);
            codequeryCatalog.setOrder(order);
            // 使用geoserver提供的服务
            if (StringUtils.isNotEmpty(codequeryCatalog.getServiceType()) && codequeryCatalog.getServiceType().equalsIgnoreCase("geoserver")) {
                codequeryCatalog.setVersionTableMapping(JSON.toJSONString(codequeryCatalog.getVersionTableMappings()));
            } else if(customAnalysis){
                // In this branch the service type is not geoserver and custom analysis is on, so
                // the node is tied to the fixed custom datasource instead of a registered service.
                codequeryCatalog.setServiceId("custom-datasource");
                codequeryCatalog.setServiceName("压占分析自定义数据源");
                codequeryCatalog.setVersionTableMapping(JSON.toJSONString(codequeryCatalog.getVersionTableMappings()));
            } else if (StringUtils.isEmpty(codequeryCatalog.getUrl())) {
                addOrUpdateYZFXService(codequeryCatalog);
            }
            // If the insert fails, the analysis service registered just before is deleted before
            // the error is rethrown. The condition below repeats the branch that called
            // addOrUpdateYZFXService, so a service is deleted only when this call created it.
            try {
                return save(codequeryCatalog);
            } catch (Exception ex) {
                if (!(StringUtils.isNotEmpty(codequeryCatalog.getServiceType()) && codequeryCatalog.getServiceType().equalsIgnoreCase("geoserver")) && !customAnalysis) {
                    if (StringUtils.isEmpty(codequeryCatalog.getUrl()))
                        yzfxService.delete(codequeryCatalog.getServiceId());
                }
                throw ex;
            }
        } else {
            // On update, the duplicate check ignores the row that is being updated itself.
            if(codequeryCatalog.getType().equals(1)) {
                if (exist != null && exist.getPId().equals(codequeryCatalog.getPId()) && !exist.getId().equals(codequeryCatalog.getId())) {
                    throw new RuntimeException("该层级存在同名节点");
                }
            }
            else if(codequeryCatalog.getType().equals(2)) {
                if (exist != null && exist.getPId().equals(codequeryCatalog.getPId() )&& !exist.getId().equals(codequeryCatalog.getId())) {
                    throw new RuntimeException("该目录下存在同名分析项");
                }
            }
            // 使用geoserver提供的服务
            if (StringUtils.isNotEmpty(codequeryCatalog.getServiceType()) && codequeryCatalog.getServiceType().equalsIgnoreCase("geoserver")) {
                codequeryCatalog.setVersionTableMapping(JSON.toJSONString(codequeryCatalog.getVersionTableMappings()));
            } else if (customAnalysis) {
                codequeryCatalog.setVersionTableMapping(JSON.toJSONString(codequeryCatalog.getVersionTableMappings()));
            } else if (StringUtils.isEmpty(codequeryCatalog.getUrl())) {
                addOrUpdateYZFXService(codequeryCatalog);
            }
            return updateById(codequeryCatalog);
        }
    }

    /**
     * Returns null when the node is missing or has no mapping JSON. When syncCatalogInfo is set,
     * the node has no url and custom analysis is off, it refreshes each mapping's node name,
     * re-registers the analysis service and rewrites the row. All of this runs in one transaction,
     * and a deleted mapping node throws.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CodequeryCatalog queryDetail(String id, boolean syncCatalogInfo) {
        CodequeryCatalog codequeryCatalog = getById(id);
        if(codequeryCatalog == null || StringUtils.isEmpty(codequeryCatalog.getVersionTableMapping()))
            return null;
        codequeryCatalog.setVersionTableMappings(VersionTableMapping.listFromJSON(codequeryCatalog.getVersionTableMapping()));
        //如果url为空并且这个情况为查询时更新数据库
        if(StringUtils.isEmpty(codequeryCatalog.getUrl()) && !customAnalysis && syncCatalogInfo) {
            for (VersionTableMapping versionTableMapping : codequeryCatalog.getVersionTableMappings()) {
                ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(versionTableMapping.getNodeId());
                if (resCatalogNodeDTO == null) {
                    throw new RuntimeException("节点已被删除");
                }
                versionTableMapping.setNodeName(resCatalogNodeDTO.getNodeName());
            }
            addOrUpdateYZFXService(codequeryCatalog);
            updateById(codequeryCatalog);
        }
        return codequeryCatalog;
    }

    /**
     * A name filter matches only nodes whose names contain it, so ancestors are pulled in by
     * walking each match's parent chain. For a match C under B under root A, parents gains B and
     * then A. Because the list grows with each add, a parent reached from two matches is added
     * only once.
     */
    @Override
    public List<CodequeryCatalog> queryTree(String schemeId, String groupId, String name) {
        List<CodequeryCatalog> list = queryList(schemeId, groupId, name);

        if(StringUtils.isNotBlank(name)) {
            // 如果是以分析项名称为条件进行模糊查询，那结果只有分析项，需要把父类节点都带出来
            List<CodequeryCatalog> parents = new ArrayList<>();
            for (CodequeryCatalog catalog : list) {
                queryParentLoop(parents, catalog.getPId());
            }
            for (CodequeryCatalog parent : parents) {
                if (list.stream().anyMatch(p -> p.getId().equals(parent.getId()))) {
                    continue;
                }
                list.add(parent);
            }
        }

        queryDisplayConfigStatus(list);
        return constructTree(list);
    }

    /**
     * Filters by scheme, and by name substring and group when those are non-blank. The result is
     * sorted by ascending sibling order, and constructTree keeps that order for children.
     */
    @Override
    public List<CodequeryCatalog> queryList(String schemeId, String groupId, String name) {
        LambdaQueryWrapper<CodequeryCatalog> queryWrapper = Wrappers.lambdaQuery(CodequeryCatalog.class);
        queryWrapper.eq(CodequeryCatalog::getSchemeId, schemeId);
        if(StringUtils.isNotBlank(name)) {
            queryWrapper.like(CodequeryCatalog::getName, name);
        }
        if(StringUtils.isNotBlank(groupId)){
            queryWrapper.eq(CodequeryCatalog::getGroupId, groupId);
        }
        queryWrapper.orderByAsc(CodequeryCatalog::getOrder);
        return list(queryWrapper);
    }

    /**
     * A missing node throws. Otherwise its whole subtree is removed in one transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteById(String id) {
        CodequeryCatalog catalog = getById(id);
        if(catalog == null) {
            throw new RuntimeException("节点不存在");
        }
        return deleteCatalogLoop(catalog);
    }

    /**
     * Takes a comma-separated id string. Unknown ids are skipped and the call still returns true,
     * while an empty string returns false without touching anything.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteMulti(String ids) {
        if(StringUtils.isEmpty(ids)) return false;
        String[] idsArray = ids.split(",");
        for (String id : idsArray) {
            CodequeryCatalog catalog = getById(id);
            if(catalog == null) {
                continue;
            }
            deleteCatalogLoop(catalog);
        }
        return true;
    }


    /**
     * Same as the comma-separated form, but the ids are already split. Unknown ids are skipped,
     * and the result is true whenever no exception is thrown.
     */
    @Override
    public boolean deleteMulti(List<String> ids) {
        for (String id : ids) {
            CodequeryCatalog catalog = getById(id);
            if(catalog == null) {
                continue;
            }
            deleteCatalogLoop(catalog);
        }
        return true;
    }

    /**
     * Every node of the scheme is loaded only to clear its graph, fields and service. The rows are
     * then removed in one statement, so no tree walk is needed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteBySchemeId(String schemeId) {
        List<CodequeryCatalog> list = list(Wrappers.lambdaQuery(CodequeryCatalog.class).eq(CodequeryCatalog::getSchemeId, schemeId));
        if(list != null && list.size() > 0) {
            for (CodequeryCatalog catalog : list) {
                deleteRelates(catalog);
            }
        }
        return remove(Wrappers.lambdaQuery(CodequeryCatalog.class).eq(CodequeryCatalog::getSchemeId, schemeId));
    }

    /**
     * Replaces the display configuration of one node. The graph is replaced only when one is
     * given, and it is stamped with the catalog id first. The fields are always deleted before
     * saving, so afterwards only what batchSaveOrUpdate writes from the given list is stored.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean displayConfig(CodequeryGraphAndFields graphAndFields) {
        if(graphAndFields == null) return false;
        String catalogId = graphAndFields.getCatalogId();
        if(StringUtils.isBlank(catalogId)) {
            throw new RuntimeException("分析项ID不能为空");
        }
        if(graphAndFields.getGraph() != null) {
            graphAndFields.getGraph().setCatalogId(catalogId);
            codequeryGraphService.deleteByCatalogId(catalogId);
            codequeryGraphService.saveOrUpdateInfo(graphAndFields.getGraph());
        }

        codequeryFieldService.deleteByCatalogId(catalogId);
        codequeryFieldService.batchSaveOrUpdate(catalogId, graphAndFields.getFields());
        return true;
    }

    /**
     * Combines the graph and the fields of one node. The fields are sorted in place by
     * CodequeryField's natural ordering, so the returned list must be mutable.
     */
    @Override
    public CodequeryGraphAndFields queryDisplayConfig(String id) {
        CodequeryGraphAndFields graphAndFields = new CodequeryGraphAndFields();
        graphAndFields.setCatalogId(id);

        CodequeryGraph graph = codequeryGraphService.queryByCatalogId(id);
        graphAndFields.setGraph(graph);

        List<CodequeryField> fields = codequeryFieldService.queryByCatalogId(id);
        Collections.sort(fields);
        graphAndFields.setFields(fields);

        return graphAndFields;
    }

    @Override
    public boolean moveToFirst(String id) {
        return sort(id, 1);
    }

    /**
     * The current node is one of its own siblings, so the descending query always has a first row.
     * Its order is the target position.
     */
    @Override
    public boolean moveToLast(String id) {
        CodequeryCatalog curCatalog = getById(id);
        if (curCatalog == null) return false;

        CodequeryCatalog maxCatalog = list(Wrappers.lambdaQuery(CodequeryCatalog.class)
                .eq(CodequeryCatalog::getSchemeId, curCatalog.getSchemeId())
                .eq(CodequeryCatalog::getPId, curCatalog.getPId())
                .orderByDesc(CodequeryCatalog::getOrder))
                .get(0);

        return sort(id, maxCatalog.getOrder());
    }

    /**
     * A node already at order 1 reports success without writing anything.
     */
    @Override
    public boolean moveToPre(String id) {
        CodequeryCatalog curCatalog = getById(id);
        if (curCatalog == null) return false;
        if (curCatalog.getOrder().equals(1)) return true;

        return sort(id, curCatalog.getOrder() - 1);
    }

    /**
     * The largest sibling order comes from the mapper. A node already holding it reports success
     * without writing.
     */
    @Override
    public boolean moveToNext(String id) {
        CodequeryCatalog curCatalog = getById(id);
        if (curCatalog == null) return false;
        int maxOrder = codequeryCatalogMapper.selectMaxOrder(curCatalog.getSchemeId(), curCatalog.getPId());
        if (curCatalog.getOrder().equals(maxOrder)) return true;

        return sort(id, curCatalog.getOrder() + 1);
    }

    /**
     * Moves a node to the given order and renumbers only the siblings between its old and new
     * positions, writing them in one batch within a transaction. With orders 1 to 5, moving the
     * node at 4 to 2 shifts the siblings at 2 and 3 to 3 and 4. Moving the node at 2 to 4 shifts
     * the siblings at 3 and 4 to 2 and 3. A missing node, or an unchanged order, returns true.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(String id, int order) {
        CodequeryCatalog curCatalog = getById(id);
        if (curCatalog == null) return true;
        if (curCatalog.getOrder().equals(order)) return true;

        List<CodequeryCatalog> needUpdateList = null;
        // Moving up takes the siblings in the range from the target up to, but not including, the
        // current order, and pushes each one down by one slot.
        if (curCatalog.getOrder() > order) {
            needUpdateList = list(Wrappers.lambdaQuery(CodequeryCatalog.class)
                    .eq(CodequeryCatalog::getSchemeId, curCatalog.getSchemeId())
                    .eq(CodequeryCatalog::getPId, curCatalog.getPId())
                    .ge(CodequeryCatalog::getOrder, order)
                    .lt(CodequeryCatalog::getOrder, curCatalog.getOrder())
                    .orderByAsc(CodequeryCatalog::getOrder));
            for (int i=0; i<needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(order + i + 1);
            }
        } else {
            // Moving down takes the siblings after the current order up to and including the
            // target, and pulls each one up by one slot.
            needUpdateList = list(Wrappers.lambdaQuery(CodequeryCatalog.class)
                    .eq(CodequeryCatalog::getSchemeId, curCatalog.getSchemeId())
                    .eq(CodequeryCatalog::getPId, curCatalog.getPId())
                    .gt(CodequeryCatalog::getOrder, curCatalog.getOrder())
                    .le(CodequeryCatalog::getOrder, order)
                    .orderByAsc(CodequeryCatalog::getOrder));
            for (int i=0; i<needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(curCatalog.getOrder() + i);
            }
        }
        // The moved node is added last, so the batch holds both the shifted siblings and the node
        // itself.
        curCatalog.setOrder(order);
        needUpdateList.add(curCatalog);
        return updateBatchById(needUpdateList);
    }

    /**
     * Only type 2 nodes have metadata. It is fetched in one of three ways: from a geoserver url,
     * from a custom-analysis field request, or from a registered analysis service looked up by the
     * node's service id.
     */
    @Override
    public ServiceMetadataDAO metadata(String id) {
        CodequeryCatalog catalog = getById(id);
        if(catalog == null) {
            throw new RuntimeException("节点不存在");
        }
        if(!catalog.getType().equals(2)) {
            throw new RuntimeException("非分析项节点不存在服务元数据信息");
        }
        // 查询的是压占分析
        if (StringUtils.isNotEmpty(catalog.getUrl()) && "geoserver".equalsIgnoreCase(catalog.getServiceType())) {
            String applicationGuid = null;
            String accessKey = null;
            // 有其他参数：若果使用的是geoserver提供的数据源分析服务需要提供applicationGuid和accessKey
            if (StringUtils.isNotEmpty(catalog.getOtherParams())) {
                JSONObject otherParams = JSONObject.parseObject(catalog.getOtherParams());
                applicationGuid = otherParams.getString("ApplicationGUID");
                accessKey = otherParams.getString("accessKey");
            }
            return yzfxService.metadata(catalog.getUrl(), applicationGuid, accessKey);
        } else if (customAnalysis) {
            catalog.setVersionTableMappings(VersionTableMapping.listFromJSON(catalog.getVersionTableMapping()));
            if (catalog.getVersionTableMappings() == null || catalog.getVersionTableMappings().size() == 0)
                throw new RuntimeException("未关联分析数据");

            VersionTableMapping curVersion = catalog.getVersionTableMappings().get(0);
            ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curVersion.getNodeId());
            ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
            if (resCatalogDataNodeDTO == null) {
                throw new RuntimeException("数据节点不存在");
            }
            FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();
            String dataUrl = "geoserver:" + featureDatasetDTO.getDsKey() + "/" + featureDatasetDTO.getFullName().replace(".", "/");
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
            customAnalysisItem.put("analysisItemName", resCatalogDataNodeDTO.getNodeId());
            return yzfxService.getAlgorithmFieldsMeta(customAnalysisItem);
        } else {
           // Without custom analysis, the node needs a service id that resolves to an existing
           // analysis service. The metadata is then fetched by that service's name.
           if(StringUtils.isBlank(catalog.getServiceId())) {
               throw new RuntimeException("分析项节点对应的压占分析服务ID为空");
           }
            TbAnalysisYZFXDetail yzfxDetail = yzfxService.findById(catalog.getServiceId());
            if (yzfxDetail == null) {
                throw new RuntimeException("分析项节点对应的压占分析服务不存在");
            }

            return yzfxService.metadata(yzfxDetail.getName());
        }
    }

    @Override
    public Object findCustoms() {
        return yzfxService.findCustoms();
    }

    /**
     * Picks the mapping whose year matches through findByYear and returns the render of its data
     * node. The result is null when the node, its mappings, a matching year or the data node is
     * missing.
     */
    @Override
    public DatasetRenderDTO queryRender(String id, String year) {
        CodequeryCatalog curCatalog = getById(id);
        if(curCatalog == null) return null;

        curCatalog.setVersionTableMappings(VersionTableMapping.listFromJSON(curCatalog.getVersionTableMapping()));
        if(curCatalog.getVersionTableMappings() == null || curCatalog.getVersionTableMappings().size()==0)
            return null;

        VersionTableMapping curVersion = VersionTableMapping.findByYear(curCatalog.getVersionTableMappings(), year);
        if(curVersion==null) return null;
        ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curVersion.getNodeId());
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
        if(resCatalogNodeDTO == null) {
            System.out.println("资源目录的数据集不存在："+curVersion.getNodeId());
            return null;
        }
        DatasetRenderDTO render = resCatalogDataNodeDTO.getRender();

        if(proxyEnable){
            try {
                appCatalogNodeURLEncodeWrapper.urlManage(render);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return render;
    }

    /**
     * When id is given it takes precedence: nodeId is replaced by the node of the catalog entry's
     * first mapping. The resolved node must be a data node. Its dataset is queried for the
     * distinct values of fieldName, and limit is passed through unchanged.
     */
    @Override
    public List<Object> queryDataFieldUniqValues(String id, String nodeId, String fieldName, Integer limit) {

        if(StringUtils.isEmpty(id) && StringUtils.isEmpty(nodeId))
            throw new RuntimeException("id和nodeId不能同时为空");

        if(StringUtils.isNotEmpty(id)) {
            CodequeryCatalog curCatalog = getById(id);
            if(curCatalog == null) {
                throw new RuntimeException("不存在该方案目录节点");
            }
            curCatalog.setVersionTableMappings(VersionTableMapping.listFromJSON(curCatalog.getVersionTableMapping()));
            if(curCatalog.getVersionTableMappings() == null || curCatalog.getVersionTableMappings().size()==0)
                throw new RuntimeException("不存在该方案目录没有配置资源数据节点");

            VersionTableMapping curVersion = curCatalog.getVersionTableMappings().get(0);
            if(curVersion==null)
                throw new RuntimeException("不存在该方案目录没有配置资源数据节点");

            nodeId = curVersion.getNodeId();
        }

        ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(nodeId);

        Assert.notNull(resCatalogNodeDTO, "资源目录数据节点不存在！");
        if(!(resCatalogNodeDTO instanceof ResCatalogDataNodeDTO)){
            throw new RuntimeException("节点不支持查询");
        }

        QueryFilterBasicDTO queryFilterDTO = new QueryFilterBasicDTO();
        queryFilterDTO.setFields(fieldName);
        return dataSourceService.queryDataFieldUniqValues(((ResCatalogDataNodeDTO) resCatalogNodeDTO).getDataset().getId(), queryFilterDTO, limit);
    }

    /**
     * Uses one batch query for the graphs of all type 2 nodes, then sets display status 1 on each
     * node that has a graph. Other nodes keep the status they already have.
     */
    private void queryDisplayConfigStatus(List<CodequeryCatalog> list) {
        if(list == null || list.size() == 0) return;
        List<String> catlogIds = list.stream().filter(p -> p.getType().equals(2)).map(p -> p.getId()).collect(Collectors.toList());
        List<CodequeryGraph> lstGraphs = codequeryGraphService.queryByCatalogIds(catlogIds);
        for (CodequeryCatalog catalog : list) {
            Optional<CodequeryGraph> optionalGraph = lstGraphs.stream().filter(p -> p.getCatalogId().equals(catalog.getId())).findFirst();
            if(optionalGraph != null && optionalGraph.isPresent()) {
                catalog.setDisplayConfigStatus(1);
            }
        }
    }

    /**
     * Links each node to the nodes whose parent id equals its id, keeping list order, and parses
     * the mapping JSON when it is present. Only "-1" parents become roots, so a node whose parent
     * is not in the list does not appear. Every node needs a non-null parent id.
     */
    private List<CodequeryCatalog> constructTree(List<CodequeryCatalog> list) {
        List<CodequeryCatalog> roots = new ArrayList<>();
        for (CodequeryCatalog catalog : list) {
            if(!StringUtils.isEmpty(catalog.getVersionTableMapping()))
                catalog.setVersionTableMappings(VersionTableMapping.listFromJSON(catalog.getVersionTableMapping()));
            List<CodequeryCatalog> children = list.stream().filter(p -> p.getPId().equals(catalog.getId())).collect(Collectors.toList());
            catalog.setChildren(children);
            if ("-1".equals(catalog.getPId())) {
                roots.add(catalog);
            }
        }
        return roots;
    }

    /**
     * Adds ancestors nearest first and stops at the "-1" root marker or at a parent row that no
     * longer exists.
     */
    private void queryParentLoop(List<CodequeryCatalog> parents, String pId) {
        if ("-1".equals(pId)) {
            return;
        }
        CodequeryCatalog parent = getById(pId);
        if (parent == null) return;
        parents.add(parent);
        queryParentLoop(parents, parent.getPId());
    }

    /**
     * Deletes in post-order: children first, recursively, and then this node's related data and
     * row. The return value reflects only this node's removal.
     */
    private boolean deleteCatalogLoop(CodequeryCatalog catalog) {
        List<CodequeryCatalog> children = list(Wrappers.lambdaQuery(CodequeryCatalog.class).eq(CodequeryCatalog::getPId, catalog.getId()));
        if(children != null && children.size() > 0) {
            for (CodequeryCatalog child : children) {
                deleteCatalogLoop(child);
            }
        }
        deleteRelates(catalog);

        return removeById(catalog.getId());
    }

    /**
     * Only type 2 nodes have a graph, fields or a service. Deleting the service is skipped for
     * nodes with a url or when custom analysis is on. An error from that deletion is printed and
     * swallowed, so the row deletion still goes ahead.
     */
    private boolean deleteRelates(CodequeryCatalog catalog) {
        if(catalog.getType().equals(2)) {
            codequeryGraphService.deleteByCatalogId(catalog.getId());
            codequeryFieldService.deleteByCatalogId(catalog.getId());
            if(StringUtils.isBlank(catalog.getServiceId())){
                return true;
            }

            try {
                if (StringUtils.isEmpty(catalog.getUrl()) && !customAnalysis) {
                    yzfxService.delete(catalog.getServiceId());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The last mapping is the current version, and earlier mappings are older versions. Without
     * mappings the JSON is cleared and nothing is registered. If the current node is missing, the
     * method returns silently. Otherwise each datasource is registered with the engine, and the
     * node's existing service is reused or a new uniquely named one is created. The service is
     * then filled from the current dataset and saved, and its id and name are copied back onto the
     * node.
     */
    private void addOrUpdateYZFXService(CodequeryCatalog codequeryCatalog){
        if(codequeryCatalog.getVersionTableMappings() == null || codequeryCatalog.getVersionTableMappings().size()==0) {
            codequeryCatalog.setVersionTableMapping(null);
            return ;
        }

        int versionSize = codequeryCatalog.getVersionTableMappings().size();
        VersionTableMapping curTableMapping = codequeryCatalog.getVersionTableMappings().get(versionSize-1);
        ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curTableMapping.getNodeId());
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
        if (resCatalogDataNodeDTO == null) {
            return;
        }
        FeatureClassDTO featureDatasetDTO = (FeatureClassDTO) resCatalogDataNodeDTO.getDataset();

        if (!databaseService.addDatabase(featureDatasetDTO.getDsKey())) {
            throw new RuntimeException("分析服务引擎：新增数据源失败");
        }

        TbAnalysisYZFXDetail yzfxDetail = null;
        if(!StringUtils.isEmpty(codequeryCatalog.getServiceId())){
            yzfxDetail = yzfxService.findById(codequeryCatalog.getServiceId());
        }

        if(yzfxDetail == null) {
            yzfxDetail = new TbAnalysisYZFXDetail();

            // The new name joins a fixed prefix, the catalog name and the dataset name, and
            // realYZFXServiceName makes it unique. The alias uses the dataset alias instead.
            String serviceName = "ONEMAP_ztfx_" + codequeryCatalog.getName()+"_"+featureDatasetDTO.getName();
            String serviceAlias = "一张图-专题分析-"+codequeryCatalog.getName()+"-"+featureDatasetDTO.getAliasName();
            serviceName = realYZFXServiceName(serviceName);
            yzfxDetail.setName(serviceName);
            yzfxDetail.setAlias(serviceAlias);
        }

        yzfxDetail.setGroup("一张图4.0-专题分析");

        // 此次直接将服务设置为可用
        yzfxDetail.setStatus(1);
        yzfxDetail.setInputParams(new ArrayList<>());
        String customServiceClass = codequeryCatalog.getCustomServiceClass();
        // Two listed class names are stored as an empty string, the same as giving no custom
        // class.
        if("yzfx-common".equals(customServiceClass)
         || "com.cn.geoserver4.baseservice.yzfx.service.yzfx.YZFXCustomDatasourceService".equals(customServiceClass))
            customServiceClass = "";

        yzfxDetail.setCustomServiceClass(customServiceClass);
        yzfxDetail.setLayer(featureDatasetDTO.getName());
        yzfxDetail.setLayerAlias(featureDatasetDTO.getAliasName());
        yzfxDetail.setDatasourceKey(featureDatasetDTO.getDsKey());
        yzfxDetail.setPrimaryField(featureDatasetDTO.getOidField());
        yzfxDetail.setShapeField(featureDatasetDTO.getShapeField());
        // The field list starts as every field of the current dataset. Each older version then
        // narrows it.
        List<TbAnalysisYZFXField> commonFields = getYZFXField(featureDatasetDTO.getFields());

        List<TbAnalysisYZFXField> lstRemoveFields = new ArrayList<>();
        List<JSONObject> lstGeoserverMapping = new ArrayList<>();
        JSONObject tempGeoserverMapping = null;
        for(int i=0;i<versionSize-1;i++) {
            VersionTableMapping versionTableMapping = codequeryCatalog.getVersionTableMappings().get(i);
            // Each older version must have a year, a dataset id and dataset type 2, and the
            // datasource keys from both its dataset id and its node are registered.
            if(StringUtils.isEmpty(versionTableMapping.getYear())){
                throw new RuntimeException("数据版本不能为空");
            }
            if(StringUtils.isEmpty(versionTableMapping.getDatasetId())){
                throw new RuntimeException("数据集ID不能为空");
            }
            if (!Objects.equals(versionTableMapping.getDatasetType(), 2)) {
                throw new RuntimeException("请选择要素类节点");
            }
            DatasetNameInfo datasetNameInfo = DatasetUtil.getDatasetNameInfo(versionTableMapping.getDatasetId());
            if (!databaseService.addDatabase(datasetNameInfo.getDsKey())) {
                throw new RuntimeException("分析服务引擎：新增数据源失败");
            }
            ResCatalogNodeDTO tempCatalogNodeDTO = resCatalogService.getNodeDetail(versionTableMapping.getNodeId());
            ResCatalogDataNodeDTO tempCatalogDataNodeDTO = (ResCatalogDataNodeDTO) tempCatalogNodeDTO;
            if (tempCatalogDataNodeDTO == null) {
                throw new RuntimeException("数据节点不存在");
            }
            FeatureClassDTO tempFeatureDatasetDTO = (FeatureClassDTO) tempCatalogDataNodeDTO.getDataset();
            if (!databaseService.addDatabase(tempFeatureDatasetDTO.getDsKey())) {
                throw new RuntimeException("分析服务引擎：新增数据源失败");
            }
            tempGeoserverMapping = new JSONObject();
            tempGeoserverMapping.put("datasourceKey", tempFeatureDatasetDTO.getDsKey());
            tempGeoserverMapping.put("version", versionTableMapping.getYear());
            tempGeoserverMapping.put("tableName", tempFeatureDatasetDTO.getName());
            lstGeoserverMapping.add(tempGeoserverMapping);
            // 存在不同数据源拥有不同字段的情况，如果碰到当前数据源并没有某个字段，那要从字段集合中将其剔除
            for(TbAnalysisYZFXField yzfxField : commonFields) {
                Optional<FieldDTO> optionalFieldDTO = tempFeatureDatasetDTO.getFields().stream()
                        .filter(p -> p.getName().equalsIgnoreCase(yzfxField.getName())).findFirst();
                if(optionalFieldDTO != null && optionalFieldDTO.isPresent())
                    continue;
                lstRemoveFields.add(yzfxField);
            }
            commonFields.removeAll(lstRemoveFields);
            lstRemoveFields.clear();
        }
        // The current version's entry is appended last, after the older versions in their list
        // order.
        tempGeoserverMapping = new JSONObject();
        tempGeoserverMapping.put("datasourceKey", featureDatasetDTO.getDsKey());
        tempGeoserverMapping.put("version", curTableMapping.getYear());
        tempGeoserverMapping.put("tableName", featureDatasetDTO.getName());
        lstGeoserverMapping.add(tempGeoserverMapping);

        yzfxDetail.setFields(commonFields);
        yzfxDetail.setVersionTableMapping(JSON.toJSONString(lstGeoserverMapping));


        // The id returned by save is what links the catalog to the service. The caller still has
        // to persist the catalog row.
        yzfxDetail = yzfxService.save(yzfxDetail);
        codequeryCatalog.setVersionTableMapping(JSON.toJSONString(codequeryCatalog.getVersionTableMappings()));
        codequeryCatalog.setServiceId(yzfxDetail.getId());
        codequeryCatalog.setServiceName(yzfxDetail.getName());
    }


    /**
     * Appends _1, _2 and so on until the analysis service reports the name as free. If name N is
     * taken but N_1 is free, N_1 is returned.
     */
    private String realYZFXServiceName(String yzfxServiceName) {
        String realServiceName = yzfxServiceName;
        if (yzfxService.checkIsExist(yzfxServiceName)) {
            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                realServiceName = yzfxServiceName + "_" + i;
                if (!yzfxService.checkIsExist(realServiceName)) {
                    return realServiceName;
                }
            }
        }
        return realServiceName;
    }

    /**
     * Turns dataset fields into analysis fields in input order. Orders are numbered from 1, and
     * each return name is the field name in upper case.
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
     * Maps a FieldType value to the analysis service's type name. Text and String both map to
     * "string", Int maps to "int4", and any type not listed maps to "unknown".
     */
    private String covertType(int value) {
        FieldType fieldType = FieldType.getByValue(value);
        switch (fieldType) {
            case Blob:
                return "blob";
            case Boolean:
                return "boolean";
            case Byte:
                return "byte";
            case DateTime:
                return "datetime";
            case Double:
                return "double";
            case Float:
                return "float";
            case Int:
                return "int4";
            case Text:
            case String:
                return "string";
            case Long:
                return "long";
            case Short:
                return "short";
            case OID:
                return "oid";
            case Shape:
                return "geometry";
            case Decimal:
                return "decimal";
            default:
                return "unknown";
        }
    }
}
