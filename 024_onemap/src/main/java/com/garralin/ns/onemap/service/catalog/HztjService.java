/*
 * Maintains a tree of Hztj nodes linked by pid, each with a sort order among its siblings, a depth
 * level and a default flag. saveOne fills in sort and level for new nodes and rejects blank or
 * duplicate names before saving. The query methods either return flat lists or pass results
 * through constructCatalogTree, which links children to parents and returns the top-level nodes.
 * sort() reorders siblings, and setDefault clears the flag on all siblings before setting it on
 * the chosen node.
 */
package com.garralin.ns.onemap.service.catalog;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.HztjRepository;
import com.garralin.ns.onemap.domain.catalog.Hztj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HztjService {
    private final Logger logger = LoggerFactory.getLogger(HztjService.class);

    @Autowired
    HztjRepository hztjDao;

    /**
     * A new node (blank id) goes after its siblings and gets level 1, or the parent's level plus
     * one when the parent is found. A child of a level-2 node becomes level 3, and a pid that
     * matches no row leaves level 1.
     */
    public Hztj saveOne(Hztj rsClassify) throws Exception {
        if(StringUtils.isBlank(rsClassify.getId())) {
            Integer maxSort = hztjDao.queryMaxSortByParentId(rsClassify.getPid());
            if(maxSort==null) maxSort = 0;
            rsClassify.setSort(maxSort+1);
            rsClassify.setLevel(1);

            // 如果父级不为空，获取父级的深度信息
            if(StringUtils.isNotBlank(rsClassify.getPid())) {
                Hztj pRsClassify = hztjDao.findById(rsClassify.getPid()).orElse(null);
                if(pRsClassify!=null) {
                    rsClassify.setLevel(pRsClassify.getLevel()+1);
                }
            }
        }

        // The name check runs after sort and level are filled in, so the object of a rejected new
        // node already carries those values.
        if(StringUtils.isBlank(rsClassify.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }

        // 目录名称不能重复
        String filterParam = "Q_name_S_EQ="+rsClassify.getName();
        // Without a pid the filter holds only the name, so a node with a blank pid clashes with
        // any same-named node in the table.
        if(StringUtils.isNotBlank(rsClassify.getPid())) {
            filterParam+=";Q_pid_S_EQ="+rsClassify.getPid();
        }
        List<Hztj> sameNames = hztjDao.findAll(new QuerySpecification<Hztj>(filterParam));
        // When updating, the node itself is not counted as a match.
        long nameCount = 0;
        for(Hztj sameName : sameNames) {
            if(!StringUtils.equals(sameName.getId(), rsClassify.getId())) nameCount++;
        }
        if(nameCount>0) {
            String message = "同一级目录下名称不能重复，名称【"+rsClassify.getName()+"】已存在!";
            throw new Exception(message);
        }
        return hztjDao.save(rsClassify);
    }

    public Hztj findOne(String id) {
        return hztjDao.findById(id).orElse(null);
    }

    public void deleteOne(String id) {
        hztjDao.deleteById(id);
    }

    public Integer queryCatalogMaxSortByPid(String pid) {
        // Returns the repository value unchanged, which can be null where queryMaxSortByPid would
        // give 0.
        return hztjDao.queryMaxSortByParentId(pid);
    }

    public List<Hztj> queryByFilter(String filterParam, String sortParam) {
        List<Hztj> results = hztjDao.findAll(new QuerySpecification<Hztj>(filterParam), QueryParamUtil.parseSortParams(sortParam));

        return constructCatalogTree(results);
    }

    public List<Hztj> queryByFilter(String id) {
        List<Hztj> results = new ArrayList<>();
        // The filter is built from the child ids of the given id. With one id it is
        // ";Q_id_S_EQ=a"; with several, the first id is written both after "IN=" and after a
        // comma, so [a,b] gives ";Q_id_S_IN=a,a,b". No children returns an empty list without a
        // second query.
        List<String> ids = hztjDao.queryIdsByParentId(id);
        if(ids != null && ids.size() > 0){
            StringBuffer stringBuffer = new StringBuffer(  );
            if(ids.size() == 1){
                stringBuffer.append( ";Q_id_S_EQ="+ids.get( 0 ) );
            }else if(ids.size() > 1){
                for(int i=0;i<ids.size();i++){
                    if(i == 0){
                        stringBuffer.append( ";Q_id_S_IN="+ids.get( i ) );
                    }
                    stringBuffer.append( ","+ids.get( i ) );
                }
            }
            results = hztjDao.findAll(new QuerySpecification<Hztj>(stringBuffer.toString()));
            return constructCatalogTree(results);
        }
        return results;
    }

    /**
     * Groups nodes by pid, skipping empty pids and "-1", and sorts each group by Hztj's natural
     * ordering. Each group is then attached as the children of the node whose id matches. Only
     * nodes whose level equals the lowest level in the input are returned. A deeper node whose
     * parent is absent from the input is therefore not reachable from the result, and empty input
     * gives an empty list.
     */
    private List<Hztj> constructCatalogTree(List<Hztj> catalogs) {
        int minLevel = 999999;
        // pid 和 children映射表
        Map<String, List<Hztj>> mapParam = new HashMap<>();
        for(Hztj catalog : catalogs) {
            String key = catalog.getPid();
            if(!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(catalog);
                } else {
                    List<Hztj> initCatalog = new ArrayList<>();
                    initCatalog.add(catalog);
                    mapParam.put(key, initCatalog);
                }
            }

            if(catalog.getLevel()<minLevel) {
                minLevel = catalog.getLevel();
            }
        }

        // 进行层级结构关系建立，同时按照排序字段 升序排序
        for(String key : mapParam.keySet()) {
            List<Hztj> myCatalogs = mapParam.get(key);
            Collections.sort(myCatalogs);
        }

        List<Hztj> results = new ArrayList<>();
        // 建立层级关系
        for(Hztj catalog : catalogs) {
            String key = catalog.getId();
            if(!StringUtils.isEmpty(key) && mapParam.containsKey(key)) {
                catalog.setChildren(mapParam.get(key));
            }
        }
        for(Hztj catalog : catalogs) {
            if(catalog.getLevel()==minLevel) {
                results.add(catalog);
            }
        }

        return results;
    }

    /**
     * Uses the same sortType values and first-row and last-row limits as the field-alias sort,
     * with siblings from queryByParentId located by indexOf. New values start at 0, and all
     * siblings are saved together.
     */
    public void sort(String id, int sortType) {
        Hztj catalog = hztjDao.findById(id).orElse(null);

        List<Hztj> sortCatalogs = hztjDao.queryByParentId(catalog.getPid());
        if(null==sortCatalogs) return;

        int index = sortCatalogs.indexOf(catalog);
        if(-1 == index) return;

        int size = sortCatalogs.size();

        // 上移、置顶，首行禁用
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            // The first row can't go up or to the top, and the last row can't go down or to the
            // bottom, so these calls return without saving.
            return;
        }
        // 下移、置底，尾行禁用
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        if (0 == sortType) {// 置顶
            int sortIndex = 0;
            catalog.setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i != index){
                    Hztj scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
        }else if(1 == sortType){ // 上移
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                Hztj scatalog = sortCatalogs.get(i);
                if(i == index){
                    scatalog.setSort(sortIndex-1);
                    scatalog = sortCatalogs.get(i-1);
                }
                scatalog.setSort(sortIndex++);

            }
        }else if(2 == sortType){ // 下移
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                Hztj scatalog = sortCatalogs.get(i);
                if(i == index){
                    sortIndex++;
                }else if(i == index+1){
                    scatalog.setSort(sortIndex-2);
                    continue;
                }
                scatalog.setSort(sortIndex++);
            }
        }else{// 置底
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                if (i != index){
                    Hztj scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }

            }
            catalog.setSort(sortIndex++);
        }

        hztjDao.saveAll(sortCatalogs);
    }

    public void setDefault(String id) {
        // The sibling group, including this node, is cleared to 0 before this id is set to 1; in
        // the other order the new default would be cleared as well.
        Hztj rcf = hztjDao.findById(id).orElse(null);
        hztjDao.updateDefaultByPid(0, rcf.getPid());
        hztjDao.updateDefaultById(1, id);
    }

    /**
     * A pid with no rows gives 0.
     */
    public int queryMaxSortByPid(String pid) {
        Integer maxSort = hztjDao.queryMaxSortByParentId(pid);
        return maxSort == null ? 0 : maxSort;
    }

    public List<Hztj> queryByFilterNoTree(String filterParam, String sortParam) {
        List<Hztj> results = hztjDao.findAll(new QuerySpecification<Hztj>(filterParam), QueryParamUtil.parseSortParams(sortParam));

        return results;
    }

    public void cancelSetDefault(String id) {
        hztjDao.updateDefaultById(0, id);
    }
}
