/*
 * Builds a resource inventory for a map front end. It takes the catalog tree, prunes it to the
 * node IDs checked in the "resMetaInventory" front scheme, and produces metadata rows for each
 * checked node. getTree caches the pruned tree in Redis and can narrow it to one subtree. metaList
 * walks that tree through manageMeta, which sends each checked node either to nodeInfoManage, for
 * one row per child dataset, or to nodeMetaManage, for one summary row. Both fill blank size and
 * count fields from data-source statistics, which are cached per catalog node in Redis, and both
 * fan out over a node's children on the shared thread pool, waiting for all of them before
 * returning.
 */
package com.garralin.ns.onemap.zyqd.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson2.JSON;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.inventory.ResDataInventoryConfigDTO;
import com.garralin.adf.dms.catalog.entity.ResCatalogNode;
import com.garralin.adf.dms.catalog.service.ResCatalogNodeService;
import com.garralin.adf.dms.config.dto.frontscheme.FrontSchemeDTO;
import com.garralin.adf.dms.config.dto.meta.MetaDataDTO;
import com.garralin.adf.dms.config.dto.meta.MetaDataValueDTO;
import com.garralin.adf.dms.config.service.FrontSchemeService;
import com.garralin.adf.dms.config.service.MetaDataService;
import com.garralin.adf.dms.datasource.entity.DsStatistic;
import com.garralin.adf.dms.datasource.service.DataSourceStatisticService;
import com.garralin.ns.onemap.zyqd.service.ResDataInventoryOnemapService;
import com.garralin.ns.onemap.zyqd.vo.ResDataVO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class ResDataInventoryOnemapServiceImpl implements ResDataInventoryOnemapService {
    private static final Logger log = LoggerFactory.getLogger(ResDataInventoryOnemapServiceImpl.class);
    @Resource
    private ResCatalogNodeService resCatalogService;
    @Resource
    private FrontSchemeService frontSchemeService;
    @Resource
    private MetaDataService metaDataService;
    @Resource
    private DataSourceStatisticService dataSourceStatisticService;
    /**
     * Holds two caches: the pruned tree under "ResCatalogNodeTree" for 30 seconds, and per-node
     * DsStatistic objects under "ResCatalogNodeStatic:" plus the catalog node id for 3 minutes.
     */
    @Resource
    private RedisTemplate redisTemplate;
    /**
     * Runs the per-child tasks started by nodeInfoManage and nodeMetaManage; the calling thread
     * blocks on join until every task has finished.
     */
    @Autowired
    private ThreadPoolTaskExecutor poolTaskExecutor;

    @Override
    public ResCatalogNodeDTO getTree(String nodeId) {
        ResCatalogNodeDTO filterTree = null;
        BoundValueOperations boundValueOperations = redisTemplate.boundValueOps("ResCatalogNodeTree");
        Object cachedTree = boundValueOperations.get();
        if (cachedTree == null) {
            // With no scheme there is no list of checked IDs, so an empty node is returned and
            // nothing is cached.
            FrontSchemeDTO scheme = frontSchemeService.getDetailByKey("resMetaInventory");
            if (scheme == null) {
                return new ResCatalogNodeDTO();
            }
            ResDataInventoryConfigDTO config = JSON.parseObject(scheme.getContent(), ResDataInventoryConfigDTO.class);
            // The checked IDs go into a set so filterTree can test membership at each node in
            // constant time.
            Set<String> nodeIds = new HashSet<>(config.getCheckedNodeIds());
            ResCatalogNodeDTO catalogTree = resCatalogService.getCatalogTree(null,null,null,false,false);

            filterTree = filterTree(catalogTree, nodeIds, "");
            // The pruned tree expires after 30 seconds, so a change to the scheme or the catalog
            // shows up within that window.
            boundValueOperations.set(filterTree, 30L, TimeUnit.SECONDS);
        } else {
            filterTree = (ResCatalogNodeDTO) cachedTree;
        }
        // A null or empty nodeId returns the whole pruned tree; otherwise the result is the
        // matching subtree, or null when the id is not in the pruned tree.
        if (StringUtils.isNotEmpty(nodeId)) {
            filterTree = getByNodeId(filterTree, nodeId);
        }
        return filterTree;
    }

    @Override
    public List metaList(String nodeId, Boolean isDetail) {
        ResCatalogNodeDTO tree = getTree(nodeId);
        ArrayList<ResDataVO> list = new ArrayList<>();
        FrontSchemeDTO scheme = frontSchemeService.getDetailByKey("resMetaInventory");
        if (tree == null || scheme == null) return list;
        ResDataInventoryConfigDTO config = JSON.parseObject(scheme.getContent(), ResDataInventoryConfigDTO.class);
        manageMeta(tree, list, config, isDetail);
        return list;
    }

    /**
     * Recursive depth-first walk that adds rows to results in tree order. Only children are
     * tested, so if the given root is itself a "show" node it yields nothing. Recursion follows
     * every child that has children, but "show" copies are made without children, so in practice
     * the walk descends only through intermediate path nodes.
     */
    private void manageMeta(ResCatalogNodeDTO tree, List<ResDataVO> results, ResDataInventoryConfigDTO config, Boolean isDetail) {
        List<ResCatalogNodeDTO> children = tree.getChildren();
        if (CollectionUtil.isEmpty(children)) return;
        for (ResCatalogNodeDTO child : children) {
            // filterTree marks checked nodes with "show", and their parent's describe holds its
            // slash-joined path. That path is passed on as the tree name.
            if("show".equals(child.getDescribe())){
                // isDetail picks one row per child dataset of a node of type 0, or one aggregated
                // row per checked node.
                if(isDetail){
                    List<ResDataVO> dataVOs = nodeInfoManage(tree.getDescribe(),child, config);
                    if (dataVOs!=null)results.addAll(dataVOs);
                }else {
                    ResDataVO dataVO = nodeMetaManage(tree.getDescribe(),child, config);
                    if (dataVO!=null)results.add(dataVO);
                }
            }
            if (CollectionUtil.isNotEmpty(child.getChildren())) {
                manageMeta(child, results, config,isDetail);
            }
        }


    }

    /**
     * 递归遍历树状结构，找到指定nodeId的元素
     *
     * @param filterTree 树根节点
     * @param nodeId     要查找的nodeId
     * @return 找到的元素，如果没有找到则返回null
     */
    private ResCatalogNodeDTO getByNodeId(ResCatalogNodeDTO filterTree, String nodeId) {
        // Pre-order search in which the first matching node wins. The root must not be null.
        if (filterTree.getNodeId().equals(nodeId)) {
            return filterTree;
        }
        List<ResCatalogNodeDTO> children = filterTree.getChildren();
        if (children != null && !children.isEmpty()) {
            for (ResCatalogNodeDTO child : children) {
                ResCatalogNodeDTO nodeDTO = getByNodeId(child, nodeId);
                if (nodeDTO != null) {
                    return nodeDTO;
                }
            }
        }
        return null;
    }

    /**
     * For a type-0 node, each direct catalog child is processed concurrently, and the rows come
     * back in completion order, not catalog order. Any other node yields a single row built on the
     * calling thread, or null when it has no metadata.
     */
    private List<ResDataVO> nodeInfoManage(String treeName, ResCatalogNodeDTO node, ResDataInventoryConfigDTO config) {
        // 子任务并发写入，需线程安全
        List<ResDataVO> resDataVOS = Collections.synchronizedList(new ArrayList<>());
        if (node.getNodeType()==0){
            List<ResCatalogNode> nodes = resCatalogService.selectByFatherId(node.getNodeId());
            if(nodes==null || nodes.isEmpty())return resDataVOS;
            List<CompletableFuture<Void>> completableFutureList = new ArrayList<>();
            for (ResCatalogNode nodeDTO : nodes) {
                // Each task builds its own values list. Only the shared result list needs
                // synchronizing.
                completableFutureList.add(CompletableFuture.runAsync(() -> {
                    List<MetaDataValueDTO> values = new ArrayList<>();
                    MetaDataDTO nodedetail = metaDataService.getMetaDataDetail(0,nodeDTO.getId(),true);
                    if (nodedetail == null) return;// 未关联元数据则不显示
                    values.addAll(nodedetail.getValues());
                    MetaDataValueDTO dataSizeMeta = null;
                    MetaDataValueDTO dataCountMeta = null;
                    for (MetaDataValueDTO metaValue : values) {
                        // Name fields are overwritten with the catalog node's own name, whatever
                        // the metadata holds.
                        if("数据内容".equals(metaValue.getFieldName()) || "数据名称".equals(metaValue.getFieldName())){
                            metaValue.setValue(nodeDTO.getNodeName());
                        }

                        // If several fields match, the last one in the list is the one that gets
                        // filled.
                        if (isDataSizeField(metaValue.getFieldName())) {
                            dataSizeMeta = metaValue;
                        } else if (isDataCountField(metaValue.getFieldName())) {
                            dataCountMeta = metaValue;
                        }
                    }
                    //获取统计信息 不为空则采用注册统计信息
                    BoundValueOperations operations = redisTemplate.boundValueOps("ResCatalogNodeStatic:"+nodeDTO.getId());//缓存3分钟
                    Object o = operations.get();
                    DsStatistic dbStatistic = null;
                    if (o == null){
                        dbStatistic = dataSourceStatisticService.getDataStatistic(nodeDTO.getDatasetId());
                        // A child with no statistic is dropped entirely: its task returns before
                        // adding a row.
                        if (dbStatistic == null) return;
                        operations.set(dbStatistic, 3L, TimeUnit.MINUTES);
                    }else {
                        dbStatistic = (DsStatistic) o;
                    }

                    if (dbStatistic != null) {
                        // Only blank fields are filled, so values entered in the metadata take
                        // precedence over computed statistics.
                        if (dataSizeMeta != null && StringUtils.isBlank(dataSizeMeta.getValue())) {
                            String dataSize = calculation(dbStatistic.getDataSize(), config.getDataSizeUnit());
                            dataSizeMeta.setValue(dataSize);
                        }
                        if (dataCountMeta != null && StringUtils.isBlank(dataCountMeta.getValue())) {
                            dataCountMeta.setValue(String.valueOf(dbStatistic.getDataCount()));
                        }
                    }

                    resDataVOS.add(ResDataVO.builder().nodeId(nodeDTO.getId()).meta(values).build());
                },poolTaskExecutor));
            }
            // allOf completes only after every task ends. A failure in any child task makes join
            // throw, so the whole call fails rather than returning partial rows.
            CompletableFuture
                    .allOf(completableFutureList.toArray(new CompletableFuture[0]))
                    .exceptionally(e -> {
                        throw new RuntimeException(e.getMessage(), e);
                    }).join();

        }else {
            // Unlike the per-child path, this one skips the Redis cache and still emits a row when
            // no statistic exists, leaving the size and count fields as they were.
            List<MetaDataValueDTO> values = new ArrayList<>();
            MetaDataDTO detail = metaDataService.getMetaDataDetail(0,node.getNodeId(),true);
            if (detail == null) return null;// 未关联元数据则不显示
            values.addAll(detail.getValues());
            MetaDataValueDTO dataSizeMeta = null;
            MetaDataValueDTO dataCountMeta = null;
            for (MetaDataValueDTO value : values) {
                if("数据内容".equals(value.getFieldName()) || "数据名称".equals(value.getFieldName())){
                    value.setValue(node.getNodeName());
                }
                if (isDataSizeField(value.getFieldName())) {
                    dataSizeMeta = value;
                } else if (isDataCountField(value.getFieldName())) {
                    dataCountMeta = value;
                }
            }

            ResCatalogNode catalogNode = resCatalogService.selectByNodeId(node.getNodeId());
            DsStatistic dbStatistic = dataSourceStatisticService.getDataStatistic(catalogNode.getDatasetId());
            if (dbStatistic != null) {
                if (dataSizeMeta != null && StringUtils.isBlank(dataSizeMeta.getValue())) {
                    String dataSize = calculation(dbStatistic.getDataSize(), config.getDataSizeUnit());
                    dataSizeMeta.setValue(dataSize);
                }
                if (dataCountMeta != null && StringUtils.isBlank(dataCountMeta.getValue())) {
                    dataCountMeta.setValue(String.valueOf(dbStatistic.getDataCount()));
                }
            }

            resDataVOS.add(ResDataVO.builder().nodeId(node.getNodeId()).meta(values).build());
        }

        return resDataVOS;
    }

    /**
     * Builds one row per checked node and appends a synthetic "主要图层" (main layer) field. For a
     * type-0 node it sums child statistics. For other nodes it uses the node's own dataset. Name
     * fields are not overwritten here, unlike in nodeInfoManage.
     */
    private ResDataVO nodeMetaManage(String treeName, ResCatalogNodeDTO node, ResDataInventoryConfigDTO config) {
        List<MetaDataValueDTO> values = new ArrayList<>();
        MetaDataDTO detail = metaDataService.getMetaDataDetail(0,node.getNodeId(),true);
        if (detail == null) return null;// 未关联元数据则不显示
        values.addAll(detail.getValues());
        MetaDataValueDTO dataSizeMeta = null;
        MetaDataValueDTO dataCountMeta = null;
        for (MetaDataValueDTO value : values) {
            if (isDataSizeField(value.getFieldName())) {
                dataSizeMeta = value;
            } else if (isDataCountField(value.getFieldName())) {
                dataCountMeta = value;
            }
        }
        // The main-layer value becomes the node's own name, the comma-joined child names, or the
        // dataset name, depending on which branch runs.
        MetaDataValueDTO masterLayer = new MetaDataValueDTO();
        masterLayer.setFieldName("主要图层");

        if(node.getNodeType() == 0){//判断是否是文件夹
            AtomicLong dataSize = new AtomicLong(0L);
            AtomicLong dataCount = new AtomicLong(0L);
            //查询子节点
            List<ResCatalogNode> nodes = resCatalogService.selectByFatherId(node.getNodeId());
            // With no children, both sums stay at 0, so blank fields later become "0.0000" and
            // "0".
            if (nodes==null || nodes.isEmpty()){
                //子节点为空，使用自身名称
                masterLayer.setValue(node.getNodeName());
            }else {
                // 子节点大小累加
                Set<String> names = ConcurrentHashMap.newKeySet();
                // Child tasks add into atomic counters and a concurrent set, so they need no
                // locking. Joined names come out in set order, with duplicates merged.
                List<CompletableFuture<Void>> completableFutureList = new ArrayList<>();
                for (ResCatalogNode nodeDTO : nodes) {
                    completableFutureList.add(CompletableFuture.runAsync( ()->{
                        BoundValueOperations operations = redisTemplate.boundValueOps("ResCatalogNodeStatic:"+nodeDTO.getId());//缓存3分钟
                        Object o = operations.get();
                        DsStatistic dbStatistic = null;
                        // The name is recorded before the statistic check, so a child without
                        // statistics still appears in the main layer but adds nothing to the
                        // totals.
                        names.add(nodeDTO.getNodeName());
                        if (o == null){
                            dbStatistic = dataSourceStatisticService.getDataStatistic(nodeDTO.getDatasetId());
                            if (dbStatistic == null) return;
                            operations.set(dbStatistic, 3L, TimeUnit.MINUTES);
                        }else {
                            dbStatistic = (DsStatistic) o;
                        }
                        // Example: two children with 536870912 and 1073741824 bytes sum to
                        // 1610612736, which is written as "1.5000".
                        dataSize.addAndGet(dbStatistic.getDataSize());
                        dataCount.addAndGet(dbStatistic.getDataCount());
                    },poolTaskExecutor));

                }

                CompletableFuture
                        .allOf(completableFutureList.toArray(new CompletableFuture[0]))
                        .exceptionally(e -> {
                            throw new RuntimeException(e.getMessage(), e);
                        }).join();
                //设置主要图层属性为子节点名称
                masterLayer.setValue(names.isEmpty()?node.getNodeName():String.join(",",names));
            }
            // The sums are written even when no child had statistics, so zero totals appear as
            // "0.0000" and "0" rather than staying blank.
            if (dataSizeMeta != null && StringUtils.isBlank(dataSizeMeta.getValue())) {
                String dataSizeValue = calculation(dataSize.get(), config.getDataSizeUnit());
                dataSizeMeta.setValue(dataSizeValue);
            }
            if (dataCountMeta != null && StringUtils.isBlank(dataCountMeta.getValue())) {
                dataCountMeta.setValue(String.valueOf(dataCount.get()));
            }

        }else {

            // Looks up the stored catalog record to reach its dataset id and name. These are not
            // carried on the tree DTO.
            ResCatalogNode catalogNode = resCatalogService.selectByNodeId(node.getNodeId());
            //设置主要图层属性为数据集名称
            masterLayer.setValue(catalogNode.getDatasetName());
            DsStatistic dbStatistic = dataSourceStatisticService.getDataStatistic(catalogNode.getDatasetId());
            if (dbStatistic != null) {
                if (dataSizeMeta != null && StringUtils.isBlank(dataSizeMeta.getValue())) {
                    String dataSize = calculation(dbStatistic.getDataSize(), config.getDataSizeUnit());
                    dataSizeMeta.setValue(dataSize);
                }
                if (dataCountMeta != null && StringUtils.isBlank(dataCountMeta.getValue())) {
                    dataCountMeta.setValue(String.valueOf(dbStatistic.getDataCount()));
                }
            }

        }
        //添加 主要图层属性，为节点名称、子节点名称或数据集名称
        values.add(masterLayer);

        // The main-layer field is always the last entry in meta.
        return ResDataVO.builder().nodeId(node.getNodeId()).meta(values).build();
    }

    /**
     * Metadata field names treated as a storage size, filled with the GB figure from calculation.
     */
    private boolean isDataSizeField(String fieldName) {
        return "数据总量".equals(fieldName) || "数据体积".equals(fieldName) || "数据规模".equals(fieldName) || "数据大小".equals(fieldName)
                || "总数据量".equals(fieldName) || "存储量".equals(fieldName);
    }
    /**
     * Metadata field names treated as a record count, filled with the statistic's data count.
     */
    private boolean isDataCountField(String fieldName) {
        return "要素量".equals(fieldName) || "记录数".equals(fieldName) || "数据条数".equals(fieldName) || "样本量".equals(fieldName) ||
                "实例数".equals(fieldName) || "观测数".equals(fieldName) || "条目数".equals(fieldName);
    }

    /**
     * 单位转换方法,并保留四位小数
     */
    private String calculation(Long size, String unit) {
        // 转换为GB
        BigDecimal decimal = BigDecimal.valueOf(size / Math.pow(1024, 3));
        // Treats size as bytes and divides by 1024³ in double precision. CEILING rounds any
        // non-zero remainder up: 1 byte gives about 9.3E-10, which becomes "0.0001", and
        // 1610612736 gives "1.5000".
        return decimal.setScale(4, RoundingMode.CEILING).toString();
    }

    /**
     * The copy carries identity, parent, order and type but no children, and is marked "show".
     * filterTree replaces that mark on nodes that are kept only as ancestors.
     */
    private static ResCatalogNodeDTO copyNodeWithoutChildren(ResCatalogNodeDTO original, String type) {
        ResCatalogNodeDTO newNode = new ResCatalogNodeDTO();
        newNode.setNodeId(original.getNodeId());
        newNode.setNodeName(original.getNodeName());
        newNode.setDescribe("show");
        newNode.setFatherId(original.getFatherId());
        newNode.setOrder(original.getOrder());
        newNode.setNodeType(original.getNodeType());
        // 不复制子节点，备注设置为show标记
        return newNode;
    }

    /**
     * Returns a pruned copy, or null when neither the node nor any descendant is checked. A
     * checked node ends the descent, so checked IDs beneath it are not shown separately. The names
     * argument carries the slash-joined path of ancestors above this node.
     */
    private ResCatalogNodeDTO filterTree(ResCatalogNodeDTO node, Set<String> nodeIds, String names) {
        if (nodeIds.contains(node.getNodeId())) {
            // 如果当前节点的nodeId在nodeIds中，直接返回拷贝的节点
            return copyNodeWithoutChildren(node, "show");
        } else {
            if (CollectionUtil.isNotEmpty(node.getChildren())) {
                List<ResCatalogNodeDTO> filters = new ArrayList<>();
                for (ResCatalogNodeDTO child : node.getChildren()) {
                    // Below the node named "数据目录" the path restarts empty. For a root "数据目录" → "A"
                    // → "C" → checked "D", A's describe becomes "A" and C's becomes "A/C".
                    ResCatalogNodeDTO childNode = filterTree(child, nodeIds, node.getNodeName().equals("数据目录")?"":names + node.getNodeName() + "/");
                    if (childNode != null) {
                        filters.add(childNode);
                    }
                }
                // 如果过滤后的子节点列表不为空，说明有符合条件的子节点，返回拷贝的节点
                if (!filters.isEmpty()) {
                    // A kept ancestor's describe becomes its full path, and manageMeta later
                    // passes it as the tree name for its "show" children.
                    ResCatalogNodeDTO newNode = copyNodeWithoutChildren(node, "");
                    newNode.setDescribe(names+newNode.getNodeName());
                    newNode.setChildren(filters);
                    return newNode;
                }
            }
        }
        // 如果当前节点和其子节点都不符合条件，返回null
        return null;
    }

}
