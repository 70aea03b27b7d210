/*
 * Manages a tree of analysis catalogs, the per-year layers filed under each catalog, and analysis
 * solutions that group catalogs and are granted to a user or department, all through Spring Data
 * repositories. Saving a catalog assigns its sort and level from its parent and rejects duplicate
 * names among siblings, while query methods load flat lists and link them into a tree in memory.
 * Each layer save or delete rewrites its parent catalog's comma-joined years field, which tree
 * building later splits into the year list. Solutions reach their catalogs through a mapping
 * table, and querySysMenuList turns type 0 and type 1 catalogs into a two-level menu under a given
 * menu.
 */
package com.garralin.ns.onemap.service.analysis;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.analysis.AnalSolutionRepository;
import com.garralin.ns.onemap.dao.analysis.AnalSolutionToCatalogRepository;
import com.garralin.ns.onemap.dao.analysis.AnalSolutionToUserRepository;
import com.garralin.ns.onemap.dao.analysis.AnalysisCatalogLayerRepository;
import com.garralin.ns.onemap.dao.analysis.AnalysisCatalogRepository;
import com.garralin.ns.onemap.domain.analysis.AnalSolution;
import com.garralin.ns.onemap.domain.analysis.AnalSolution2Catalog;
import com.garralin.ns.onemap.domain.analysis.AnalSolution2User;
import com.garralin.ns.onemap.domain.analysis.AnalysisCatalog;
import com.garralin.ns.onemap.domain.analysis.AnalysisCatalogLayer;
import com.garralin.ns.sys.domain.system.SysMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AnalysisCatalogService {
    private final Logger logger = LoggerFactory.getLogger(AnalysisCatalogService.class);

    @Autowired
    AnalysisCatalogRepository analysisCatalogDao;

    @Autowired
    AnalysisCatalogLayerRepository analysisCatalogLayerDao;

    @Autowired
    AnalSolutionRepository analSolutionDao;

    @Autowired
    AnalSolutionToCatalogRepository analSolutionToCatalogDao;
    @Autowired
    AnalSolutionToUserRepository analSolutionToUsergDao;

    /**
     * 保存目录
     * @param catalog
     * @throws Exception
     */
    public AnalysisCatalog saveCatalog(AnalysisCatalog catalog) throws Exception {
        // A blank id marks a new catalog, and only then are sort and level derived, so an edit
        // keeps its stored position and depth. Example: siblings with max sort 4 give the new
        // catalog sort 5; with no siblings the null max becomes 0 and the sort is 1.
        if(StringUtils.isBlank(catalog.getId())){
            Integer maxSort = analysisCatalogDao.queryMaxSortByParentId(catalog.getPid());
            if(maxSort == null){
                maxSort = 0;
            }
            //设置最大排序
            catalog.setSort(maxSort + 1);

            //设置层级
            catalog.setLevel(1);
            // Level stays 1 unless the parent id resolves to a stored catalog, in which case it is
            // one deeper than that parent; an unknown parent id still leaves level 1.
            if(catalog.getPid() !=null ){
                AnalysisCatalog pCatalog = analysisCatalogDao.findById(catalog.getPid()).orElse(null);
                if(pCatalog !=null){
                    catalog.setLevel(pCatalog.getLevel() + 1);
                }
            }
        }
        // Validation happens before any write, so a blank name throws without touching the
        // database.
        if(StringUtils.isBlank(catalog.getName())){
            String message = "名称不能为空";
            throw  new Exception(message);
        }

        // Filter conditions are joined with ";". Without a parent id the name is matched across
        // all catalogs, not just one level.
        String filterParam = "Q_name_S_EQ="+catalog.getName();
        if(StringUtils.isNotBlank(catalog.getPid())){
            filterParam +=";Q_pid_S_EQ="+catalog.getPid();
        }

        long nameCount = 0;
        List<AnalysisCatalog> sameNames = analysisCatalogDao.findAll(new QuerySpecification(filterParam));
        // When editing, only the record itself is not counted.
        for (AnalysisCatalog sameName : sameNames) {
            if (!Objects.equals(sameName.getId(), catalog.getId())) {
                nameCount++;
            }
        }

        if(nameCount>0){
            String message = "同一级目录下名称不能重复，名称【"+catalog.getName()+"】已存在!";
            throw  new Exception(message);
        }
        // Callers receive the entity returned by the repository save, not the argument.
        AnalysisCatalog newCatalog = analysisCatalogDao.save(catalog);
        return newCatalog;
    }

    /**
     * 查询指定ID的目录
     * @param id
     * @return
     */
    public AnalysisCatalog findOne(String id){
        // Returns null rather than an empty Optional when no catalog has the id.
        return analysisCatalogDao.findById(id).orElse(null);
    }
    public List<AnalysisCatalog> findOneByAnalKey(String key){
        // Returns the list the repository matches for the key, which may hold several catalogs or
        // none.
        return analysisCatalogDao.queryByAnalKey(key);
    }

    /**
     * 根据ID删除目录及下属目录
     * @param id
     */
    @Transactional
    public void deleteOne(String id){
        // The catalogs whose ids this query returns are deleted, then every layer whose pid is
        // among those ids; @Transactional makes both deletes commit or roll back together.
        List<String> delIds = analysisCatalogDao.queryIdsByParentId(id);
        analysisCatalogDao.deleteByIds(delIds);
        analysisCatalogLayerDao.deleteByPids(delIds);
    }

    /**
     * 获取下属最大排序
     * @param pid
     * @return
     */
    public Integer queryCatalogMaxSortByPid(String pid){
        // saveCatalog treats a null result from this query as zero.
        return analysisCatalogDao.queryMaxSortByParentId(pid);
    }
    /**
     * 查询目录
     * @param filterParam
     * @param sortParam
     * @return
     */
    public List<AnalysisCatalog> queryCatalog(String filterParam, String sortParam){

        List<AnalysisCatalog> catalogs = analysisCatalogDao.findAll(new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam));
        // Turns the flat, filtered and sorted list into top-level nodes with children attached;
        // see constructCatalogTree.
        return constructCatalogTree(catalogs);
    }

    /**
     * 查询目录树结构
     * @param filterParam
     * @param sortParam
     * @return
     */
    public List<AnalysisCatalog> queryCatalogTree(String filterParam, String sortParam){

        List<AnalysisCatalog> catalogs = analysisCatalogDao.findAll(new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam));
        // Same path as queryCatalog: one filtered, sorted query, then tree building in memory.
        return constructCatalogTree(catalogs);
    }
    /**
     * 构造目录树
     * @param catalogs
     * @return
     */
    private List<AnalysisCatalog> constructCatalogTree(List<AnalysisCatalog> catalogs){
        // The sentinel sits above any level the first catalog can realistically have, so that
        // catalog sets the minimum; an empty input leaves it unchanged and yields an empty result.
        int minLevel = 999999;
        Map<String, List<AnalysisCatalog>> mapParam = new HashMap<>();
        for (AnalysisCatalog catalog : catalogs) {
            String key = catalog.getPid();
            // Catalogs with a blank pid or the pid "-1" are not grouped under any parent; all
            // others are collected into a list keyed by their pid.
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(catalog);
                } else {
                    List<AnalysisCatalog> initCatalog = new ArrayList<>();
                    initCatalog.add(catalog);
                    mapParam.put(key, initCatalog);
                }
            }
            if (catalog.getLevel() < minLevel) {
                minLevel = catalog.getLevel();
            }
            //获取目录下年度列表
            if(catalog.getType()==1){
                String years = catalog.getYears();
                if(StringUtils.isNotBlank(years)){
                    String[] arr = years.split(",");
                    CollectionUtils.addAll(catalog.getArrYears(), arr);
                }
            }
        }
        //排序
        for (String key : mapParam.keySet()) {
            List<AnalysisCatalog> myCatalogs = mapParam.get(key);
            // Each sibling list is ordered by the natural ordering AnalysisCatalog defines through
            // Comparable.
            Collections.sort(myCatalogs);
        }
        List<AnalysisCatalog> results = new ArrayList<>();
        // A second pass attaches each grouped list to the catalog whose id keyed it; groups whose
        // parent is not in the input are attached nowhere.
        for (AnalysisCatalog catalog : catalogs) {
            String key = catalog.getId();
            if (!StringUtils.isEmpty(key)) {
                if (mapParam.containsKey(key)) {
                    catalog.setChildren(mapParam.get(key));
                }
            }
        }

        // Only catalogs at the smallest level in the input become roots. Example: levels 2, 2 and
        // 3 give two roots, and a level-3 catalog whose parent was filtered out appears neither as
        // root nor as child.
        for (AnalysisCatalog catalog : catalogs) {
            if (catalog.getLevel() == minLevel) {
                results.add(catalog);
            }
        }
        return results;
    }

    /**
     * 调整目录排序方法
     * @param id
     * @param sortType
     */
    public void sort(String id, int sortType){
        // sortType selects the move: 0 to the front, 1 up one place, 2 down one place, any other
        // value to the end. New sort values are 0-based positions in the sibling list returned by
        // queryByParentId, and every sibling is rewritten and saved.
        AnalysisCatalog catalog = analysisCatalogDao.findById(id).orElse(null);

        List<AnalysisCatalog> sortCatalogs = analysisCatalogDao.queryByParentId(catalog.getPid());
        if (null == sortCatalogs) {
            return;
        }
        int index = -1;
        for (int i = 0; i < sortCatalogs.size(); i++) {
            if (Objects.equals(catalog.getId(), sortCatalogs.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (-1 == index) {
            return;
        }
        // Work on the instance held in the list so the new sort set on it is the one saveAll
        // writes.
        catalog = sortCatalogs.get(index);
        int size = sortCatalogs.size();
        // Moves that cannot change anything, toward the front from index 0 or toward the end from
        // the last index, return without saving.
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            return;
        }
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        // Example for [A,B,C,D] moving C (index 2) to the front: C gets 0, then A, B and D get 1,
        // 2 and 3.
        if (0 == sortType) {
            // 移动至首位
            int sortIndex = 0;
            catalog.setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    AnalysisCatalog scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
        } else if (1 == sortType) {
            // 向上移动一位
            int sortIndex = 0;
            // At the moved index the counter equals that index, so the moved catalog gets index-1
            // and the previous sibling is then overwritten with index. Example: moving C up in
            // [A,B,C,D] gives A0, C1, B2, D3.
            for (int i = 0; i < size; i++) {
                AnalysisCatalog scatalog = sortCatalogs.get(i);
                if (i == index) {
                    scatalog.setSort(sortIndex - 1);
                    scatalog = sortCatalogs.get(i - 1);
                }
                scatalog.setSort(sortIndex++);
            }
        } else if (2 == sortType) {
            // 向下移动一位
            int sortIndex = 0;
            // At the moved index the counter skips one value so the moved catalog lands one place
            // later, and the next sibling takes the skipped value through sortIndex-2. Example:
            // moving B down in [A,B,C,D] gives A0, B2, C1, D3.
            for (int i = 0; i < size; i++) {
                AnalysisCatalog scatalog = sortCatalogs.get(i);
                if (i == index) {
                    sortIndex++;
                } else if (i == index + 1) {
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }
                scatalog.setSort(sortIndex++);
            }
        } else {
            // 移动至最后
            int sortIndex = 0;
            // The other siblings take 0 up to size-2 in list order, and the moved catalog then
            // takes size-1.
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    AnalysisCatalog scatalog = sortCatalogs.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
            catalog.setSort(sortIndex++);
        }
        // The whole sibling list is saved because any sibling's sort may have changed.
        analysisCatalogDao.saveAll(sortCatalogs);
    }

    /**
     * 获取目录下图层列表
     * @param filterParam
     * @param sortParam
     * @return
     */
    public List<AnalysisCatalogLayer> queryCatalogLayer(String filterParam, String sortParam){

        // A plain filtered, sorted query; unlike catalogs, layers are returned flat.
        List<AnalysisCatalogLayer> catalogLayers = analysisCatalogLayerDao.findAll(new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam));
        return catalogLayers;
    }

    /**
     * 保存目录下图层
     * @param catalogLayer
     * @throws Exception
     */
    public AnalysisCatalogLayer saveCatalogLayer(AnalysisCatalogLayer catalogLayer) throws Exception {

        // After the layer is stored, the parent catalog's years field is rebuilt from all years
        // existing under the pid, joined with commas, and its version is set to this layer's
        // version. The layer's pid has to resolve to a catalog for this step.
        AnalysisCatalogLayer nLayer = analysisCatalogLayerDao.save(catalogLayer);
        //更新目录的年度列表
        AnalysisCatalog catalog = analysisCatalogDao.findById(nLayer.getPid()).orElse(null);
        List<String> years = analysisCatalogLayerDao.queryExistsYears(nLayer.getPid());
        catalog.setYears(StringUtils.join(years,","));
        catalog.setVersion( catalogLayer.getVersion());
        analysisCatalogDao.save(catalog);
        return nLayer;
    }

    /**
     * 获取目录下存在的年度
     * @param pid
     * @return
     */
    public List<String> queryCatalogLayerExistsYears(String pid){
        List<String> years = new ArrayList<>();
        // The descending order from the query does not survive: years are deduplicated in
        // first-seen order, then sorted ascending as strings. Example: B, A, B becomes [A, B].
        List<AnalysisCatalogLayer> catalogLayers = queryCatalogLayer("Q_pid_S_EQ="+pid,"SORT_year_DESC");
        for (AnalysisCatalogLayer catalogLayer : catalogLayers) {
            if(!years.contains(catalogLayer.getYear())){
                years.add(catalogLayer.getYear());
            }
        }
        Collections.sort(years);
        return years;
    }
    /**
     * 查询目录下图层
     * @param id
     * @return
     */
    public AnalysisCatalogLayer findCatalogLayer(String id){
        return analysisCatalogLayerDao.findById(id).orElse(null);
    }

    /**
     * 删除图层
     * @param id
     */
    public void deleteCatalogLayer(String id){
        AnalysisCatalogLayer layer = analysisCatalogLayerDao.findById(id).orElse(null);
        String pid = layer.getPid();
        analysisCatalogLayerDao.deleteById(id);
        // The years field is rebuilt from the remaining layers after the delete, so a year drops
        // out only when no other layer under the pid still has it; the catalog version is left as
        // it was.
        if(StringUtils.isNotBlank(pid)){
            //更新目录的年度列表对
            AnalysisCatalog catalog = analysisCatalogDao.findById(pid).orElse(null);
            List<String> years = analysisCatalogLayerDao.queryExistsYears(pid);
            catalog.setYears(StringUtils.join(years,","));
            analysisCatalogDao.save(catalog);
        }
    }

    /**
     * 设置默认版本
     * @param id
     */
    @Transactional
    public void setDefault(String id, String pid){
        // The chosen layer is loaded only for its year: all layers under pid are reset to 0, then
        // every layer under pid with that year becomes 1, and @Transactional commits the reset,
        // the new default and the catalog change together.
        AnalysisCatalogLayer layer = analysisCatalogLayerDao.findById(id).orElse(null);
        //将默认的设置为非默认
        analysisCatalogLayerDao.updateDefaultByPid(0,pid);
        //设置选中为默认
        analysisCatalogLayerDao.updateDefaultByPidAndYear(1,layer.getYear(),pid);
        //设置当前目录的默认版本
        AnalysisCatalog catalog = analysisCatalogDao.findById(pid).orElse(null);
        // Here the catalog version is the layer's year, while saveCatalogLayer sets it from the
        // layer's version field.
        catalog.setVersion(layer.getYear());
        analysisCatalogDao.save(catalog);
    }

    /**
     * 查找指定书及目录下的历史
     * @param year
     * @param pid
     * @return
     */
    public AnalysisCatalogLayer findCatalogLayerByYear(String year, String pid) {
        // Both conditions are always applied, so the lookup stays inside one catalog; null is
        // returned when no layer matches.
        String filterParam = "Q_year_S_EQ="+year;
        filterParam += ";Q_pid_S_EQ="+pid;

        AnalysisCatalogLayer cataloglayer = analysisCatalogLayerDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
        return cataloglayer;
    }

    /**
     * 校验是否已存在图层
     * @param appCatalog
     * @return
     */
    public boolean validCatalogLayer(AnalysisCatalogLayer appCatalog){
        // Returns true when no other layer shares the year, within the same pid when one is given.
        // Example: editing a layer keeps true for its own year, while a new layer reusing a stored
        // year under the same pid gets false.
        String filterParam = "Q_year_S_EQ="+appCatalog.getYear();

        if(StringUtils.isNotBlank(appCatalog.getPid())){
            filterParam +=";Q_pid_S_EQ="+appCatalog.getPid();
        }

        long versionCount = 0;
        List<AnalysisCatalogLayer> sameYears = analysisCatalogLayerDao.findAll(new QuerySpecification(filterParam));

        // Same as saveCatalog: only the record itself is not counted. A blank pid checks the
        // year across all catalogs.
        for (AnalysisCatalogLayer sameYear : sameYears) {
            if (!Objects.equals(sameYear.getId(), appCatalog.getId())) {
                versionCount++;
            }
        }

        if(versionCount>0){
            return  false;
        }
        return true;
    }
    /**
     * 批量保存版本信息
     * @param appCatalogs
     * @throws Exception
     */
    @Transactional
    public void saveAppVersionList(List<AnalysisCatalogLayer> appCatalogs) throws Exception {
        // Each entry is checked against stored layers by validCatalogLayer and against earlier
        // entries of the same batch by a pid|year key. Example: two new entries with pid P and
        // year Y both pass the stored check, but the second hits the key P|Y and its year is
        // reported.
        boolean canSave = true;
        List<String> repeatVersions = new ArrayList<>();

        List<String> batchKeys = new ArrayList<>();
        for (AnalysisCatalogLayer appCatalog : appCatalogs) {
            canSave = validCatalogLayer(appCatalog);
            String batchKey = appCatalog.getPid() + "|" + appCatalog.getYear();
            if(!canSave || batchKeys.contains(batchKey)){
                repeatVersions.add(appCatalog.getYear());
            }
            batchKeys.add(batchKey);
        }
        // All repeated years go into one exception before any save, so a rejected batch writes
        // nothing.
        if(repeatVersions.size()>0){
            String message = "同一级目录下版本不能重复，版本【"+ StringUtils.join(repeatVersions,",")+"】已存在！";
            throw  new Exception(message);
        }
        // Each save also refreshes the parent catalog's years and version; with several entries
        // for one catalog, the version of the last entry saved is the one kept.
        for (AnalysisCatalogLayer appCatalog : appCatalogs) {
           saveCatalogLayer(appCatalog);
        }
    }

    /**
     * 取消默认目录
     * @param id
     */
    @Transactional
    public void cancelSetDefault(String id){
        // Clears the default flag on this one layer only; the catalog's version field is not
        // changed.
        analysisCatalogLayerDao.updateDefaultById(0,id);
    }
    /**
     * 分析方案
     * 查询所有的分析方案
     */
    public List<AnalSolution> queryAnalSolution(String filterParam){
        List<AnalSolution> solutions = analSolutionDao.findAll(new QuerySpecification(filterParam));
        // Attaches each solution's catalogs, costing one mapping query plus one catalog lookup per
        // mapped item.
        for(int i=0;i<solutions.size();i++){
            String id = solutions.get(i).getId();
            List<AnalysisCatalog> catas = AnalItemsBySolutionId(id);
            solutions.get(i).setChildren(catas);
        }
        return solutions;
    }

    /**
     * 保存分析方案
     */
    public void saveAnalSolution(AnalSolution solution) throws Exception {
        // Saved as given, with none of the name checks saveCatalog applies.
        analSolutionDao.save(solution);
    }

    /**
     * 删除选中的一个分析才能方案
     * @param id
     */
    public void deleteOneSolution(String id){
        // Only the solution row is deleted by this method; mapping rows to catalogs and users are
        // not touched here.
        analSolutionDao.deleteById(id);
    }

    /**
     * 查询所有分析项
     * @param filterParam
     * @return
     */
    public List<AnalysisCatalog> queryItems(String filterParam){
        // A flat list, with no tree building or year splitting, unlike queryCatalog.
        List<AnalysisCatalog> items = analysisCatalogDao.findAll(new QuerySpecification(filterParam));
        return items;
    }

    /**
     * 保存分析项至方案
     */
    public void saveAnalItemIdToSolution(List<AnalSolution2Catalog> solution2Catalogs){
        for(AnalSolution2Catalog solution2Catalog: solution2Catalogs){
            // A mapping is stored only when hasExits reports zero rows for the solution and
            // analysis pair, so re-sending a stored pair is skipped without error.
            boolean saveFlag = analSolutionToCatalogDao.hasExits(solution2Catalog.getSolutionid(),solution2Catalog.getAnalysisid()) == 0;
            if(saveFlag){
                analSolutionToCatalogDao.save(solution2Catalog);
            }
        }
    }

    /**
     * 方案授权
     * @param solution2User
     */
    public void saveSolutionToUser(AnalSolution2User solution2User) throws Exception {

        // saveFlag is true when a grant already exists, which blocks the save. The user is checked
        // first and the department only when the user is blank; when both are blank no check runs
        // and the mapping is saved.
        boolean saveFlag = false;
        String msg = "";
        if(StringUtils.isNotBlank(solution2User.getUser())){
            // Any existing row for this user, in any solution, blocks the new grant.
            saveFlag = analSolutionToUsergDao.hasExits1(solution2User.getUser())!=0;
            msg = "该用户已被授权给其他方案";
        }else if(StringUtils.isNotBlank(solution2User.getDepartment())){
            saveFlag = analSolutionToUsergDao.hasExits2(solution2User.getDepartment())!=0;
            msg = "该组织机构已被授权给其他方案";
        }
        if(!saveFlag){
            analSolutionToUsergDao.save(solution2User);
        }else{
            throw new Exception(msg);
        }
    }

    /**
     * 查询方案授权属于某个用户/机构
     */
    public AnalSolution2User queryOne(String solutionid){
        // Returns the grant row the repository finds for the solution.
        AnalSolution2User analSolution2User = analSolutionToUsergDao.findOneBySolutionId(solutionid);

        return analSolution2User;
    }

    /**
     * 根据方案的id，查询该方案下的分析项
     * @param solutionid
     * @return
     */
    public  List<AnalysisCatalog> AnalItemsBySolutionId(String solutionid){
        // Mapping order is kept, and a mapping whose catalog no longer exists adds null, so the
        // list length always equals the mapping count.
        List<AnalSolution2Catalog> analSolution2Catalogs = analSolutionToCatalogDao.findByBySolutionId(solutionid);
        List<AnalysisCatalog> analItemList = new ArrayList<>();
        for(AnalSolution2Catalog analSolution2Catalog : analSolution2Catalogs){
            String analysisId = analSolution2Catalog.getAnalysisid();
            AnalysisCatalog analItem = analysisCatalogDao.findById(analysisId).orElse(null);
            analItemList.add(analItem);
        }
        return analItemList;
    }

    /**
     * 根据用户id或者组织机构code来获取方案
     */
    public AnalSolution querySolutionByUserOrDep(String codeOrUser,String flag){
        AnalSolution2User analSolution2User = new AnalSolution2User();
        // "uisTrue" selects lookup by department; any other flag looks up by user. Without a
        // mapping there is no solution, and null is returned.
        if("uisTrue".equals(flag)){
            //根据组织机构
            analSolution2User = analSolutionToUsergDao.findOneByDepartment(codeOrUser);
        }else{
            analSolution2User = analSolutionToUsergDao.findOneByUser(codeOrUser);
        }
        AnalSolution analSolution = analSolution2User == null ? null : analSolutionDao.findById(analSolution2User.getSolutionid()).orElse(null);
        return analSolution;
    }

    /**
     * 删除某个方案中的指定的分析项
     * @param solutionid
     * @param analysisid
     */
    public void deleteOneItemToSolution(String solutionid,String analysisid){
        // The mapping is found by both ids and removed by its own id.
        AnalSolution2Catalog res = analSolutionToCatalogDao.findByTwoIds(solutionid,analysisid);
        analSolutionToCatalogDao.deleteById(res.getId());
    }

    //根据id，取出指定的模型分析的模型树定义表里的json字符串
    public String findJsonStrById(String id){
        return analysisCatalogDao.queryJsonStr(id);
    }

    //根据id，保存指定的模型分析的模型树定义表里的json字符串
    public void updateJsonStrById(String id, String jsonStr){
        // The repository method takes the JSON first and the id second.
        analysisCatalogDao.updateJsonStrById(jsonStr, id);
    }

    public List<SysMenu> querySysMenuList(SysMenu fMenu) {
        List<SysMenu> result=new ArrayList<>();
        // All type 0 and type 1 catalogs are loaded once in ascending sort order; the nested loop
        // matches children from this same list, so children also come out in sort order.
        List<AnalysisCatalog> list=analysisCatalogDao.findAll(new QuerySpecification("Q_type_N_IN=0,1"),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
        for(AnalysisCatalog item: list){
            // Each type 0 catalog becomes a menu under fMenu, one level deeper than its catalog
            // level and carrying fMenu's link, page, login and path settings.
            if(item.getType()==0){
                SysMenu menu=new SysMenu();
                menu.setId(item.getId());
                menu.setLevel(item.getLevel()+1);
                // Both menu levels are marked as leaves, even when children are attached.
                menu.setIsLeaf(1);
                menu.setKey(item.getId());
                menu.setName(item.getName());
                menu.setPid(fMenu.getId());
                menu.setSort(item.getSort());
                menu.setLink(fMenu.getLink());
                menu.setNewPage(fMenu.getNewPage());
                menu.setNoLogin(fMenu.getNoLogin());
                menu.setPath(fMenu.getPath());
                List<SysMenu> menuList=new ArrayList<>();
                for(AnalysisCatalog itemC: list){
                    // Only type 1 catalogs whose pid is this type 0 catalog become children, and
                    // they also get fMenu's params; type 1 catalogs under any other parent are
                    // left out.
                    if(itemC.getType()==1&&item.getId().equals(itemC.getPid())){
                        SysMenu menuC=new SysMenu();
                        menuC.setId(itemC.getId());
                        menuC.setLevel(itemC.getLevel()+1);
                        menuC.setIsLeaf(1);
                        menuC.setKey(itemC.getId());
                        menuC.setName(itemC.getName());
                        menuC.setPid(item.getId());
                        menuC.setSort(itemC.getSort());
                        menuC.setParams(fMenu.getParams());
                        menuC.setLink(fMenu.getLink());
                        menuC.setNewPage(fMenu.getNewPage());
                        menuC.setNoLogin(fMenu.getNoLogin());
                        menuC.setPath(fMenu.getPath());
                        menuList.add(menuC);
                    }
                }
                menu.setChildren(menuList);
                result.add(menu);
            }
        }
        return result;
    }
}
