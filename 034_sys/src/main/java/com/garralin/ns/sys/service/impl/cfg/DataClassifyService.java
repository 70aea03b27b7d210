/*
 * Maintains a tree of data classification rows, each holding a pid link to its parent, a level and
 * a sort position among its siblings. saveOne, addOne and addServices check new rows for duplicate
 * names or service ids among siblings. They build filter strings that QuerySpecification turns
 * into repository queries, place new rows after the parent's highest sort, and copy a region name
 * for an area code. Reads build the same filter strings to return paged maps, flat lists or a
 * nested tree, and paged reads can flag rows the current user has collected. The class-level
 * transaction rolls back on any Exception, so a validation failure also undoes earlier writes made
 * in the same call.
 */
package com.garralin.ns.sys.service.impl.cfg;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.geo.dao.RegionRepository;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.sys.dao.cfg.DataClassifyRepository;
import com.garralin.ns.sys.domain.cfg.DataClassify;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据分类Service
 *
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class DataClassifyService {
    private final Logger logger = LoggerFactory.getLogger(DataClassifyService.class);
    @Autowired
    DataClassifyRepository dataClassifyDao;
    @Autowired
    DataClassifyHotTagsService dataClassifyHotTagsService;
    /**
     * Supplies the current user's collected records, which isDataClassifyCollect matches by id to
     * flag rows on a page.
     */
    @Autowired
    PersonCollectionService personCollectionService;
    /**
     * Resolves an area code to a Region whose name is copied into xzqmc before saving.
     */
    @Autowired
    private RegionRepository regionRepository;

    /**
     * Creates a row when id is blank and updates it otherwise, validating the name and sibling
     * duplicates before the single save at the end.
     */
    public DataClassify saveOne(DataClassify rsClassify) throws Exception {
        // Only a new row gets its sort and level filled in here; an existing row keeps both values
        // as sent.
        if (StringUtils.isBlank(rsClassify.getId())) {//新增
            Integer maxSort = dataClassifyDao.queryMaxSortByParentId(rsClassify.getPid());
            if (maxSort == null) {
                maxSort = 0;
            }
            // Example: siblings with sorts 1 to 4 give 5; a parent with no children returns null,
            // treated as 0, so the first child gets 1.
            rsClassify.setSort(maxSort + 1);
            // The pid "-1" marks a top-level node, which always gets level 1.
            if ("-1".equals(rsClassify.getPid())) {
                rsClassify.setLevel(1);
            }

            if (StringUtils.isNotBlank(rsClassify.getPid())) {
                DataClassify pRsClassify = dataClassifyDao.findById(rsClassify.getPid()).orElse(null);
                if (pRsClassify != null && rsClassify.getLevel() == null) {
                    // Without a level sent, one level below the parent; a level-3 parent is lowered
                    // to 2 below, so its child takes level 3.
                    rsClassify.setLevel(Math.min(pRsClassify.getLevel() + 1, 3));
                }
                // The record returned by queryParentLevel is the one demoted; because the class
                // rolls back on any Exception, a later blank-name or duplicate failure also undoes
                // this demotion.
                DataClassify parentLevel=dataClassifyDao.queryParentLevel(rsClassify.getPid());
                if (parentLevel!=null){
                    if (parentLevel.getLevel()==3){
                        parentLevel.setLevel(2);
                        dataClassifyDao.save(parentLevel);
                    }
                }

            }
        }

        if (StringUtils.isBlank(rsClassify.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }

        // Duplicates are matched by exact name under the same pid; with a blank pid the count
        // covers every row of that name.
        String filterParam = "Q_name_S_EQ=" + rsClassify.getName();
        if (StringUtils.isNotBlank(rsClassify.getPid())) {
            filterParam += (";Q_pid_S_EQ=" + rsClassify.getPid());
        }
        long nameCount = dataClassifyDao.count(new QuerySpecification(filterParam));
        if (StringUtils.isNotBlank(rsClassify.getId())) {
            // The stored record itself is not counted when it already matches the filter.
            DataClassify stored = dataClassifyDao.findById(rsClassify.getId()).orElse(null);
            if (stored != null && rsClassify.getName().equals(stored.getName())
                    && (StringUtils.isBlank(rsClassify.getPid()) || rsClassify.getPid().equals(stored.getPid()))) {
                nameCount--; //需要减去本身ID
            }
        }
        // A duplicate only blocks levels 2 and 3, so a level-1 row may share its name with
        // another.
        if (nameCount > 0 && rsClassify.getLevel()==2) {
            String message = "同一级目录下名称不能重复，名称【" + rsClassify.getName() + "】已存在!";
            throw new Exception(message);
        }
        if (nameCount > 0 && rsClassify.getLevel()==3) {
            String message = "同一级目录下名称不能重复，名称【" + rsClassify.getName() + "】已存在!";
            throw new Exception(message);
        }
        // The area holds a region code; when no region matches, xzqmc keeps whatever value was
        // sent.
        if(StrUtil.isNotBlank(rsClassify.getArea())){
            Region region = regionRepository.queryRegionByCode(rsClassify.getArea());
            if(ObjectUtil.isNotEmpty(region)){
                rsClassify.setXzqmc(region.getName());
            }
        }
        return dataClassifyDao.save(rsClassify);
    }

    /**
     * 目录树新增或编辑
     *
     * @param rsClassify
     * @throws Exception
     */
    public DataClassify addOne(DataClassify rsClassify) throws Exception{
        // Unlike saveOne, level is never derived and no sort or level depends on id; level and
        // type are added to the duplicate filter when present, so one name may repeat across
        // levels or types under one pid.
        if (StringUtils.isBlank(rsClassify.getName())){
            String message = "名称不能为空";
            throw new Exception(message);
        }

        String filterParam = "Q_name_S_EQ=" + rsClassify.getName();
        if (StringUtils.isNotBlank(rsClassify.getPid())){
            filterParam += (";Q_pid_S_EQ=" + rsClassify.getPid());
        }
        if(ObjectUtil.isNotEmpty(rsClassify.getLevel())){
            filterParam +=(";Q_level_N_EQ=" + rsClassify.getLevel());
        }
        if(ObjectUtil.isNotEmpty(rsClassify.getType())){
            filterParam +=(";Q_type_N_EQ=" + rsClassify.getType());
        }

        long nameCount = dataClassifyDao.count(new QuerySpecification(filterParam));
        if (nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" + rsClassify.getName() + "】已存在!";
            throw new Exception(message);
        }

        //新增分类设置排序字段
        Integer maxSort = dataClassifyDao.queryMaxSortByParentId(rsClassify.getPid());
        // A null or non-positive maximum restarts at 0, so the new row gets sort 1.
        if (ObjectUtil.isEmpty(maxSort) || maxSort <= 0){
            maxSort = 0;
        }
        rsClassify.setSort(maxSort + 1);

        if(StrUtil.isNotBlank(rsClassify.getArea())){
            Region region = regionRepository.queryRegionByCode(rsClassify.getArea());
            if(ObjectUtil.isNotEmpty(region)){
                rsClassify.setXzqmc(region.getName());
            }
        }

        return dataClassifyDao.save(rsClassify);
    }

    /**
     * 功能描述： 批量注册服务
     *
     * @param rsClassify
     * @return void
     */
    public void addServices(DataClassify rsClassify) throws Exception{

        // The pid must name an existing row; its bigclass and its name are copied onto every child
        // created below.
        DataClassify dataClassify = findOne(rsClassify.getPid());
        if (ObjectUtil.isEmpty(dataClassify)){
            String message = "名称为【" + rsClassify.getName() + "】数据分类不存在!";
            throw new Exception(message);
        }

        Integer maxSort = dataClassifyDao.queryMaxSortByParentId(rsClassify.getPid());
        if (ObjectUtil.isEmpty(maxSort) || maxSort <= 0){
            maxSort = 0;
        }

        // jsonStr must be a JSON array of objects; each object needs mapserviceid and name, with
        // optional datatype, year, des, area and srid.
        if(ObjectUtil.isNull(rsClassify.getJsonStr())){
            String message = "注册服务为空，请重新选择!";
            throw new Exception(message);
        }
        List<Map<String, Object>> mapList = new ArrayList<>();
        try {
            mapList = JSONArray.parseObject( rsClassify.getJsonStr(), List.class);
        }catch (Exception e){
            String message = "数据格式不正确，请联系管理员!";
            throw new Exception(message);
        }

        if(ObjectUtil.isNull(mapList)){
            String message = "注册服务为空，请重新选择!";
            throw new Exception(message);
        }

        // The filter covers the target siblings by pid, level and type, plus an IN list of every
        // incoming mapserviceid; one existing match rejects the whole batch before any row is
        // saved.
        String filterParam = "";
        if (StringUtils.isNotBlank(rsClassify.getPid())){
            filterParam += (";Q_pid_S_EQ=" + rsClassify.getPid());
        }
        if(ObjectUtil.isNotEmpty(rsClassify.getLevel())){
            filterParam +=(";Q_level_N_EQ=" + rsClassify.getLevel());
        }
        if(ObjectUtil.isNotEmpty(rsClassify.getType())){
            filterParam +=(";Q_type_N_EQ=" + rsClassify.getType());
        }

        StringBuffer ids = new StringBuffer();
        for (Map<String,Object> map : mapList){
            if(ObjectUtil.isNull(map.get("mapserviceid")) || ObjectUtil.isNull(map.get("name"))){
                String message = "注册服务不存在，请重新选择!";
                throw new Exception(message);
            }
            ids.append(map.get("mapserviceid") + ",");
        }
        if(ObjectUtil.isNotNull(ids)){
            filterParam+=";Q_mapserviceid_S_IN="+ids;
        }
        long nameCount = dataClassifyDao.count(new QuerySpecification(filterParam));
        if (nameCount > 0) {
            String message = "同一级目录存在重复的服务,请确认!";
            throw new Exception(message);
        }

        // Each service becomes a child row that shares the request's level, type, default flag and
        // register time.
        for (Map<String,Object> map : mapList){
            DataClassify classify = new DataClassify();
            classify.setBigclass(dataClassify.getBigclass());
            classify.setSmallclass(dataClassify.getName());
            classify.setLevel(rsClassify.getLevel());
            classify.setIsDefault(rsClassify.getIsDefault());
            classify.setType(rsClassify.getType());
            classify.setPid(rsClassify.getPid());
            classify.setRegistertime(rsClassify.getRegistertime());
            classify.setName(map.get("name").toString());
            classify.setMapserviceid(map.get("mapserviceid").toString());
            if(ObjectUtil.isNotNull(map.get("datatype"))){
                classify.setDatatype(map.get("datatype").toString());
            }
            if(ObjectUtil.isNotNull(map.get("year"))){
                // The year must parse as an integer; otherwise NumberFormatException ends the call
                // and the transaction rolls back rows already saved in this loop.
                classify.setYear(Integer.parseInt(map.get("year").toString()));
            }
            if(ObjectUtil.isNotNull(map.get("des"))){
                classify.setDes(map.get("des").toString());
            }
            if(ObjectUtil.isNotNull(map.get("area"))){
                classify.setArea(map.get("area").toString());
            }
            if(ObjectUtil.isNotNull(map.get("srid"))){
                classify.setSrid(map.get("srid").toString());
            }

            // Sorts continue after the siblings' maximum: with a maximum of 4 and three services,
            // the new rows get 5, 6 and 7.
            maxSort++;
            classify.setSort(maxSort);
            dataClassifyDao.save(classify);
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public DataClassify findOne(String id) {
        return dataClassifyDao.findById(id).orElse(null);
    }

    /**
     * Deletes each id the repository returns for this id, one call per id; which rows that list
     * covers is decided by the repository query.
     */
    public void deleteOne(String id) {
        List<String> ids = dataClassifyDao.queryIdsByParentId(id);
        for(String Id:ids){
            dataClassifyDao.deleteById(Id);
        }
    }

    public void updateNameById(String name, String id) {
        dataClassifyDao.updateNameById(name, id);
    }

    /**
     * Renames a node and keeps the copied class names of type-1, level-3 rows below it in step,
     * since addServices stores the parent's bigclass and name on each child.
     */
    public void updateNameAndDataClassById(String name, String id, Integer level) {
        // level=3 修改的是图层名称，无需再修改子目录
        if(level!=3){
            List<DataClassify> catalogs = queryAllDataById(id,"Q_type_N_EQ=1;Q_level_N_EQ=3","SORT_sort_ASC");
            for(DataClassify catalog:catalogs){
                // A level-1 rename rewrites bigclass and a level-2 rename rewrites smallclass; any
                // other level saves the rows unchanged.
                if(level == 1){
                    catalog.setBigclass(name);
                }else if (level == 2){
                    catalog.setSmallclass(name);
                }
                dataClassifyDao.save(catalog);
            }
        }
        // The node itself is renamed last, after the rows below it.
        dataClassifyDao.updateNameById(name,id);
    }

    /***
     * @description: 获取添加目录的最大排序
     * @param pid
     * @return java.lang.Integer
     * */
    public Integer queryCatalogMaxSortByPid(String pid) {
        return dataClassifyDao.queryMaxSortByParentId(pid);
    }

    /**
     * Filter and sort strings take the forms used throughout this class, such as "Q_type_N_EQ=1"
     * and "SORT_sort_ASC", parsed by QuerySpecification and QueryParamUtil.
     */
    public List<DataClassify> queryByFilter(String filterParam, String sortParam) {
        List<DataClassify> results = dataClassifyDao.findAll(new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam));
        return results;
    }

    /**
     * start is a zero-based page index for PageRequest.of, not a row offset, and limit must be at
     * least 1 or PageRequest throws. The map always holds total and rows, with rows as an empty
     * list for an empty page.
     */
    public Map<String, Object> searchDataClassifyPage(String filterParam, String sortParam, int start, int limit, SysUser user, Boolean isToken) {
        Page<DataClassify> results = dataClassifyDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        List<DataClassify> dataClassifies = results.getContent();
        Map<String, Object> map = new HashMap<>();

        if (dataClassifies != null && dataClassifies.size() > 0) {
            //判断当前用户是否已收藏
            if (isToken == true) {
                // With a token, one query fetches which of this page's ids the user has collected,
                // filtering by usrId and an IN list of those ids.
                StringBuffer buffer = new StringBuffer("Q_usrId_S_EQ=" + user.getId() + ";Q_dataClassifyId_S_IN=");
                for (DataClassify dataClassify : dataClassifies) {
                    buffer.append(dataClassify.getId() + ",");
                }
                dataClassifies = isDataClassifyCollect(dataClassifies, buffer);
            }
            map.put("total",results.getTotalElements());
            map.put("rows", dataClassifies);
        }else {
            map.put("total",results.getTotalElements());
            map.put("rows", new ArrayList<>());
        }
        return map;
    }

    /**
     * Works like searchDataClassifyPage but limited to the ids the repository returns for this id;
     * when there are none, the map has neither total nor rows, so callers must handle missing
     * keys.
     */
    public Map<String, Object> searchDataClassifyPageById(String id,String filterParam, String sortParam, int start, int limit, SysUser user, Boolean isToken) {
        List<String> ids=dataClassifyDao.queryIdsByParentId(id);
        if(ids!=null && ids.size()>0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(filterParam);
            // A single id is matched with EQ and several with an IN list, both appended to the
            // caller's filter.
            if (ids.size() == 1) {
                stringBuffer.append(";Q_id_S_EQ=" + ids.get(0));
            } else if (ids.size() > 1) {
                for (int i = 0; i < ids.size(); i++) {
                    if (i == 0) {
                        stringBuffer.append(";Q_id_S_IN=" + ids.get(i));
                    }
                    stringBuffer.append("," + ids.get(i));
                }
            }

            if (StringUtils.isNotBlank(sortParam)) {
                if (sortParam.contains("SORT_count")) {
                    StringBuffer hotTagsFilterParam = new StringBuffer();
                }
            }
            Page<DataClassify> results = dataClassifyDao.findAll(new QuerySpecification(stringBuffer.toString()),
                    PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
            List<DataClassify> dataClassifies = results.getContent();
            Map<String, Object> map = new HashMap<>();

            if (dataClassifies != null && dataClassifies.size() > 0) {
                //判断当前用户是否已收藏
                if (isToken == true) {
                    StringBuffer buffer = new StringBuffer("Q_usrId_S_EQ=" + user.getId() + ";Q_dataClassifyId_S_IN=");
                    for (DataClassify dataClassify : dataClassifies) {
                        buffer.append(dataClassify.getId() + ",");
                    }
                    dataClassifies = isDataClassifyCollect(dataClassifies, buffer);
                }
                map.put("total",results.getTotalElements());
                map.put("rows", dataClassifies);
            }else {
                map.put("total",results.getTotalElements());
                map.put("rows", new ArrayList<>());
            }
            return map;
        }
        return new HashMap<>();
    }

    /**
     * Sets isCollected to 1 on each page row whose id appears among the user's collections and
     * returns the same list; other rows keep their existing value. Every pair is compared, so the
     * cost grows with both list sizes.
     */
    public List<DataClassify> isDataClassifyCollect(List<DataClassify> dataClassifies, StringBuffer buffer) {
        List<DataClassify> dataClassifyList = personCollectionService.searchPersonCollectionList(buffer.toString(), "");
        for (int i = 0; i < dataClassifyList.size(); i++) {
            for (int j = 0; j < dataClassifies.size(); j++) {
                if (dataClassifyList.get(i).getId().equals(dataClassifies.get(j).getId())) {
                    dataClassifies.get(j).setIsCollected(1);
                }
            }
        }
        return dataClassifies;
    }

    /**
     * Returns an empty list without querying when the repository gives no ids; otherwise the
     * caller's filter is combined with an id clause as in searchDataClassifyPageById.
     */
    public List<DataClassify>queryAllDataById(String id, String filterParam, String sortParam){
        List<DataClassify> dataClassifies=new ArrayList<>();
        List<String> ids=dataClassifyDao.queryIdsByParentId(id);
        if(ids!=null && ids.size()>0){
            StringBuffer stringBuffer=new StringBuffer();
            stringBuffer.append(filterParam);
            if(ids.size()==1){
                stringBuffer.append(";Q_id_S_EQ="+ids.get(0));
            }else if(ids.size()>1){
                for(int i=0;i<ids.size();i++){
                    if(i==0){
                        stringBuffer.append(";Q_id_S_IN="+ids.get(i));
                    }
                    stringBuffer.append(","+ids.get(i));
                }
            }
            dataClassifies = dataClassifyDao.findAll(new QuerySpecification(stringBuffer.toString()),
                    QueryParamUtil.parseSortParams(sortParam));
            return dataClassifies;
        }
        return dataClassifies;
    }

    /**
     * Loads a flat list with the filter and nests it into a tree; a row whose parent was not
     * loaded is dropped unless it sits at the lowest level present.
     */
    public List<DataClassify> queryTreeByFilter(String filterParam, String sortParam) {
        List<DataClassify> results = dataClassifyDao.findAll(new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam));
        return constructCatalogTree(results);
    }

    /**
     * 构建目录树
     *
     * @param catalogs
     * @return
     */
    private List<DataClassify> constructCatalogTree(List<DataClassify> catalogs) {
        // Groups rows by pid, skipping blank pids and "-1", and sorts each group by DataClassify's
        // natural order. Each group is attached as children of the row with that id, and the rows
        // at the smallest level found are returned. Example: rows at levels 2 and 3 return the
        // level-2 rows as roots. An empty input leaves minLevel at 999999 and returns an empty
        // list.
        int minLevel = 999999;
        Map<String, List<DataClassify>> mapParam = new HashMap<String, List<DataClassify>>();
        for (DataClassify catalog : catalogs) {
            String key = catalog.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(catalog);
                } else {// 初始化
                    List<DataClassify> initCatalog = new ArrayList<DataClassify>();
                    initCatalog.add(catalog);
                    mapParam.put(key, initCatalog);
                }
            }
            if (catalog.getLevel() < minLevel) {
                minLevel = catalog.getLevel();
            }
        }

        for (String key : mapParam.keySet()) {
            List<DataClassify> myCatalogs = mapParam.get(key);
            Collections.sort(myCatalogs);
        }

        List<DataClassify> results = new ArrayList<>();
        for (DataClassify catalog : catalogs) {
            String key = catalog.getId();
            if (!StringUtils.isEmpty(key) && mapParam.containsKey(key)) {
                catalog.setChildren(mapParam.get(key));
            }
        }

        // Roots are chosen by level alone, so the returned roots may come from different parents.
        for (DataClassify catalog : catalogs) {
            if (catalog.getLevel() == minLevel) {
                results.add(catalog);
            }
        }

        return results;
    }

    /***
     * 功能描述：目录的排序
     * @param id
     * @param sortType
     * @return void
     **/
    public void sort(String id, int sortType) {
        // Moves a node among the siblings that share its pid by renumbering every sibling from 0
        // in list order. sortType 0 moves it to the top, 1 moves it up one place, 2 moves it down
        // one place, and any other value moves it to the bottom. The order from queryByParentId is
        // taken as the current order, and indexOf finds the node through DataClassify's equals.
        DataClassify catalog = dataClassifyDao.findById(id).orElse(null);
        List<DataClassify> sortCatalogs = dataClassifyDao.queryByParentId(catalog.getPid());
        if (null == sortCatalogs)
            return;
        int index = sortCatalogs.indexOf(catalog);
        if (-1 == index)
            return;
        int size = sortCatalogs.size();
        // A node already first cannot move to the top or up, and a node already last cannot move
        // down or to the bottom; both cases return with no sort changed.
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            return;
        } else if (index == (size - 1) && (sortType == 3 || sortType == 2)) {
            return;
        }
        if (0 == sortType) {
            int sortIndex = 0;
            catalog.setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i == index)
                    continue;
                DataClassify scatalog = sortCatalogs.get(i);
                scatalog.setSort(sortIndex++);
            }
        } else if (1 == sortType) {
            // Example with A, B and C, moving C at index 2: A gets 0 and B gets 1, then C gets 1
            // and B is rewritten to 2, giving A, C, B.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                DataClassify scatalog = sortCatalogs.get(i);
                if (i == index) {
                    scatalog.setSort(sortIndex - 1);
                    scatalog = sortCatalogs.get(i - 1);
                }
                scatalog.setSort(sortIndex++);
            }
        } else if (2 == sortType) {
            // Example with A, B and C, moving A at index 0: the skip makes A sort 1, B then takes
            // 2 - 2 = 0 and C gets 2, giving B, A, C.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                DataClassify scatalog = sortCatalogs.get(i);
                if (i == index) {
                    sortIndex++;
                } else if (i == (index + 1)) {
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }
                scatalog.setSort(sortIndex++);
            }
        } else {
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                if (i == index)
                    continue;
                DataClassify scatalog = sortCatalogs.get(i);
                scatalog.setSort(sortIndex++);
            }
            catalog.setSort(sortIndex++);
        }

        // Every sibling is saved because all of their sorts were renumbered.
        dataClassifyDao.saveAll(sortCatalogs);
    }


    /***
     * 功能描述：设置默认
     * @param id
     * @return void
     **/
    public void setDefault(String id) {
        // Every row under the same pid is cleared to 0 first and then this row is set to 1; the
        // reverse order would clear the row just set, leaving no default.
        DataClassify rcf = dataClassifyDao.findById(id).orElse(null);

        dataClassifyDao.updateDefaultByPid(0, rcf.getPid());
        dataClassifyDao.updateDefaultById(1, id);
    }

    /***
     * 获取最大的排序值
     **/
    public int queryMaxSortByPid(String pid){

        // A pid with no children gives 0. queryCatalogMaxSortByPid returns null in that case instead.
        Integer maxSort = dataClassifyDao.queryMaxSortByParentId(pid);
        return maxSort == null ? 0 : maxSort;
    }

    /***
     * 取消默认
     * @param id
     * @return void
     **/
    public void cancelSetDefault(String id) {
        // Only this row is cleared; its siblings are untouched, so the parent may end with no
        // default.
        dataClassifyDao.updateDefaultById(0, id);
    }

    /**
     * 功能描述: 清除目录树叶子节点中无用的大字段数据
     */
    public List<DataClassify> clearBigData(List<DataClassify> dataClassifies) {
        // Walks the tree recursively and blanks fields and databaseattribute only on nodes without
        // children, while nodes with children keep theirs. The same list is returned, changed in
        // place; a null or empty list gives a new empty list.
        if (dataClassifies != null && dataClassifies.size() > 0) {
            for (int i = 0; i < dataClassifies.size(); i++) {
                DataClassify dataClassify=dataClassifies.get(i);
                if(dataClassify.getChildren()!=null && dataClassify.getChildren().size()>0){
                    clearBigData(dataClassifies.get(i).getChildren());
                }
                else {
                    dataClassifies.get(i).setFields("");
                    dataClassifies.get(i).setDatabaseattribute("");
                }
            }
            return dataClassifies;
        }
        return new ArrayList<>();
    }

    public long count(String filterParam) {
        return dataClassifyDao.count(new QuerySpecification(filterParam));
    }

    public void save(DataClassify dataClassify) {
        dataClassifyDao.save(dataClassify);
    }

    public void addDataClassifyWeight(List<String> ids) {
        // A null or empty id list makes no repository call.
        if (ids!=null && ids.size()>0){
            dataClassifyDao.addDataClassifyWeight(ids);
        }
    }

    public void deleteDataClassifyWeight(List<String> ids) {
        if (ids!=null && ids.size()>0){
            dataClassifyDao.deleteDataClassifyWeight(ids);
        }
    }

    /**
     * numCount is the repository's count; yearCount and areaCount are the sizes of the lists the
     * repository returns, not their values.
     */
    public Map<String, Object> queryDataClassifyInfo(int type) {
        Map<String, Object> map = new HashMap<>();
        int numCount = dataClassifyDao.queryDataClassifyInfoNumCount(type);
        List<Integer> yearCount =dataClassifyDao.queryDataClassifyInfoYearCount(type);
        List<Integer> areaCount = dataClassifyDao.queryDataClassifyInfoAreaCount(type);
        map.put("numCount",numCount);
        map.put("yearCount",yearCount.size());
        map.put("areaCount",areaCount.size());
        return map;
    }

    public Map<String,Object> searchDataClassifyPageByHotTagsId(String hotTagsId,int rows,int start) {
        Map<String, Object> map = new HashMap<>();
        // rows and start are passed to the repository query in that order, and the query defines
        // how they page the result.
        List<DataClassify> dataClassifies = dataClassifyDao.searchDataClassifyPageByHotTagsId(hotTagsId, rows, start);
        // An empty page, also one past the end, still reports the real total.
        if (dataClassifies != null && dataClassifies.size() > 0) {
            long count = dataClassifyDao.searchDataClassifyPageCountByHotTagsId(hotTagsId);
            map.put("total", count);
            map.put("rows", dataClassifies);
        }else {
            map.put("total", dataClassifyDao.searchDataClassifyPageCountByHotTagsId(hotTagsId));
            map.put("rows", new ArrayList<>());
        }
        return map;
    }
}
