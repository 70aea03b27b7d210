/*
 * Manages a tree of map catalog nodes together with each node's optional thumbnail, thematic
 * record and versioned layers, which live in separate repositories keyed by the node id or by the
 * layer's pid. Node saves assign sibling sort order and depth and reject duplicate names under one
 * parent, while queries rebuild the flat rows into a nested tree. Layer writes check that a
 * version is unique under its parent, then recompute the parent's comma-joined years through
 * updateCatalogYears and, for default layers, copy the version onto the parent. The class-level
 * transaction makes each public method one unit of work, and validation failures throw before any
 * write.
 */
package com.garralin.ns.onemap.service.catalog;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.ServiceBasicInfoRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogImageRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogLayerRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogThematicRepository;
import com.garralin.ns.onemap.domain.ServiceBasicInfo;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalog;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogImage;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogThematic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OneMapCatalogService {


    private final Logger logger = LoggerFactory.getLogger(OneMapCatalogService.class);

    @Autowired
    OneMapCatalogRepository oneMapCatalogDao;

    /**
     * Thumbnail rows share their catalog node's id, so lookups and deletes use the node id
     * directly.
     */
    @Autowired
    OneMapCatalogImageRepository oneMapCatalogImageDao;

    @Autowired
    OneMapCatalogThematicRepository oneMapCatalogThematicDao;

    /**
     * Layer rows point to their catalog node through pid.
     */
    @Autowired
    OneMapCatalogLayerRepository oneMapCatalogLayerDao;

    @Autowired
    ServiceBasicInfoRepository serviceBasicInfoDao;

    //************************时空目录文件夹-图层*********************************************
    /**
     * 保存目录节点
     * @param catalog
     * @param image
     * @return
     */

    public OneMapCatalog saveCatalog(OneMapCatalog catalog, byte[] image) throws Exception {

        // A blank id marks a new node, and only then are sort and level assigned, so edits keep
        // their position and depth. Example: siblings whose highest sort is 4 give the new node 5,
        // and a parent at level 2 gives level 3; with no siblings the sort starts at 1.
        if(StringUtils.isBlank(catalog.getId())){
            Integer maxSort = oneMapCatalogDao.queryMaxSortByParentId(catalog.getPid());
            if(maxSort == null){
                maxSort = 0;
            }
            catalog.setSort(maxSort + 1);
            // Level 1 stays when there is no pid or when the pid matches no stored node.
            catalog.setLevel(1);
            if(catalog.getPid() != null){
                OneMapCatalog pCatalog = oneMapCatalogDao.findById(catalog.getPid()).orElse(null);
                if(pCatalog != null){
                    catalog.setLevel(pCatalog.getLevel() + 1);
                }
            }
        }

        if(StringUtils.isBlank(catalog.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }
        // The name filter is scoped to the parent only when pid is set; with a blank pid the name
        // is counted across every node.
        String filterParam = "Q_name_S_EQ=" + catalog.getName();
        if(StringUtils.isNotBlank(catalog.getPid())){
            filterParam += ";Q_pid_S_EQ=" + catalog.getPid();
        }
        long nameCount = oneMapCatalogDao.count(new QuerySpecification(filterParam));
        // An existing node's own row is discounted only when it already holds this name under the
        // same parent.
        if(StringUtils.isNotBlank(catalog.getId())){
            OneMapCatalog oldCatalog = oneMapCatalogDao.findById(catalog.getId()).orElse(null);
            if(oldCatalog != null && StringUtils.equals(oldCatalog.getName(), catalog.getName())
                    && (StringUtils.isBlank(catalog.getPid()) || StringUtils.equals(oldCatalog.getPid(), catalog.getPid()))){
                nameCount = nameCount -1;
            }
        }
        if(nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" +catalog.getName()+ "】已存在!";
            throw new Exception(message);
        }

        // The save comes after the name check, so a rejected name writes nothing.
        OneMapCatalog newCatalog = oneMapCatalogDao.save(catalog);

        // A null image leaves any stored thumbnail untouched, while a non-null one creates or
        // overwrites the row that shares the node's id.
        if(image != null){
            OneMapCatalogImage catalogImage = oneMapCatalogImageDao.findById(newCatalog.getId()).orElse(null);
            if(catalogImage == null){
                catalogImage = new OneMapCatalogImage();
                catalogImage.setId(newCatalog.getId());
            }
            catalogImage.setImage(image);
            oneMapCatalogImageDao.save(catalogImage);
        }
        return newCatalog;

    }

    /**
     * 查询单个目录节点
     * @param id
     * @return
     */

    public OneMapCatalog findOne(String id){
        // Returns null when absent, unlike findAutoLoadCatalogLayerById.
        return oneMapCatalogDao.findById(id).orElse(null);
    }

    /**
     * 查询自动加载的目录
     *
     * @param id
     * @return
     */

    public OneMapCatalog findAutoLoadCatalogLayerById(String id){
        // Finds other nodes sharing this node's url through the repository query and returns the
        // first match. When the node is missing, its url is blank or there is no match, an empty
        // OneMapCatalog comes back instead of null.
        OneMapCatalog oneMapCatalog = oneMapCatalogDao.findById(id).orElse(null);
        if(oneMapCatalog != null && StrUtil.isNotBlank(oneMapCatalog.getUrl())){
            List<String> idList = oneMapCatalogDao.findAutoLoadCatalogLayerById(oneMapCatalog.getUrl(), id);
            if(ObjectUtil.isNotEmpty(idList)){
                return oneMapCatalogDao.findById(idList.get(0)).orElse(null);
            }
        }
        return new OneMapCatalog();
    }

    /**
     * 查询单个目录节点缩略图
     * @param id
     * @return
     */

    public OneMapCatalogImage findOneImage(String id){
        return oneMapCatalogImageDao.findById(id).orElse(null);
    }


    /**
     * 删除目录节点
     * @param id
     */
    public void deleteOne(String id){

        // The id list from queryIdsByParentId drives all four deletes, all inside one transaction:
        // nodes, thumbnails and thematic rows are removed by id, and layers by pid.
        List<String> delIds = oneMapCatalogDao.queryIdsByParentId(id);

        oneMapCatalogDao.deleteByIds(delIds);
        oneMapCatalogImageDao.deleteByIds(delIds);
        oneMapCatalogThematicDao.deleteByIds(delIds);
        oneMapCatalogLayerDao.deleteByPids(delIds);
    }

    /**
     * 删除目录节点缩略图
     * @param id
     */
    public void deleteOneImage(String id){
        // The existence check turns deleting a missing thumbnail into a no-op.
        if(oneMapCatalogImageDao.existsById(id)){
            oneMapCatalogImageDao.deleteById(id);
        }
    }

    /**
     * May return null for a parent without children; saveCatalog treats that as 0.
     */
    public Integer queryCatalogMaxSortByPid(String pid){
        return oneMapCatalogDao.queryMaxSortByParentId(pid);
    }


    /**
     * 查询目录数据
     * @param filterParam
     * @param sortParam
     * @return
     */
    public List<OneMapCatalog> queryOneMapCatalog(String filterParam, String sortParam) {
        // The sort parameter orders the flat rows, constructCatalogTree then nests them, and child
        // lists are re-sorted by OneMapCatalog's natural ordering.
        List<OneMapCatalog> catalogs = oneMapCatalogDao.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
        return constructCatalogTree(catalogs);
    }


    /**
     * Groups nodes by pid, skipping blank pids and "-1", and attaches each group as the children
     * of the node with that id. It flags last folders and returns the nodes whose level equals the
     * lowest level found. Example: rows at levels 2, 3 and 3 give the level-2 rows as roots. An
     * empty input leaves minLevel at 999999 and returns an empty list. A node whose parent is
     * absent from the input is returned only if its level equals the minimum.
     */
    private List<OneMapCatalog> constructCatalogTree(List<OneMapCatalog> catalogs) {
        int minLevel = 999999;
        Map<String, List<OneMapCatalog>> mapParam = new HashMap<String, List<OneMapCatalog>>();
        for (OneMapCatalog catalog : catalogs) {
            String key = catalog.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(catalog);
                }
                else {
                    List<OneMapCatalog> initCatalog = new ArrayList<OneMapCatalog>();
                    initCatalog.add(catalog);
                    mapParam.put(key, initCatalog);
                }
            }
            if (catalog.getLevel() < minLevel) {
                minLevel = catalog.getLevel();
            }
        }
        for (String key : mapParam.keySet()) {
            List<OneMapCatalog> myCatalogs = mapParam.get(key);
            if (null != myCatalogs) {
                // Ordering comes from OneMapCatalog's compareTo.
                Collections.sort(myCatalogs);
            }
        }
        List<OneMapCatalog> results = new ArrayList<OneMapCatalog>();
        // 设置孩子节点
        for (OneMapCatalog catalog : catalogs) {
            String key = catalog.getId();
            if (!StringUtils.isEmpty(key)) {
                if (mapParam.containsKey(key)) {
                    List<OneMapCatalog> tempList = mapParam.get(key);
                    if (tempList != null && tempList.size() > 0) {
                        // The type of the first child after sorting decides the flag: type 1 marks
                        // the parent as a last folder.
                        int type = tempList.get(0).getType();
                        if (type == 1) {
                            catalog.setLastFolder(true);
                        }
                    }
                    catalog.setChildren(mapParam.get(key));
                }
                else {
                    // 二级及二级以上目录里面没有孩子节点的，都是末尾目录，且不是root目录
                    int type = catalog.getType();
                    int level = catalog.getLevel();
                    if (type == 0 && level != 1) {
                        catalog.setLastFolder(true);
                    }
                }
            }
        }
        for (OneMapCatalog catalog : catalogs) {
            // Roots are picked by level rather than by a missing parent, so a filtered subtree
            // still yields its top nodes.
            if (catalog.getLevel() == minLevel) {
                results.add(catalog);
            }
        }
        return results;
    }

    /**
     * 同级排序
     * 0-顶置，1-上移，2-下移，3-底置
     * @param id
     * @param sortType
     */

    public void sort(String id, int sortType){

        // The order of the list from queryByParentId is taken as the current order, and every
        // sibling's sort value is rewritten from it.
        OneMapCatalog catalog = oneMapCatalogDao.findById(id).orElse(null);
        List<OneMapCatalog> sortCatalogs = oneMapCatalogDao.queryByParentId(catalog.getPid());
        if (null == sortCatalogs) {
            return;
        }
        // indexOf relies on OneMapCatalog equality; a node absent from its parent's list leaves
        // every order unchanged.
        int index = sortCatalogs.indexOf(catalog);
        if (-1 == index) {
            return;
        }
        int size = sortCatalogs.size();
        // This renumbers the siblings 1..n; each branch that reaches saveAll then overwrites these
        // values from 0.
        int icount = 0;
        for (OneMapCatalog sortCatalog : sortCatalogs) {
            icount++;
            sortCatalog.setSort(icount);
        }
        // Moving the first node up or to the top, or the last node down or to the bottom, returns
        // before saveAll, so nothing is written.
        if ((index == 0) && ((sortType == 0) || (sortType == 1))) {
            return;
        }
        if ((index == size - 1) && ((sortType == 3) || (sortType == 2))) {
            return;
        }
        // Top: the moved node gets 0 and the others get 1..n-1 in their old order.
        if (0 == sortType) { // 顶置
            int sortIndex = 0;
            catalog.setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i == index) {
                    continue;
                }
                OneMapCatalog scatalog = sortCatalogs.get(i);
                scatalog.setSort(sortIndex++);
            }
        }
        else if (1 == sortType) { // 上移
            // Trace with four siblings and index 2: nodes 0 and 1 get 0 and 1, node 2 gets 1, node
            // 1 is then reassigned 2, and node 3 gets 3, so nodes 1 and 2 trade places.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                OneMapCatalog scatalog = sortCatalogs.get(i);
                if (i == index) {
                    scatalog.setSort(sortIndex - 1);
                    scatalog = sortCatalogs.get(i - 1);
                }
                scatalog.setSort(sortIndex++);
            }
        }
        else if (2 == sortType) { // 下移
            // Trace with four siblings and index 1: node 0 gets 0, node 1 skips a value and gets
            // 2, node 2 gets sortIndex-2 = 1, and node 3 gets 3.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                OneMapCatalog scatalog = sortCatalogs.get(i);
                if (i == index) {
                    sortIndex++;
                }
                else if (i == index + 1) {
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }
                scatalog.setSort(sortIndex++);
            }
        }
        else { // 底置
            // Bottom: the others get 0..n-2 and the moved node gets n-1.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                if (i == index) {
                    continue;
                }
                OneMapCatalog scatalog = sortCatalogs.get(i);
                scatalog.setSort(sortIndex++);
            }
            catalog.setSort(sortIndex++);
        }
        // Every sibling is saved, including those whose value did not change.
        oneMapCatalogDao.saveAll(sortCatalogs);
    }


    //************************时空目录版本*********************************************

    public List<OneMapCatalogLayer> queryOneMapCatalogLayer(String filterParam, String sortParam) {
        List<OneMapCatalogLayer> catalogLayers = oneMapCatalogLayerDao.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
        return catalogLayers;
    }

    public boolean validCatalogLayer(OneMapCatalogLayer catalogLayer){
        // The version check is scoped to the layer's pid only when pid is set; a blank pid counts
        // the version across all layers.
        String filterParam = "Q_version_S_EQ=" + catalogLayer.getVersion();
        if(StringUtils.isNotBlank(catalogLayer.getPid())){
            filterParam += ";Q_pid_S_EQ=" + catalogLayer.getPid();
        }
        //判断版本不能重复
        long versionCount = oneMapCatalogLayerDao.count(new QuerySpecification(filterParam));
        if(StringUtils.isNotBlank(catalogLayer.getId())){
            OneMapCatalogLayer oldLayer = oneMapCatalogLayerDao.findById(catalogLayer.getId()).orElse(null);
            if(oldLayer != null && StringUtils.equals(oldLayer.getVersion(), catalogLayer.getVersion())
                    && (StringUtils.isBlank(catalogLayer.getPid()) || StringUtils.equals(oldLayer.getPid(), catalogLayer.getPid()))){
                versionCount = versionCount - 1;
            }
        }
        // True when no other layer under the same pid has this version. A layer's own stored row
        // is discounted only when it already holds this version under the same pid.
        return versionCount <= 0;
    }

    /**
     * 保存目录图层
     * @param catalogLayer
     * @return
     */

    public OneMapCatalogLayer saveCatalogLayer(OneMapCatalogLayer catalogLayer) throws Exception {

        boolean flag = validCatalogLayer(catalogLayer);
        if(!flag){
            String message = "同一级目录下版本不能重复，版本【" +catalogLayer.getVersion()+ "】已存在!";
            throw new Exception(message);
        }

        // The layer is saved before the parent refresh so that updateCatalogYears sees its
        // version.
        OneMapCatalogLayer nLayer = oneMapCatalogLayerDao.save(catalogLayer);

        OneMapCatalog pCatalog = updateCatalogYears(nLayer.getPid());

        // Only a default layer copies its version to the parent, and only when it differs from the
        // parent's current version.
        if(nLayer.getIsDefault() == 1 && !pCatalog.getVersion().equals(nLayer.getVersion())){
            pCatalog.setVersion(nLayer.getVersion());
            oneMapCatalogDao.save(pCatalog);
        }

        return nLayer;

    }

    @Transactional
    public void saveCatalogLayerList(List<OneMapCatalogLayer> catalogLayers) throws Exception {

        // Each layer is checked both against stored rows through validCatalogLayer and against
        // earlier batch items by its (pid, version) pair. Example: two items with the same pid and
        // version 2020 both pass the stored check, but the second is reported as a repeat.
        boolean canSave = true;
        List<String> repeatVersions = new ArrayList<>();
        List<String> pids = new ArrayList<>();
        List<List<String>> batchKeys = new ArrayList<>();
        for (OneMapCatalogLayer catalogLayer : catalogLayers) {
            canSave = validCatalogLayer(catalogLayer);
            List<String> batchKey = Arrays.asList(catalogLayer.getPid(), catalogLayer.getVersion());
            if(!canSave || batchKeys.contains(batchKey)){
                repeatVersions.add(catalogLayer.getVersion());
            }
            batchKeys.add(batchKey);
            if(!pids.contains(catalogLayer.getPid())){
                pids.add(catalogLayer.getPid());
            }
        }
        // All repeated versions go into one message, and nothing is saved when any repeat exists.
        if(repeatVersions.size() > 0){
            String message = "同一级目录下版本不能重复，版本【" +repeatVersions.stream().collect(Collectors.joining(",")) + "】已存在！";
            throw new Exception(message);
        }
        oneMapCatalogLayerDao.saveAll(catalogLayers);

        // pids holds each distinct parent once, so each years string is rebuilt once after the
        // batch save.
        for (String pid : pids) {
            updateCatalogYears(pid);
        }

    }

    public OneMapCatalogLayer addCatalogLayerFromServer(long svrId, String pid, String version) throws Exception {

        OneMapCatalogLayer catalogLayer = new OneMapCatalogLayer();

        if(!serviceBasicInfoDao.existsById(svrId)) {
            throw new Exception("该服务不存在");
        }

        // A new layer has no stored row to discount, so any existing layer with this version
        // rejects it, under pid when pid is set.
        String filterParam = "Q_version_S_EQ=" + version;
        if(StringUtils.isNotBlank(pid)){
            filterParam += ";Q_pid_S_EQ=" + pid;
        }
        //判断版本不能重复
        long versionCount = oneMapCatalogLayerDao.count(new QuerySpecification(filterParam));
        if(versionCount > 0){
            String message = "同一级目录下版本不能重复，版本【" +version+ "】已存在!";
            throw new Exception(message);
        }

        // Fields are copied from the service record, and the layer starts as non-default, so the
        // parent's version is left as is.
        ServiceBasicInfo serviceBasicInfo = serviceBasicInfoDao.findById(svrId).orElse(null);
        catalogLayer.setSerId(svrId);
        catalogLayer.setServicetype(serviceBasicInfo.getSvrType());
        catalogLayer.setVersion(version);
        catalogLayer.setName(serviceBasicInfo.getName());
        catalogLayer.setUrl(serviceBasicInfo.getUrl());
        catalogLayer.setIsDefault(0);
        catalogLayer.setPid(pid);
        catalogLayer.setXmin(serviceBasicInfo.getXmin());
        catalogLayer.setYmin(serviceBasicInfo.getYmin());
        catalogLayer.setXmax(serviceBasicInfo.getXmax());
        catalogLayer.setYmax(serviceBasicInfo.getYmax());

        OneMapCatalogLayer nLayer = oneMapCatalogLayerDao.save(catalogLayer);
        updateCatalogYears(pid);
        return nLayer;

    }

    public OneMapCatalogLayer findCatalogLayer(String id){
        return oneMapCatalogLayerDao.findById(id).orElse(null);
    }

    public void deleteCatalogLayer(String id){

        OneMapCatalogLayer catalogLayer = oneMapCatalogLayerDao.findById(id).orElse(null);
        // The default flag is captured before the delete so that the parent's version can be
        // cleared afterward.
        boolean isDefault = catalogLayer.getIsDefault() == 1;
        oneMapCatalogLayerDao.delete(catalogLayer);

        // The years string is rebuilt without the deleted version, and a deleted default layer
        // also leaves the parent with an empty version.
        OneMapCatalog pCatalog = updateCatalogYears(catalogLayer.getPid());

        if(isDefault){
            pCatalog.setVersion("");
            oneMapCatalogDao.save(pCatalog);
        }

    }

    public void setDefault(String id, String pid){

        // Clearing every default under pid before setting the chosen layer leaves one default for
        // that parent; in the opposite order the new default would be cleared too.
        oneMapCatalogLayerDao.updateDefaultByPid(0, pid);

        oneMapCatalogLayerDao.updateDefaultById(1, id);

        OneMapCatalogLayer catalogLayer = oneMapCatalogLayerDao.findById(id).orElse(null);
        OneMapCatalog catalog = oneMapCatalogDao.findById(pid).orElse(null);
        // The parent's version mirrors the new default layer's version.
        catalog.setVersion(catalogLayer.getVersion());
        oneMapCatalogDao.save(catalog);

    }

    public void cancelDefault(String id){
        // Only the layer flag changes, and the parent's version keeps its old value.
        oneMapCatalogLayerDao.updateDefaultById(0, id);

    }

    public OneMapCatalogLayer findCatalogLayerByVersion(String version, String pid){
        String filterParam = "Q_version_S_EQ=" + version;
        filterParam += ";Q_pid_S_EQ=" + pid;
        // findOne fails when more than one layer matches, so this relies on the version checks
        // made when layers are saved.
        OneMapCatalogLayer cataloglayer = oneMapCatalogLayerDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
        return cataloglayer;
    }

    public List<String> queryExistsVersions(String pid) {
        List<String> versions = oneMapCatalogLayerDao.queryExistsVersions(pid);
        return versions;
    }

    public List<OneMapCatalog> findCatalogsByList(List<String> pids) {
        List<OneMapCatalog> catalogs = oneMapCatalogDao.queryCatalogByArray(pids);
        return catalogs;
    }


    public OneMapCatalog updateCatalogYears(String catalogId){
        // Rebuilds the parent's years from its layers' versions joined with commas: versions 2019
        // and 2020 give "2019,2020", and no layers give an empty string. The saved node is
        // returned so callers can update its version next.
        List<String> years = oneMapCatalogLayerDao.queryExistsVersions(catalogId);
        OneMapCatalog catalog = oneMapCatalogDao.findById(catalogId).orElse(null);
        catalog.setYears(StringUtils.join(years, ","));
        oneMapCatalogDao.save(catalog);
        return catalog;
    }

    //************************专题*********************************************

    public OneMapCatalogThematic findOneThematic(String id){
        return oneMapCatalogThematicDao.findById(id).orElse(null);
    }


    public OneMapCatalogThematic saveOneThematic(OneMapCatalogThematic catalogThematic){

        // There is no validation here; save inserts or updates depending on the entity's id.
        return oneMapCatalogThematicDao.save(catalogThematic);
    }

    public void deleteOneThematic(String id){
        // The guard turns deleting a missing thematic record into a no-op.
        if(oneMapCatalogThematicDao.existsById(id)){
            oneMapCatalogThematicDao.deleteById(id);
        }
    }
}
