/*
 * Keeps a per-scheme tree of analysis catalog nodes and links each analysis item to data in a
 * resource catalog and, in one mode, to a service registered with an analysis engine. Writes and
 * deletes go through the mapper-backed base service, while analysis item links are built by
 * addOrUpdateYZFXService and removed by deleteRelates. Two switches pick the mode. An item whose
 * serviceType is "geoserver" keeps its own URL. Otherwise customAnalysis either marks it as a
 * custom datasource or, with an empty URL, has an engine service registered for it. Sibling order
 * is a 1-based "order" column that the move methods rewrite through sort.
 */
package com.garralin.ns.onemap.ztfx.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.common.dto.FieldDTO;
import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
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
import com.garralin.ns.onemap.ztfx.dto.VersionTableMapping;
import com.garralin.ns.onemap.ztfx.dto.ZTFXGraphAndFields;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXCatalog;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXField;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXGraph;
import com.garralin.ns.onemap.ztfx.mapper.TbZTFXCatalogMapper;
import com.garralin.ns.onemap.ztfx.service.TbZTFXCatalogService;
import com.garralin.ns.onemap.ztfx.service.TbZTFXFieldService;
import com.garralin.ns.onemap.ztfx.service.TbZTFXGraphService;

import java.util.ArrayList;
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

/**
 * Only type 2 nodes (analysis items) carry version mappings, graph and field configuration and an
 * engine service here; every node hangs under the pId "-1" or under another node of the same
 * scheme.
 */
@Service
public class TbZTFXCatalogServiceImpl extends ServiceImpl<TbZTFXCatalogMapper, TbZTFXCatalog> implements TbZTFXCatalogService {

    /**
     * Read only by queryRender; when true, the render returned for an item is passed through
     * appCatalogNodeURLEncodeWrapper before it goes back.
     */
    @Value("${proxy.onemap.enable:false}")
    public Boolean proxyEnable;

    @Autowired
    private IYZFXService yzfxService;

    @Autowired
    private IDatabaseService databaseService;

    @Autowired
    private DataSourceService dataSourceService;

    /**
     * Used directly for selectMaxOrder, which gives the highest order among siblings of a scheme
     * and parent, or null when there are none.
     */
    @Autowired
    private TbZTFXCatalogMapper ztfxCatalogMapper;

    @Autowired
    private TbZTFXGraphService ztfxGraphService;

    @Autowired
    private TbZTFXFieldService ztfxFieldService;

    /**
     * Resolves the nodeId of a version mapping to a resource catalog node; callers here cast the
     * result to ResCatalogDataNodeDTO and its dataset to FeatureClassDTO.
     */
    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;

    @Autowired
    private AppCatalogNodeURLEncodeWrapper appCatalogNodeURLEncodeWrapper;

    /**
     * When true (the default), non-geoserver items are stored as "custom-datasource" items and no
     * engine service is created or deleted; when false, items with an empty URL get an engine
     * service through addOrUpdateYZFXService.
     */
    @Value("${geoserver.custom-analysis:true}")
    private Boolean customAnalysis;
    @Override
    public boolean saveOrUpdateInfo(TbZTFXCatalog ztfxCatalog) {
        // Name and scheme are required for both create and update; the checks run before any query
        // so nothing is written on bad input.
        if(StringUtils.isBlank(ztfxCatalog.getName())){
            throw new RuntimeException("名称不能为空");
        }
        if(StringUtils.isBlank(ztfxCatalog.getSchemeId())){
            throw new RuntimeException("方案ID不能为空");
        }

        // A blank parent becomes "-1", the root marker that constructTree and queryParentLoop test
        // for.
        if(StringUtils.isBlank(ztfxCatalog.getPId())){
            ztfxCatalog.setPId("-1");
        }

        // An analysis item without at least one version mapping would give addOrUpdateYZFXService
        // and metadata nothing to resolve, so it is rejected up front.
        if(ztfxCatalog.getType().equals(2)){
            if(ztfxCatalog.getVersionTableMappings() == null || ztfxCatalog.getVersionTableMappings().size() == 0){
                throw new RuntimeException("分析项节点的分析数据源不能为空");
            }
        }

        // Looks up the name across the whole scheme, whatever the parent. Folder nodes (type 1)
        // reject it only under the same parent, and analysis items (type 2) reject it anywhere in
        // the scheme.
        // Among other nodes with the name, one under the same parent is preferred.
        List<TbZTFXCatalog> sameNames = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                .eq(TbZTFXCatalog::getName,ztfxCatalog.getName())
                .eq(TbZTFXCatalog::getSchemeId,ztfxCatalog.getSchemeId()));
        // On create the id is null, so no row matches the id filter and every same-name node stays
        // a candidate. The comparator keys on "different parent" (false sorts first), so min
        // returns a same-parent node if there is one: with nodes under parents P and Q and the new
        // node under Q, the one under Q is returned.
        TbZTFXCatalog exist = sameNames.stream().filter(p -> !p.getId().equals(ztfxCatalog.getId()))
                .min((a, b) -> Boolean.compare(!a.getPId().equals(ztfxCatalog.getPId()), !b.getPId().equals(ztfxCatalog.getPId())))
                .orElse(null);

        //新增
        if(StringUtils.isEmpty(ztfxCatalog.getId())){
            // Because exist prefers a same-parent node, checking its parent is enough to know
            // whether any same-name sibling exists.
            if(ztfxCatalog.getType().equals(1)) {
                //只在同一个pid下面判断名字是否相同
                if (exist != null && exist.getPId().equals(ztfxCatalog.getPId())) {
                    throw new RuntimeException("该层级存在同名节点");
                }
            }
            else if(ztfxCatalog.getType().equals(2)) {
                // An analysis item clashes with any same-name node in the scheme, whatever its
                // parent or type.
                if (exist != null) {
                    throw new RuntimeException("存在同名分析项");
                }
            }

            //新的order为同级最大order加1
            Integer order = ztfxCatalogMapper.selectMaxOrder(ztfxCatalog.getSchemeId(), ztfxCatalog.getPId());
            // New nodes go to the end of their siblings: if the largest sibling order is 3 the
            // node gets 4, and a first child gets 1.
            order = (order == null) ? 1 : order + 1;
            ztfxCatalog.setOrder(order);


            // The three branches match the modes used again in update, metadata, deleteRelates and
            // copySaveCatalogTree, so a change here must be mirrored there.
            if(StringUtils.isNotEmpty(ztfxCatalog.getServiceType()) && ztfxCatalog.getServiceType().equalsIgnoreCase("geoserver")){
                //geoserver压占分析服务
                ztfxCatalog.setVersionTableMapping(JSON.toJSONString(ztfxCatalog.getVersionTableMappings()));
            }else{
                if(customAnalysis){
                    // Custom mode gives every item the same fixed service id and name instead of a
                    // per-item engine service.
                    ztfxCatalog.setServiceId("custom-datasource");
                    ztfxCatalog.setServiceName("压占分析自定义数据源");
                    //自定义压占分析服务
                    ztfxCatalog.setVersionTableMapping(JSON.toJSONString(ztfxCatalog.getVersionTableMappings()));
                }else{
                    //免费的压占分析服务
                    if(StringUtils.isEmpty(ztfxCatalog.getUrl())) {
                        // addOrUpdateYZFXService fills serviceId, serviceName and the stored
                        // mapping JSON; when a URL is given nothing is registered and the mapping
                        // string is left as sent.
                        addOrUpdateYZFXService(ztfxCatalog);
                    }
                }
            }

            // An engine service may already exist by now, so if the insert fails the same
            // engine-mode condition is rechecked and that service is deleted before the exception
            // is rethrown.
            try {
                //保存信息
                return save(ztfxCatalog);
            } catch (Exception ex) {
                //更新数据库失败，删除相关联的压占分析服务
                if (!(StringUtils.isNotEmpty(ztfxCatalog.getServiceType()) && ztfxCatalog.getServiceType().equalsIgnoreCase("geoserver"))){
                    if(!customAnalysis) {
                        if (StringUtils.isEmpty(ztfxCatalog.getUrl() )) {
                            yzfxService.delete(ztfxCatalog.getServiceId());
                        }
                    }
                }
                //向上抛出异常
                throw ex;
            }
        }
        //更新
        else {
            // The id filter on exist already excludes this node, so the extra id check only
            // repeats that guard; the same-parent and scheme-wide rules are those of create.
            if(ztfxCatalog.getType().equals(1)) {
                //只在同一个pid下面判断名字是否相同
                if (exist != null && exist.getPId().equals(ztfxCatalog.getPId()) &&
                        !exist.getId().equals(ztfxCatalog.getId())) {
                    throw new RuntimeException("该层级存在同名节点");
                }
            }
            else if(ztfxCatalog.getType().equals(2)) {
                if (exist != null && !exist.getId().equals(ztfxCatalog.getId())) {
                    throw new RuntimeException("存在同名分析项");
                }
            }

            // On update custom mode keeps whatever serviceId and serviceName the node already has,
            // and engine mode reuses the stored serviceId, so the existing engine service is
            // updated rather than a new one made.
            if(StringUtils.isNotEmpty(ztfxCatalog.getServiceType()) && ztfxCatalog.getServiceType().equalsIgnoreCase("geoserver")){
                //geoserver压占分析服务
                ztfxCatalog.setVersionTableMapping(JSON.toJSONString(ztfxCatalog.getVersionTableMappings()));
            }else {
                if(customAnalysis){
                    //保存
                    ztfxCatalog.setVersionTableMapping(JSON.toJSONString(ztfxCatalog.getVersionTableMappings()));
                }else {
                    if (StringUtils.isEmpty(ztfxCatalog.getUrl())) {
                        //添加免费的压占分析服务
                        addOrUpdateYZFXService(ztfxCatalog);
                    }
                }
            }

            //修改数据库
            return updateById(ztfxCatalog);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TbZTFXCatalog queryDetail(String id, boolean syncCatalogInfo) {
        // Returns null both for a missing id and for a node with no stored mapping string, so
        // callers cannot tell these apart.
        TbZTFXCatalog tbZTFXCatalog = getById(id);
        if(tbZTFXCatalog!=null && !StringUtils.isEmpty(tbZTFXCatalog.getVersionTableMapping())){
            List<VersionTableMapping> versionTableMappings = VersionTableMapping.listFromJSON(tbZTFXCatalog.getVersionTableMapping());
            tbZTFXCatalog.setVersionTableMappings(versionTableMappings);
            // Syncing applies only to engine-mode items without a URL and only when the caller
            // asks for it.
            if(StringUtils.isEmpty(tbZTFXCatalog.getUrl()) ){
                if(!customAnalysis) {
                    if (syncCatalogInfo) {
                        //同步目录
                        for (VersionTableMapping versionTableMapping : tbZTFXCatalog.getVersionTableMappings()) {
                            // Each mapping's node name is refreshed from the resource catalog; a
                            // deleted node throws, and @Transactional rolls back any update made
                            // so far.
                            ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(versionTableMapping.getNodeId());

                            if (resCatalogNodeDTO == null) {
                                throw new RuntimeException("节点已被删除");
                            }
                            versionTableMapping.setNodeName(resCatalogNodeDTO.getNodeName());
                        }

                        // The engine service is rebuilt from the refreshed mappings (reusing the
                        // stored serviceId) and the node row is saved with the new names and
                        // mapping JSON.
                        addOrUpdateYZFXService(tbZTFXCatalog);
                        updateById(tbZTFXCatalog);
                    }
                }
            }
            return tbZTFXCatalog;
        }else{
            return null;
        }
    }

    @Override
    public List<TbZTFXCatalog> queryTree(String schemeId, String name, Integer status) {
        // Four query variants cover the optional name filter (a LIKE match) and the optional
        // status filter; each result is sorted by order.
        List<TbZTFXCatalog> list = null;
        if(StringUtils.isBlank(name)){
            if(status != null){
                list = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                        .eq(TbZTFXCatalog::getSchemeId,schemeId)
                        .eq(TbZTFXCatalog::getStatus,status)
                        .orderByAsc(TbZTFXCatalog::getOrder));
            }else {
                list = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                        .eq(TbZTFXCatalog::getSchemeId,schemeId)
                        .orderByAsc(TbZTFXCatalog::getOrder));
            }
        }else{
            if(status != null){
                list = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                        .eq(TbZTFXCatalog::getSchemeId,schemeId)
                        .eq(TbZTFXCatalog::getStatus,status)
                        .like(TbZTFXCatalog::getName,name)
                        .orderByAsc(TbZTFXCatalog::getOrder));
            }else{
                list = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                        .eq(TbZTFXCatalog::getSchemeId,schemeId)
                        .like(TbZTFXCatalog::getName,name)
                        .orderByAsc(TbZTFXCatalog::getOrder));
            }

            //加入所有相关的父节点
            List<TbZTFXCatalog> parents = new ArrayList<>();
            // A name search returns only matching nodes, so their ancestors are fetched too, or
            // constructTree could not link the matches back to a root.
            for (TbZTFXCatalog catalog : list){
                queryParentLoop(parents, catalog.getPId(),status);
            }
            for(TbZTFXCatalog parent : parents){
                // The same ancestor can appear several times in parents when matches share it;
                // testing against the growing list adds it once. Ancestors are appended after the
                // ordered matches, so among siblings they come after matched nodes.
                if(list.stream().anyMatch(p -> p.getId().equals(parent.getId()))){
                    continue;
                }
                list.add(parent);
            }
        }

        //加入是否已经配置了显示信息
        queryDisplayConfigStatus(list);

        // Only nodes whose pId is "-1" are returned at the top; any node whose parent is not in
        // the list is left out of the tree.
        return constructTree(list,status);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteById(String id) {
        // A missing id is an error here, unlike deleteMulti, which skips it.
        TbZTFXCatalog catalog = getById(id);
        if(catalog==null){
            throw new RuntimeException("节点不存在");
        }
        return deleteCatalogLoop(catalog);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteMulti(String ids) {
        if(StringUtils.isEmpty(ids)){
            return false;
        }

        // Ids are comma-separated; unknown ids are skipped and the result is true even when none
        // were found. The whole batch rolls back together on failure.
        String [] idsArray = ids.split(",");
        for (String id : idsArray){
            TbZTFXCatalog catalog = getById(id);
            if(catalog!=null){
                deleteCatalogLoop(catalog);
            }
        }

        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteBySchemeId(String schemeId) {
        // Every node of the scheme is removed, so no recursion is needed: relations are cleared
        // node by node and then one delete removes all rows.
        List<TbZTFXCatalog> list = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                .eq(TbZTFXCatalog::getSchemeId,schemeId));
        if(list!=null && list.size()>0){
            for(TbZTFXCatalog catalog : list){
                deleteRelates(catalog);
            }
        }
        return remove(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                .eq(TbZTFXCatalog::getSchemeId,schemeId));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean displayConfig(ZTFXGraphAndFields graphAndFields) {
        if(graphAndFields ==null){
            return false;
        }
        String catalogId = graphAndFields.getCatalogId();
        if(StringUtils.isBlank(catalogId)){
            throw new RuntimeException("分析项ID不能为空");
        }

        // A graph is replaced only when one is sent; without it the existing graph row is kept.
        if(graphAndFields.getGraph() !=null){
            graphAndFields.getGraph().setCatalogId(catalogId);

            //更新图表配置
            ztfxGraphService.deleteByCatalogId(catalogId);
            ztfxGraphService.saveOrUpdateInfo(graphAndFields.getGraph());
        }

        //更新字段配置
        ztfxFieldService.deleteByCatalogId(catalogId);
        // The field rows are deleted above whatever the request holds, so only what
        // batchSaveOrUpdate writes from the request remains.
        ztfxFieldService.batchSaveOrUpdate(catalogId, graphAndFields.getFields());

        return true;
    }

    @Override
    public ZTFXGraphAndFields queryDisplayConfig(String id) {
        ZTFXGraphAndFields graphAndFields = new ZTFXGraphAndFields();
        graphAndFields.setCatalogId(id);
        TbZTFXGraph graph = ztfxGraphService.queryByCatalogId(id);
        graphAndFields.setGraph(graph);

        List<TbZTFXField> fields = ztfxFieldService.queryByCatalogId(id);
        // Sorted with TbZTFXField's own natural ordering before returning.
        Collections.sort(fields);
        graphAndFields.setFields(fields);

        return graphAndFields;
    }

    @Override
    public boolean moveToFirst(String id) {
        // Order 1 is the first position, and sort shifts the siblings in between down by one.
        return sort(id, 1);
    }

    @Override
    public boolean moveToLast(String id) {
        TbZTFXCatalog curCatalog = getById(id);
        if(curCatalog==null){
            return false;
        }

        // The sibling query includes the node itself, so get(0) always has a row; its order is the
        // current maximum.
        TbZTFXCatalog maxCatalog = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                .eq(TbZTFXCatalog::getSchemeId,curCatalog.getSchemeId())
                .eq(TbZTFXCatalog::getPId,curCatalog.getPId())
                .orderByDesc(TbZTFXCatalog::getOrder)).get(0);
        return sort(id, maxCatalog.getOrder());
    }

    @Override
    public boolean moveToPre(String id) {
        TbZTFXCatalog curCatalog = getById(id);
        if(curCatalog==null){
            return false;
        }

        // A node already at order 1 is left as is and reported as success.
        if(curCatalog.getOrder().equals(1)){
            return true;
        }

        return sort(id, curCatalog.getOrder()-1);
    }

    @Override
    public boolean moveToNext(String id) {
        TbZTFXCatalog curCatalog = getById(id);
        if(curCatalog==null){
            return false;
        }

        // A node already holding the largest sibling order is left as is and reported as success.
        int maxOrder = ztfxCatalogMapper.selectMaxOrder(curCatalog.getSchemeId(), curCatalog.getPId());
        if(curCatalog.getOrder().equals(maxOrder)){
            return true;
        }

        return sort(id, curCatalog.getOrder()+1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(String id, int order) {
        // A missing node or an unchanged position counts as success with nothing written.
        TbZTFXCatalog curCatalog = getById(id);
        if(curCatalog==null){
            return true;
        }

        if(curCatalog.getOrder().equals(order)){
            return true;
        }

        List<TbZTFXCatalog> needUpdateList = null;

        //没考虑中间跳跃的情况
        if(curCatalog.getOrder() > order){
            needUpdateList = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                    .eq(TbZTFXCatalog::getSchemeId,curCatalog.getSchemeId())
                    .eq(TbZTFXCatalog::getPId,curCatalog.getPId())
                    .ge(TbZTFXCatalog::getOrder,order)
                    .lt(TbZTFXCatalog::getOrder,curCatalog.getOrder())
                    .orderByAsc(TbZTFXCatalog::getOrder));
            for(int i =0;i<needUpdateList.size();i++){
                needUpdateList.get(i).setOrder(order+i+1);
            }
        }else{
            // Moving down: the siblings after the node up to the target shift up one. With orders
            // 1..5 and node 2 moved to 4, rows 3 and 4 become 2 and 3.
            needUpdateList = list(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                    .eq(TbZTFXCatalog::getSchemeId,curCatalog.getSchemeId())
                    .eq(TbZTFXCatalog::getPId,curCatalog.getPId())
                    .gt(TbZTFXCatalog::getOrder,curCatalog.getOrder())
                    .le(TbZTFXCatalog::getOrder,order)
                    .orderByAsc(TbZTFXCatalog::getOrder));
            for(int i =0;i<needUpdateList.size();i++){
                needUpdateList.get(i).setOrder(curCatalog.getOrder()+i);
            }
        }
        curCatalog.setOrder(order);
        // The moved node and every shifted sibling are written in one batch, inside the
        // transaction.
        needUpdateList.add(curCatalog);

        return updateBatchById(needUpdateList);
    }

    /**
     * 获取分析服务元数据信息
     *
     * @param id
     * @return
     */
    @Override
    public ServiceMetadataDAO metadata(String id) {
        //查询分析项节点信息
        TbZTFXCatalog catalog = getById(id);
        // Only analysis items have service metadata; missing or non-item nodes throw.
        if(catalog == null){
            throw new RuntimeException("节点不存在");
        }
        if(!catalog.getType().equals(2)){
            throw new RuntimeException("非分析项节点不存在服务元数据信息");
        }
        //1.geoserver分析服务
        if(StringUtils.isNotEmpty(catalog.getUrl()) && "geoserver".equalsIgnoreCase(catalog.getServiceType())){
            // This branch needs both a URL and the "geoserver" service type; a geoserver item
            // without a URL falls through to the next branches. Optional credentials come from the
            // otherParams JSON.
            String applicationGuid = null;
            String accessKey = null;
            if(StringUtils.isNotEmpty(catalog.getOtherParams())){
                JSONObject otherParams = JSONObject.parseObject(catalog.getOtherParams());
                applicationGuid = otherParams.getString("ApplicationGUID");
                accessKey = otherParams.getString("accessKey");
            }
            return yzfxService.metadata(catalog.getUrl(), applicationGuid, accessKey);
        }
        //2.自定义分析服务
        else if(customAnalysis){
            // Custom mode describes only the first version mapping, whereas addOrUpdateYZFXService
            // builds the engine service from the last one.
            catalog.setVersionTableMappings(VersionTableMapping.listFromJSON(catalog.getVersionTableMapping()));
            if(catalog.getVersionTableMappings() == null || catalog.getVersionTableMappings().size()==0){
                throw new RuntimeException("未关联分析数据");
            }
            VersionTableMapping curVersion = catalog.getVersionTableMappings().get(0);
            ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curVersion.getNodeId());
            ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO)resCatalogNodeDTO;
            if(resCatalogDataNodeDTO==null){
                throw new RuntimeException("数据节点不存在");
            }
            FeatureClassDTO featureDatasetDTO = (FeatureClassDTO)resCatalogDataNodeDTO.getDataset();
            // The data URL joins the datasource key and the dataset's full name with dots turned
            // into slashes: key "ds1" and name "a.b" give "geoserver:ds1/a/b".
            String dataUrl = "geoserver:" + featureDatasetDTO.getDsKey() + "/"+featureDatasetDTO.getFullName().replace(".","/");

            // A one-dataset request with no field list, filter or algorithm is sent, named by the
            // data node id, and the engine's field metadata is returned.
            Map<String,Object> customAnalysisItem = new HashMap<>();
            JSONArray analysisDatas = new JSONArray();
            JSONObject analysisData = new JSONObject();
            analysisData.put("dataType","default");
            analysisData.put("fields",null);
            analysisData.put("whereClause",null);
            analysisData.put("dataUrl",dataUrl);
            analysisDatas.add(analysisData);
            customAnalysisItem.put("analysisDatas",analysisDatas);
            customAnalysisItem.put("analysisAlgorithm",null);
            customAnalysisItem.put("analysisItemName",resCatalogDataNodeDTO.getNodeId());
            return yzfxService.getAlgorithmFieldsMeta(customAnalysisItem);
        }
        //3.免费压占分析服务
        else if (StringUtils.isBlank(catalog.getServiceId())) {
            throw new RuntimeException("分析项节点对应的压占分析服务ID为空");
        } else {
            // Engine mode looks the registered service up by the stored id and asks for metadata
            // by that service's name.
            TbAnalysisYZFXDetail yzfxDetail = yzfxService.findById(catalog.getServiceId());
            if (yzfxDetail == null) {
                throw new RuntimeException("分析项节点对应的压占分析服务不存在");
            }
            return yzfxService.metadata(yzfxDetail.getName());
        }
    }

    @Override
    public Object findCustoms() {
        // Passed straight through to the analysis service.
        return yzfxService.findCustoms();
    }

    @Override
    public DatasetRenderDTO queryRender(String id, String year) {
        // Any missing link (node, mappings, year, data node) yields null rather than an error.
        TbZTFXCatalog curCatalog = getById(id);
        if(curCatalog==null){
            return null;
        }

        curCatalog.setVersionTableMappings(VersionTableMapping.listFromJSON(curCatalog.getVersionTableMapping()));
        if(curCatalog.getVersionTableMappings() == null || curCatalog.getVersionTableMappings().size()==0){
            return null;
        }

        // The year picks one version mapping; how a year is matched is left to findByYear.
        VersionTableMapping curVersion = VersionTableMapping.findByYear(curCatalog.getVersionTableMappings(), year);
        if(curVersion == null){
            return null;
        }

        ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curVersion.getNodeId());
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO)resCatalogNodeDTO;
        // A catalog node that no longer exists is logged to stdout and gives null.
        if(resCatalogNodeDTO==null){
            System.out.println("资源目录的数据集不存在：" + curVersion.getNodeId() );
            return null;
        }
        DatasetRenderDTO render = resCatalogDataNodeDTO.getRender();

        // A failure while rewriting URLs is only printed; the unmodified render is still returned.
        if(proxyEnable) {
            try {
                appCatalogNodeURLEncodeWrapper.urlManage(render);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return render;
    }

    @Override
    public boolean copySaveCatalogTree(List<TbZTFXCatalog> trees,String newPid,String newSchemeId) {
        // Copies each node into the new scheme under newPid. The passed objects are changed in
        // place: id cleared, scheme and parent replaced, and the id assigned by save is read back
        // for the children.
        trees.forEach(item -> {
            String oldId = item.getId();
            List<TbZTFXCatalog> chrenList = item.getChildren();
            item.setId(null);
            item.setSchemeId(newSchemeId);
            item.setPId(newPid);
            // In the engine mode the copy registers its own analysis service.
            if(item.getType()==2 && !"geoserver".equalsIgnoreCase(item.getServiceType()) && !customAnalysis
                    && StringUtils.isEmpty(item.getUrl())){
                // Clearing the copied serviceId makes addOrUpdateYZFXService create a new engine
                // service, so the copy does not share or later delete the source item's service.
                item.setServiceId(null);
                if(StringUtils.isNotEmpty(item.getVersionTableMapping())){
                    item.setVersionTableMappings(VersionTableMapping.listFromJSON(item.getVersionTableMapping()));
                }
                addOrUpdateYZFXService(item);
            }
            this.save(item);
            // The graph and fields are read by the source node id saved before the id was cleared,
            // then saved as new rows under the copy.
            if(item.getType()==2){
                //图形
                TbZTFXGraph graph = ztfxGraphService.queryByCatalogId(oldId);
                if(graph != null){
                    graph.setCatalogId(item.getId());
                    graph.setId(null);
                    ztfxGraphService.saveOrUpdateInfo(graph);
                }
                //字段
                List<TbZTFXField> fields = ztfxFieldService.queryByCatalogId(oldId);
                fields.forEach(field -> {field.setCatalogId(item.getId());field.setId(null);});
                ztfxFieldService.saveOrUpdateBatch(fields);
            }
            if (chrenList!=null && chrenList.size()>0 ){
                 // Children are copied under the new node's id, repeating the same steps at every
                 // depth.
                 this.copySaveCatalogTree(chrenList,item.getId(),newSchemeId);
            }
        });
        return true;
    }

    private void queryDisplayConfigStatus(List<TbZTFXCatalog> list) {

        // Only analysis items are checked; a node gets displayConfigStatus 1 when a graph row
        // exists for it and is left untouched otherwise.
        if(list == null || list.size()==0){
            return;
        }

        // One query loads the graphs for all items at once instead of one query per node.
        List<String> catlogIds = list.stream().filter(p->p.getType().equals(2)).map(p -> p.getId()).collect(Collectors.toList());
        List<TbZTFXGraph> lstGraphs = ztfxGraphService.queryByCatalogIds(catlogIds);

        for (TbZTFXCatalog catalog : list){
            Optional<TbZTFXGraph> optionalGraph = lstGraphs.stream().filter(p -> p.getCatalogId().equals(catalog.getId())).findFirst();
            if (optionalGraph != null && optionalGraph.isPresent()) {
                catalog.setDisplayConfigStatus(1);
            }
        }
    }

    /**
     * Builds the tree in memory from the flat list in one pass, also parsing each node's stored
     * mapping JSON.
     */
    private List<TbZTFXCatalog> constructTree(List<TbZTFXCatalog> list, Integer status) {
        List<TbZTFXCatalog> roots = new ArrayList<>();
        for (TbZTFXCatalog catalog : list){
            if(!StringUtils.isEmpty(catalog.getVersionTableMapping())){
                catalog.setVersionTableMappings(VersionTableMapping.listFromJSON(catalog.getVersionTableMapping()));
            }

            List<TbZTFXCatalog> children = null;
            // With a status filter a child must carry that exact status; a null status on the
            // child excludes it.
            if(status != null){
                children = list.stream().filter(p -> p.getPId().equals(catalog.getId())
                        && p.getStatus() != null && p.getStatus().equals(status)).collect(Collectors.toList());
            }else {
                children = list.stream().filter(p -> p.getPId().equals(catalog.getId())).collect(Collectors.toList());
            }
            catalog.setChildren(children);

            // Only "-1" children become roots; the rest are reached through their parents'
            // children lists.
            if("-1".equals(catalog.getPId())){
                roots.add(catalog);
            }
        }

        return roots;
    }

    /**
     * Walks up from pId to the root, appending each ancestor; the walk stops at "-1", at a missing
     * parent, or at a parent whose status differs from the filter.
     */
    private void queryParentLoop(List<TbZTFXCatalog> parents, String pId,Integer status) {
        if("-1".equals(pId)){
            return;
        }

        TbZTFXCatalog parent = null;
        if(status != null){
            parent = getOne(Wrappers.lambdaQuery(TbZTFXCatalog.class)
                    .eq(TbZTFXCatalog::getId,pId)
                    .eq(TbZTFXCatalog::getStatus,status));
        }else {
            parent = getById(pId);
        }

        if(parent == null){
            return;
        }

        parents.add(parent);

        queryParentLoop(parents, parent.getPId(),status);
    }

    /**
     * Removes children before their parent, depth first, clearing each node's relations before
     * deleting its row.
     */
    private boolean deleteCatalogLoop(TbZTFXCatalog catalog) {
        //删除所有子节点
        List<TbZTFXCatalog> children = list(Wrappers.lambdaQuery(TbZTFXCatalog.class).eq(TbZTFXCatalog::getPId,catalog.getId()));
        if(children!=null && children.size()>0){
            for(TbZTFXCatalog child : children){
                deleteCatalogLoop(child);
            }
        }

        //删除本身及其关联
        deleteRelates(catalog);

        return removeById(catalog.getId());
    }

    /**
     * For analysis items, drops graph and field rows and, in engine mode without a URL, the engine
     * service; failures of that last step are only printed. Other node types have nothing to
     * clear.
     */
    private boolean deleteRelates(TbZTFXCatalog catalog) {
        if(catalog.getType().equals(2)){
            ztfxGraphService.deleteByCatalogId(catalog.getId());
            ztfxFieldService.deleteByCatalogId(catalog.getId());

            if(!StringUtils.isBlank(catalog.getServiceId())){
                try {
                    //删除对应的压占分析引擎
                    if(StringUtils.isEmpty(catalog.getUrl())){
                        if(!customAnalysis) {
                            yzfxService.delete(catalog.getServiceId());
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    //不需要向上抛出，压占分析引擎删除不存在不影响整个流程
                }
            }
        }

        return true;
    }

    /**
     * Registers or updates the engine service for an item and writes back serviceId, serviceName
     * and the serialized mappings; without mappings it clears the stored mapping string and
     * registers nothing.
     */
    private void addOrUpdateYZFXService(TbZTFXCatalog tbZTFXCatalog) {
        if(tbZTFXCatalog.getVersionTableMappings() == null || tbZTFXCatalog.getVersionTableMappings().size() == 0 ){
            tbZTFXCatalog.setVersionTableMapping(null);
            return;
        }

        int versionSize = tbZTFXCatalog.getVersionTableMappings().size();
        // The last mapping is taken as the newest version; its table supplies the layer, keys and
        // the starting field list.
        VersionTableMapping curTableMapping = tbZTFXCatalog.getVersionTableMappings().get(versionSize-1);
        ResCatalogNodeDTO resCatalogNodeDTO = resCatalogService.getNodeDetail(curTableMapping.getNodeId());
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO)resCatalogNodeDTO;
        // If the newest data node cannot be resolved, the method returns without changing the
        // service or the node.
        if(resCatalogDataNodeDTO==null){
            return;
        }

        FeatureClassDTO featureDatasetDTO = (FeatureClassDTO)resCatalogDataNodeDTO.getDataset();
        // The table's datasource must be registered with the engine before a service can use it.
        if(!databaseService.addDatabase(featureDatasetDTO.getDsKey())){
            throw new RuntimeException("分析服务引擎：新增数据源失败");
        }

        TbAnalysisYZFXDetail yzfxDetail = null;
        // A stored serviceId is reused when the engine still knows it; otherwise a new detail is
        // made with a unique generated name.
        if(!StringUtils.isEmpty(tbZTFXCatalog.getServiceId())){
            yzfxDetail = yzfxService.findById(tbZTFXCatalog.getServiceId());
        }

        if(yzfxDetail == null){
            yzfxDetail = new TbAnalysisYZFXDetail();
            // The generated name combines the item name and table name; realYZFXServiceName
            // appends a number if it is taken.
            String serviceName = "ONEMAP_ztfx_" + tbZTFXCatalog.getName() + "_" + featureDatasetDTO.getName();
            String serviceAlias = "一张图-专题分析-"+tbZTFXCatalog.getName()+"-" + featureDatasetDTO.getAliasName();
            serviceName = realYZFXServiceName(serviceName);
            yzfxDetail.setName(serviceName);
            yzfxDetail.setAlias(serviceAlias);
        }

        yzfxDetail.setGroup("一张图4.0-专题分析");
        yzfxDetail.setStatus(1);
        yzfxDetail.setInputParams(new ArrayList<>());
        String customServiceClass = tbZTFXCatalog.getCustomServiceClass();
        // These two class values are stored as an empty string, and any other value is passed on
        // unchanged.
        if("yzfx-common".equals(customServiceClass) ||
                "com.cn.geoserver4.baseservice.yzfx.service.yzfx.YZFXCustomDatasourceService".equals(customServiceClass)){
            customServiceClass = "";
        }
        yzfxDetail.setCustomServiceClass(customServiceClass);
        yzfxDetail.setLayer(featureDatasetDTO.getName());
        yzfxDetail.setLayerAlias(featureDatasetDTO.getAliasName());
        yzfxDetail.setDatasourceKey(featureDatasetDTO.getDsKey());
        yzfxDetail.setPrimaryField(featureDatasetDTO.getOidField());
        yzfxDetail.setShapeField(featureDatasetDTO.getShapeField());

        //字段部分 --------------start--------------
        //1.以最新版本数据表的字段为基础
        List<TbAnalysisYZFXField> commonFields = getYZFXField(featureDatasetDTO.getFields());
        //2.将同一服务所有使用的表的同名字段取交集
        List<TbAnalysisYZFXField> lstRemoveFields = new ArrayList<>();
        // Collects one datasource/version/table entry per mapping for the service's own version
        // mapping JSON.
        List<JSONObject> lstGeoserverMapping = new ArrayList<>();
        JSONObject tempGeoserverMapping = null;
        // Every mapping except the newest is validated, registered and used to narrow the field
        // list.
        for(int i = 0; i < versionSize-1; i++){
            VersionTableMapping versionTableMapping = tbZTFXCatalog.getVersionTableMappings().get(i);
            // Older versions must have a year, a dataset id and a dataset type of 2, or the whole
            // call fails.
            if(StringUtils.isEmpty(versionTableMapping.getYear())){
                throw new RuntimeException("数据版本不能为空");
            }
            if(StringUtils.isEmpty(versionTableMapping.getDatasetId())){
                throw new RuntimeException("数据集ID不能为空");
            }
            if(!Objects.equals(versionTableMapping.getDatasetType(),Integer.valueOf(2))){
                throw new RuntimeException("请选择要素类节点");
            }
            // The datasource parsed from the dataset id is registered, and later the one of the
            // resolved node, so either source is known to the engine.
            DatasetNameInfo datasetNameInfo = DatasetUtil.getDatasetNameInfo(versionTableMapping.getDatasetId());
            if(!databaseService.addDatabase(datasetNameInfo.getDsKey())){
                throw new RuntimeException("分析服务引擎：新增数据源失败");
            }

            ResCatalogNodeDTO tempCatalogNodeDTO = resCatalogService.getNodeDetail(versionTableMapping.getNodeId());
            ResCatalogDataNodeDTO tempCatalogDataNodeDTO = (ResCatalogDataNodeDTO)tempCatalogNodeDTO;
            if(tempCatalogDataNodeDTO==null){
                // An older node that cannot be resolved ends the method early, after earlier
                // datasources were registered but before anything is saved.
                return;
            }
            FeatureClassDTO tempFeatureDatasetDTO = (FeatureClassDTO)tempCatalogDataNodeDTO.getDataset();
            // 保证表所属的数据源已经添加，如果被删除，应当将数据源注册
            if(!databaseService.addDatabase(tempFeatureDatasetDTO.getDsKey())){
                throw new RuntimeException("分析服务引擎：新增数据源失败");
            }
            //增加geoserver版本映射
            tempGeoserverMapping = new JSONObject();
            tempGeoserverMapping.put("datasourceKey",tempFeatureDatasetDTO.getDsKey());
            tempGeoserverMapping.put("version",versionTableMapping.getYear());
            tempGeoserverMapping.put("tableName",tempFeatureDatasetDTO.getName());
            lstGeoserverMapping.add(tempGeoserverMapping);
            //数据集点对点比较
            for (TbAnalysisYZFXField yzfxField : commonFields){
                // Fields are matched by name without case. If the newest table has A, B, C and an
                // older one has a, C, the service keeps A and C.
                Optional<FieldDTO> optionalFieldDTO = tempFeatureDatasetDTO.getFields().stream().filter(p -> p.getName().equalsIgnoreCase(yzfxField.getName())).findFirst();
                if (optionalFieldDTO != null && optionalFieldDTO.isPresent()) {
                    continue;
                }
                lstRemoveFields.add(yzfxField);
            }
            // Removals are collected first and applied after the scan, since removing inside the
            // for-each over commonFields would break the iteration.
            commonFields.removeAll(lstRemoveFields);
            lstRemoveFields.clear();
        }
        //最后一个最新数据版本单独添加
        tempGeoserverMapping = new JSONObject();
        // The newest version is added last, so the JSON lists versions in the same order as the
        // catalog's mappings.
        tempGeoserverMapping.put("datasourceKey",featureDatasetDTO.getDsKey());
        tempGeoserverMapping.put("version",curTableMapping.getYear());
        tempGeoserverMapping.put("tableName",featureDatasetDTO.getName());
        lstGeoserverMapping.add(tempGeoserverMapping);
        //字段部分 --------------end--------------
        yzfxDetail.setFields(commonFields);
        yzfxDetail.setVersionTableMapping(JSON.toJSONString(lstGeoserverMapping));

        // The returned detail supplies the id and name written back to the node, which matters
        // when the service was just created.
        yzfxDetail = yzfxService.save(yzfxDetail);

        tbZTFXCatalog.setVersionTableMapping(JSON.toJSONString(tbZTFXCatalog.getVersionTableMappings()));
        tbZTFXCatalog.setServiceId(yzfxDetail.getId());
        tbZTFXCatalog.setServiceName(yzfxDetail.getName());
    }

    /**
     * Returns the name unchanged when free; otherwise tries a numbered suffix, checking the engine
     * each time.
     */
    private String realYZFXServiceName(String yzfxServiceName) {
        String realServiceName = yzfxServiceName;

        if(yzfxService.checkIsExist(yzfxServiceName)){
            //服务名称不能重复，加上后缀编号
            for(int i=1;i<Integer.MAX_VALUE;i++){
                // Suffixes count up from 1: if "X" and "X_1" both exist, "X_2" is returned.
                realServiceName = yzfxServiceName + "_"+i;
                if(!yzfxService.checkIsExist(realServiceName)){
                    return realServiceName;
                }
            }

            return realServiceName;
        }else{
            return realServiceName;
        }
    }

    /**
     * Converts dataset fields into engine fields in their given order, numbering them from 1 and
     * using the upper-cased name as the return name.
     */
    private List<TbAnalysisYZFXField> getYZFXField(List<FieldDTO> fields) {

        List<TbAnalysisYZFXField> fieldList = new ArrayList<>();
        TbAnalysisYZFXField tbAnalysisYZFXField = null;

        int order = 1;
        for(FieldDTO field : fields){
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
     * Maps the platform's field type code to the engine's type name.
     */
    private String covertType(int value) {
        FieldType fieldType = FieldType.getByValue(value);
        switch (fieldType){
            // Both short and long text types map to "string".
            case String:
            case Text:
                return "string";
            case OID:
                return "oid";
            case Blob:
                return "blob";
            case Byte:
                return "byte";
            case Long:
                return "long";
            case Float:
                return "float";
            case Shape:
                return "geometry";
            case Short:
                return "short";
            case Int:
                // Int maps to "int4", unlike the other types, which use their own lower-case
                // names.
                return "int4";
            case Double:
                return "double";
            case Boolean:
                return "boolean";
            case Decimal:
                return "decimal";
            case DateTime:
                return "datetime";
            // Any type without a case here is sent as "unknown".
            default:
                return "unknown";
        }
    }
}
