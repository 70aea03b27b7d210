/*
 * Manages one-map data items: creating and renaming them with name checks, deleting them with
 * their dependent rows, reordering items or the layers inside one item, saving analysis-service
 * settings, and answering lookups of an item's layers and analysis URL. Nearly every table is
 * keyed by the item id, so layers, fields, display fields, analyses and field relations are all
 * written and deleted through that id. When analysis settings are saved, the field list is fetched
 * from an HTTP analysis engine whose base address comes from system config. That list is used to
 * upsert field records and link them to table fields on the item.
 */
package com.garralin.ns.onemap.service.catalognew;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.analysis.AnalysisItemRepositroy;
import com.garralin.ns.onemap.dao.catalognew.DataItemCatalogRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapDisplayFieldsRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapFieldRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemLayerRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemRepository;
import com.garralin.ns.onemap.domain.analysis.AnalysisItem;
import com.garralin.ns.onemap.domain.catalognew.DataItemCatalog;
import com.garralin.ns.onemap.domain.catalognew.OneMapItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.dto.catalog.AnalysFieldDTO;
import com.garralin.ns.onemap.dto.catalog.AnalysURlDTO;
import com.garralin.ns.onemap.dto.catalog.AnalysYZFXDTO;
import com.garralin.ns.onemap.entity.OneMapFieldAnalys;
import com.garralin.ns.onemap.entity.OneMapFieldRelation;
import com.garralin.ns.onemap.entity.ThemeCatalog;
import com.garralin.ns.onemap.mapper.OneMapFieldRelationMapper;
import com.garralin.ns.onemap.service.OneMapFieldAnalysService;
import com.garralin.ns.onemap.service.OneMapFieldRelationService;
import com.garralin.ns.onemap.service.ThemeCatalogService;
import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OneMapItemService {
    private final Logger logger= LoggerFactory.getLogger(OneMapItemService.class);
    @Autowired
    OneMapItemRepository oneMapItemRepository;
    @Autowired
    OneMapItemLayerRepository oneMapItemLayerRepository;
    @Autowired
    OneMapFieldRepository oneMapFieldRepository;
    @Autowired
    OneMapAnalysisRepository oneMapAnalysisRepository;
    @Autowired
    OneMapDisplayFieldsRepository oneMapDisplayFieldsRepository;
    @Autowired
    DataItemCatalogRepository dataItemCatalogDao;
    @Autowired
    DataItemCatalogService dataItemCatalogService;
    @Autowired
    OneMapItemNewService oneMapItemNewService;
    @Autowired
    AnalysisItemRepositroy analysisItemRepositroy;
    @Autowired
    ThemeCatalogService themeCatalogService;
    @Autowired
    OneMapFieldAnalysService analysService;
    @Autowired
    OneMapFieldRelationService relationService;
    @Autowired
    OneMapFieldRelationMapper relationMapper;
    /**
     * Injected bean that supplies the path fragments getFieldList appends to the engine base URL.
     */
    @Autowired
    AnalysURlDTO analysURlDTO;
    /**
     * Read only by getFieldList, for the "linked-version" config entry.
     */
    @Autowired
    SysConfigRepository sysConfigDao;

    //新增数据项
    @Transactional(rollbackFor = Exception.class)
    public OneMapItem saveItem(OneMapItem oneMapItem)throws Exception{
        // A blank name is rejected before any query runs.
        if (StringUtils.isBlank(oneMapItem.getName()))
        {
            String message="名称不能为空";
            throw new Exception(message);
        }
        // Exact-match name filter parsed by QuerySpecification; it counts matches across the whole
        // item table, so any existing item with the same name blocks the insert.
        String filterParam="Q_name_S_EQ="+oneMapItem.getName();
        long nameCount=oneMapItemRepository.count(new QuerySpecification(filterParam));
        if (nameCount >0L)
        {
            String message="同一级目录下名称不能重复，名称【"+oneMapItem.getName()+"】已存在!";
            throw new Exception(message);
        }
        // On an empty table the first item gets sort 1; otherwise it gets one more than the sort
        // of the row findMax returns, e.g. 7 becomes 8.
        long dataCount=oneMapItemRepository.count();
        if (dataCount==0)
        {
            oneMapItem.setSort(1);
        }
        else
        {
            OneMapItem max=oneMapItemRepository.findMax();
            oneMapItem.setSort(max.getSort()+1);
        }
        OneMapItem responseItem =oneMapItemRepository.save(oneMapItem);
        return  responseItem;
    }

    //保存
    @Transactional(rollbackFor = Exception.class)
    public void saveOnMap(String id,String json){
       oneMapItemRepository.saveMap(id,json);
    }

    //获取全部
    public List<OneMapItem> findAllItem(String find) {
        // The literal strings "null" and "undefined" are treated the same as a real null and
        // return every item unfiltered.
        if("null".equals(find)||"undefined".equals(find)||find==null){
            return  oneMapItemRepository.findAll();
        }
        return oneMapItemRepository.findByName(find);

    }

    //分页查询 条件搜索
    public Page<OneMapItem> queryByFilter(String filterParam,
                                               String sortParam, int start, int limit) {
        // start is the zero-based page index passed to PageRequest.of, not a row offset, so
        // start=2 with limit=10 yields rows 20 to 29.
        Page<OneMapItem> results = oneMapItemRepository
                .findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit,
                        QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }

    //删除数据项
    @Transactional(rollbackFor = Exception.class)
    public void deleteItem(String id)throws Exception {
        // Three dependency checks run before anything is deleted, in this order: data-item
        // catalog, application analysis plan, theme catalog; the first hit throws and nothing is
        // removed.
        DataItemCatalog byLogicLayerIds = dataItemCatalogDao.findFirstByLogicLayerId(id);
        if (byLogicLayerIds!=null){
            throw new Exception("数据项已挂接至【数据项目录】，请先删除对应的目录节点【"+byLogicLayerIds.getName()+"】");
        }
        List<AnalysisItem> analysisItemsByItemId = analysisItemRepositroy.findAnalysisItemsByItemId(id);
        if (analysisItemsByItemId.size()>0){
            throw new Exception("数据项的分析服务已挂接至【应用分析方案】，请先删除对应的目录节点【"+analysisItemsByItemId.get(0).getName()+"】");
        }
        List<ThemeCatalog> themeCatalogs = themeCatalogService.queryByLid(id);
        if (themeCatalogs.size()>0){
            throw new Exception("数据项已挂接至【专题目录配置】，请先删除对应的目录节点");
        }
        // The item row and every child row keyed by its id are removed in one transaction, so a
        // failure in any delete rolls back all of them.
        oneMapItemRepository.deleteById(id);
        oneMapItemLayerRepository.deleteOneMapItemLayerByItemId(id);
        oneMapFieldRepository.deleteOneMapItemFieldsByPid(id);
        oneMapDisplayFieldsRepository.deleteOneMapDisplayFieldsByPid(id);
        oneMapAnalysisRepository.deleteOneMapItemAnalysisByItemId(id);
        // Field relations are stored through a MyBatis-Plus mapper rather than a JPA repository,
        // hence the lambda query on itemId.
        relationMapper.delete(Wrappers.<OneMapFieldRelation>lambdaQuery()
                .eq(OneMapFieldRelation::getItemId,id));
    }

    //基础信息修改
    @Transactional(rollbackFor = Exception.class)
    public void upItem(OneMapItem oneMapItem)throws Exception {
        if (StringUtils.isBlank(oneMapItem.getName())){
            String message = "名称不能为空";
           throw new Exception( message);
        }
        // counts is given the item's own id, so keeping the current name passes and only a clash
        // with another item fails.
        int nameCount =oneMapItemRepository.counts(oneMapItem.getId(),oneMapItem.getName());
        if (nameCount>0){
            String message = "同一级目录下名称不能重复，名称【"+ oneMapItem.getName()+ "】已存在!";
          throw new Exception(  message);
        }
        // Only these listed columns are written; other columns on the stored row keep their
        // values.
        oneMapItemRepository.upDateItem(oneMapItem.getId(),oneMapItem.getName(), oneMapItem.getAutoload(),oneMapItem.getShowlabel(), oneMapItem.getXmax(),oneMapItem.getYmax(), oneMapItem.getXmin(),oneMapItem.getYmin(),oneMapItem.getOpacity(),oneMapItem.getDescription());
        // After the row changes, the catalog JSON of every catalog that links this item is
        // rebuilt, and the new name is pushed to theme catalog entries.
        upDataJsons(oneMapItem.getId());
        this.themeCatalogService.updateByLid(oneMapItem.getId(),oneMapItem.getName());
    }

    //总行数
    public int countAll() {
        // The long count is narrowed to int.
        return (int) oneMapItemRepository.count();
    }

    //sort
    @Transactional(rollbackFor = Exception.class)
    public void sort(String id, Integer sort,Integer sortType,String itemId)throws Exception {
        // sortType selects the move: 1 top, 2 bottom, 3 up, 4 down; sort is the moved row's
        // current sort value, and null sortType or any other code changes nothing.
        if(sortType==null){
            return;
        }
        // An empty itemId means whole data items are reordered; a non-empty itemId means layers
        // within that item are reordered instead.
        if(itemId==null||itemId.isEmpty()){
          long nameCount=oneMapItemRepository.count();
            // With fewer than two rows there is nothing to reorder.
            if(nameCount<2){
                return;
            }
            switch (sortType) {
                case 1: //置顶
                    // Moving to the top gives the row max+1 and leaves other rows alone, e.g.
                    // sorts 1..5 with row 3 moved become 1,2,4,5,6, leaving a gap.
                    OneMapItem max=oneMapItemRepository.findMax();
                    if(id.equals(max.getId())){
                        return;
                    }
                    oneMapItemRepository.upSort(id,max.getSort()+1);
                    break;
                case 2: //置底
                    // Moving to the bottom raises each row returned for the moved row's sort by
                    // one, then hands the old minimum to the moved row; if the query returns rows
                    // 1 and 2 for sort 3, they become 2 and 3 and the moved row takes 1.
                    OneMapItem min=oneMapItemRepository.findMin();
                    if(id.equals(min.getId())){
                        return;
                    }
                    List<OneMapItem> list=oneMapItemRepository.findOneMapItemBySortBefore(sort);
                    for ( OneMapItem item:list){
                        //每个下标+1
                        oneMapItemRepository.upSort(item.getId(), item.getSort()+1);
                    }
                    //自身取原最小排序值
                    oneMapItemRepository.upSort(id, min.getSort() );
                    break;
                case 3: //上移
                    //上面的排序比自己大
                    OneMapItem SortS=oneMapItemRepository.findSortUp(sort);
                    if(SortS==null){
                        return;
                    }
                    oneMapItemRepository.upSort(SortS.getId(),sort);
                    oneMapItemRepository.upSort(id,SortS.getSort());

                    break;
                case 4: //下移
                    //下面的排序比自己小
                    OneMapItem SortA=oneMapItemRepository.findSortDown(sort);
                    if(SortA==null){
                        return;
                    }
                    oneMapItemRepository. upSort(SortA.getId(),sort);
                    oneMapItemRepository. upSort(id,SortA.getSort());
                    break;
            }

        }
        // Complementary to the earlier check, so only one of the two branches runs per call.
        if(itemId!=null&&!itemId.isEmpty()){
            // Same top, bottom, up and down scheme as above, but every count, lookup and update is
            // scoped to the layers of itemId.
            long nameCount=oneMapItemLayerRepository.countOneMapItemLayerByItemId(itemId);
            if(nameCount<2){
                return;
            }
            switch (sortType) {
                case 1: //置顶
                    OneMapItemLayer max=oneMapItemLayerRepository.findMax(itemId);
                    if(id.equals(max.getId())){
                        return;
                    }
                    oneMapItemLayerRepository.upSort(id,max.getSort()+1);
                    break;
                case 2: //置底
                    OneMapItemLayer min=oneMapItemLayerRepository.findMin(itemId);
                    if(id.equals(min.getId())){
                        return;
                    }
                    // Layers returned for itemId and the moved sort are each raised by one before
                    // the moved layer takes the old minimum.
                    List<OneMapItemLayer> list=oneMapItemLayerRepository.findOneMapItemLayerByItemId(itemId,sort);
                    for ( OneMapItemLayer item:list){
                        //每个下标+1
                        oneMapItemLayerRepository.upSort(item.getId(), item.getSort()+1);
                    }
                    //自身取原最小排序值
                    oneMapItemLayerRepository.upSort(id, min.getSort() );
                    break;
                case 3: //上移
                    //上面的排序比自己大
                    OneMapItemLayer SortS=oneMapItemLayerRepository.findSortUp(itemId,sort);
                    if(SortS==null){
                        return;
                    }
                    oneMapItemLayerRepository.upSort(SortS.getId(),sort);
                    oneMapItemLayerRepository.upSort(id,SortS.getSort());
                    break;
                case 4: //下移
                    //下面的排序比自己小
                    OneMapItemLayer SortA=oneMapItemLayerRepository.findSortDown(itemId,sort);
                    if(SortA==null){
                        return;
                    }
                    oneMapItemLayerRepository.upSort(SortA.getId(),sort);
                    oneMapItemLayerRepository.upSort(id,SortA.getSort());
                    break;
            }
        }

    }

    /**
     * Maps an analysis type code to the api selector getFieldList uses to pick a URL fragment:
     * "1", "2" and "3" choose a fragment, while "HTTP" types get none appended.
     */
    public enum AnalysType {
        yzfx("111","1"),
        sjcx("112","2"),
        hztj("113","3"),
        lshs("115","HTTP"),
        glfx("114","HTTP");

        private String type;
        private String api;

        AnalysType(String type, String api) {
            this.api = api;
            this.type = type;
        }

        /**
         * Linear scan over the constants; an unknown or null code returns null.
         */
        public static String getApi(String type) {
            for (AnalysType analys : AnalysType.values()) {
                if (analys.type.equals(type)) {
                    return analys.api;
                }
            }
            return null;
        }
    }

    /**
     * 保存分析服务设置
     *
     * @param params 分析服务参数
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveAnalys(String params) throws Exception {
        // params is a JSON array; each element becomes an analysis row that is either new (blank
        // id) or existing.
        List<OneMapItemAnalysis> list = JSONObject.parseArray(params, OneMapItemAnalysis.class);
        List<String> keys = new ArrayList<>();
        // First pass only validates: for types other than 114 and 115 with a non-empty key, a key
        // already used elsewhere is collected by name, and the whole batch is rejected before any
        // write.
        for (OneMapItemAnalysis item : list) {
            if (!"114".equals(item.getType()) && !"115".equals(item.getType())) {
                if (!"".equals(item.getKey())) {
                    Integer byKey = oneMapAnalysisRepository.findByKeyNot(item.getKey(), item.getId(), item.getType());
                    if (byKey > 0) {
                        keys.add(item.getName());
                    }
                }
            }
        }
        if (keys.size() > 0) {
            String msg = "分析服务方案 " + keys + " 已被其他数据项配置！";
            throw new Exception(msg);
        }
        // Holds the item id of the last entry whose key changed; it drives the cleanup of emptied
        // relation rows after the loop.
        String clearId = null;
        for (OneMapItemAnalysis item : list) {
            // flag turns false when an existing row keeps its stored key, which skips refetching
            // fields from the engine.
            Boolean flag = true;
            if (StringUtils.isNotBlank(item.getId())) {
                // The id must exist; Optional.get throws otherwise, which rolls back the whole
                // save.
                Optional<OneMapItemAnalysis> byId = oneMapAnalysisRepository.findById(item.getId());
                String key = byId.get().getKey();
                // Only a non-blank stored key that differs from the new one triggers clearing:
                // display fields for this item and type are dropped, and the matching field-id
                // column is nulled on every relation of the item.
                if (StringUtils.isNotBlank(key)) {
                    if (!key.equals(item.getKey())) {
                        oneMapDisplayFieldsRepository.deleteByItemidAndType(item.getItemId(), item.getType());
                        clearId = item.getItemId();
                        LambdaUpdateWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaUpdate();
                        wrapper.eq(OneMapFieldRelation::getItemId, item.getItemId());
                        // Type picks the column to clear: 111 yzfx, 112 sjcx, 113 hztj; other
                        // types set no column.
                        if ("111".equals(item.getType())) {
                            wrapper.set(OneMapFieldRelation::getYzfxFid, null);
                        } else if ("112".equals(item.getType())) {
                            wrapper.set(OneMapFieldRelation::getSjcxFid, null);
                        } else if ("113".equals(item.getType())) {
                            wrapper.set(OneMapFieldRelation::getHztjFid, null);
                        }
                        // For 114 and 115 the wrapper has no set clause, so the relation update is
                        // skipped.
                        if (!"114".equals(item.getType()) && !"115".equals(item.getType())) {
                            this.relationService.update(wrapper);
                        }
                    } else {
                        flag = false;
                    }
                }
            }
            // A new row is inserted whole; an existing row has only its key and name updated.
            if (StringUtils.isBlank(item.getId())) {
                oneMapAnalysisRepository.save(item);
            } else {
                oneMapAnalysisRepository.updateInfo(item.getId(), item.getKey(), item.getName());
            }

            // Fields are fetched only for types 111 and 112, and only when the key is non-blank
            // and either new or changed.
            if (StringUtils.isNotBlank(item.getKey()) && flag) {
                if (!"114".equals(item.getType()) && !"113".equals(item.getType()) && !"115".equals(item.getType())) {
                    //获取引擎的返回值
                    List<AnalysFieldDTO> fieldList = this.getFieldList(item);
                    for (AnalysFieldDTO fieldDTO : fieldList) {
                        OneMapFieldRelation relation = new OneMapFieldRelation();
                        OneMapFieldAnalys oneMapFieldAnalys = new OneMapFieldAnalys();

                        oneMapFieldAnalys.setField(fieldDTO.getReturnName());
                        oneMapFieldAnalys.setFieldType(fieldDTO.getType());
                        oneMapFieldAnalys.setKey(item.getKey());
                        oneMapFieldAnalys.setAlias(fieldDTO.getAlias());
                        LambdaUpdateWrapper<OneMapFieldAnalys> wrapper = Wrappers.lambdaUpdate();
                        wrapper.eq(OneMapFieldAnalys::getKey, item.getKey()).eq(OneMapFieldAnalys::getField, fieldDTO.getReturnName());
                        // Upserts the field record keyed by analysis key and returned field name,
                        // then reads it back by the same pair to get its id.
                        this.analysService.saveOrUpdate(oneMapFieldAnalys, wrapper);
                        OneMapFieldAnalys one = this.analysService.getOne(new QueryWrapper<OneMapFieldAnalys>().eq("f_key", item.getKey()).eq("f_field", fieldDTO.getReturnName()));
                        String id = one.getId();

                        relation.setItemId(item.getItemId());
                        relation.setTableFieldName(fieldDTO.getName());
                        // The relation is matched on item id and table field name, which is the
                        // DTO name rather than the returned name.
                        LambdaQueryWrapper<OneMapFieldRelation> wrappers = Wrappers.<OneMapFieldRelation>lambdaQuery().eq(OneMapFieldRelation::getItemId, item.getItemId()).eq(OneMapFieldRelation::getTableFieldName, fieldDTO.getName());
                        boolean updateYz;
                        // Type 112 writes the same field id into both the sjcx and hztj columns;
                        // if the update matches no row, saveOfRelation inserts one.
                        switch (item.getType()) {
                            case "111":
                                relation.setYzfxFid(id);
                                updateYz = this.relationService.update(relation, wrappers);
                                this.saveOfRelation(updateYz, relation);
                                break;
                            case "112":
                                relation.setSjcxFid(id);
                                relation.setHztjFid(id);
                                boolean updateSj = this.relationService.update(relation, wrappers);
                                this.saveOfRelation(updateSj, relation);
                                break;
                        }
                    }
                }
            }
        }

        // Deletes relation rows of that item whose table field name and every field-id column are
        // all null, as left behind by the clearing step above.
        if (StringUtils.isNotBlank(clearId)) {
            // 脏数据删除
            LambdaQueryWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaQuery();
            wrapper.isNull(OneMapFieldRelation::getTableFieldName)
                    .isNull(OneMapFieldRelation::getYzfxFid)
                    .isNull(OneMapFieldRelation::getSjcxFid)
                    .isNull(OneMapFieldRelation::getHztjFid)
                    .isNull(OneMapFieldRelation::getLshsFid)
                    .eq(OneMapFieldRelation::getItemId, clearId);
            this.relationMapper.delete(wrapper);
        }
    }

    /**
     * 保存关联关系
     *
     * @param flag     操作状态
     * @param relation 关联关系
     */
    private void saveOfRelation(boolean flag, OneMapFieldRelation relation) {
        // Inserts only when the preceding update matched no row, and the insert is made with a
        // null table field name.
        if (!flag) {
            relation.setTableFieldName(null);
            this.relationService.save(relation);
        }
    }

    private List<AnalysFieldDTO> getFieldList(OneMapItemAnalysis item) throws Exception {
        // The config value is a JSON map whose "default" entry names another key; that key's value
        // is the base URL, e.g. {"default":"a","a":"base"} yields "base".
        SysConfig sysConfig = sysConfigDao.queryByKey("linked-version");
        String value = sysConfig.getValue();
        Map<String, String> analysMap = JSON.parseObject(value, Map.class);
        String url = analysMap.get(analysMap.get("default"));
        // Api selectors "2" and "3" both append the SJCX path; "HTTP" or null append nothing.
        String type = AnalysType.getApi(item.getType());
        if ("1".equals(type)) {
            url += analysURlDTO.getAnalysQueryYZFX();
        } else if ("2".equals(type)) {
            url += analysURlDTO.getAnalysQuerySJCX();
        } else if ("3".equals(type)) {
            url += analysURlDTO.getAnalysQuerySJCX();
        }
        List<AnalysFieldDTO> fieldList = new ArrayList<>();
        // String.replace substitutes every "?" in the assembled URL with the analysis key before
        // the GET request.
        String replace = url.replace("?", item.getKey());
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(replace));
        // Errors are checked at two levels, the top-level "error" and then "error" inside
        // "Results"; either one aborts the save.
        String errors = jsonObject.getString("error");
        if (StringUtils.isNotBlank(errors)) {
            throw new Exception(errors + "【分析服务引擎报错！请检查配置！】");
        }
        Object data = jsonObject.get("Results");
        Map<String, Object> map = JSON.parseObject(data.toString(), Map.class);
        String error = (String) map.get("error");
        if (StringUtils.isNotBlank(error)) {
            throw new Exception(error + "【分析服务引擎报错！请检查配置！】");
        }
        Object result = map.get("resultsInfo");
        // resultsInfo is parsed as a tree of nodes whose children carry the fields.
        List<AnalysYZFXDTO> analysYZFXDTOS = JSON.parseArray(result.toString(), AnalysYZFXDTO.class);
        // Fields are the children of the node named "Results" (case-insensitive), going one level
        // deeper when a child is also named "Results"; without such a node the method returns
        // an empty list.
        for (AnalysYZFXDTO analys : analysYZFXDTOS) {
            if ("Results".equalsIgnoreCase(analys.getName())) {
                List<AnalysYZFXDTO> children = analys.getChildren();
                // The loop walks the original child list even after children is reassigned, so
                // when several children are named Results, the last one wins.
                for (AnalysYZFXDTO analysYZFXDTO : children) {
                    if ("Results".equalsIgnoreCase(analysYZFXDTO.getName())) {
                        children = analysYZFXDTO.getChildren();
                    }
                }
                // Tag "0" uses the node name as the table field name, otherwise its
                // tableFieldName; type "String" or "string" maps to string, any other non-blank
                // type to number, and a blank type stays unset.
                fieldList = children.stream().map(a -> {
                    AnalysFieldDTO analysFieldDTO = new AnalysFieldDTO();
                    if ("0".equals(a.getTag())) {
                        analysFieldDTO.setName(a.getName());
                    } else {
                        analysFieldDTO.setName(a.getTableFieldName());
                    }
                    analysFieldDTO.setReturnName(a.getName());
                    analysFieldDTO.setAlias(a.getAlias());
                    if (StringUtils.isNotBlank(a.getType())) {
                        if ("String".equals(a.getType()) || "string".equals(a.getType())) {
                            analysFieldDTO.setType("string");
                        } else {
                            analysFieldDTO.setType("number");
                        }
                    }
                    return analysFieldDTO;
                }).collect(Collectors.toList());
            }
        }
        return fieldList;
    }

    //查询分析方案
    @Transactional(rollbackFor = Exception.class)
    public List<OneMapItemAnalysis> listAnalys(String itemId) {
        return oneMapAnalysisRepository.findByItemId(itemId);
    }

    //修改数据目录脚本
    public void upDataJsons(String id) throws Exception {
        // The same catalog type can be listed more than once, so duplicates are removed before
        // rebuilding, e.g. [2,2,5] rebuilds catalogs 2 and 5 once each.
        List<Integer> type = dataItemCatalogDao.findByLogicLayerId(id);
        type=type.stream().distinct().collect(Collectors.toList());
        for (Integer item:type){
            dataItemCatalogService.updateCatalogJson(item);
        }

    }

    //数据项查询
    public HashMap<String, Object> queryLayer(String name, String type) throws Exception {
        // The lookup requires an existing item name; type defaults to "111" when blank, and the
        // item must have an analysis of that type, otherwise an exception names the item.
        HashMap<String, Object> map = new HashMap<>();
        if (StringUtils.isBlank(name)) {
            throw new Exception("请输入数据项名字！");
        }
        OneMapItem oneMapItem = oneMapItemRepository.findOneMapItemByName(name);
        if (oneMapItem == null) {
            throw new Exception("数据项【" + name + "】不存在！");
        }
        //获取全部数据
        List<OneMapItemLayer> allVersion = oneMapItemLayerRepository.findByItemId(oneMapItem.getId());
        if (StringUtils.isBlank(type)) {
            type = "111";
        }
        OneMapItemAnalysis analysis = oneMapAnalysisRepository.findByItemIdAndType(oneMapItem.getId(), type);
        if (analysis == null) {
            throw new Exception("数据项【" + name + "】未配置该类型的分析服务！");
        }
        // The result holds every layer of the item under "versions" and the URL findUrl builds
        // from the analysis key and type under "analysUrl".
        String url = oneMapItemNewService.findUrl(analysis.getKey(), type);
        map.put("versions", allVersion);
        map.put("analysUrl", url);
        return map;
    }

}
