/*
 * Manages catalog tree nodes stored as DataTree rows through MyBatis-Plus. Writes check the node's
 * fields and reject duplicate names before saving, level-2 nodes get a "jbxx" JSON built from the
 * metadata of their data type, and a delete removes every row the recursive mapper query returns.
 * Reads build parent/child trees, pages, exports and view summaries. Tree and page reads restrict
 * rows to the caller's role grants, which are found from the access_token header of the current
 * servlet request, so those methods only work on a thread bound to a web request. buildDataTree
 * turns comma-separated filter fields into lists before the mapper queries that take the DataTree
 * as a filter.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.pinyin.PinyinUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.annotation.BeanExportField;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.BeanChangeUtil;
import com.garralin.ns.share.entity.CatalogRoleInfo;
import com.garralin.ns.share.entity.DataCatalogRole;
import com.garralin.ns.share.entity.DataTree;
import com.garralin.ns.share.entity.MetaData;
import com.garralin.ns.share.mapper.DataTreeMapper;
import com.garralin.ns.share.mapper.MetaDataMapper;
import com.garralin.ns.share.service.DataCatalogRoleService;
import com.garralin.ns.share.service.DataTreeService;
import com.garralin.ns.sys.domain.Dict2Values;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.impl.DictService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class DataTreeServiceImpl extends ServiceImpl<DataTreeMapper, DataTree> implements DataTreeService {

    /**
     * Shared by both tree-building methods so that BaseTreeUtil reads "id" as the node key, "pid"
     * as the parent link and "createTime" as the weight.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")
            .setWeightKey("createTime")
            .setIdKey("id");

    @Resource
    private DictService dictService;
    @Resource
    private MetaDataMapper metaDataMapper;
    @Resource
    private ITokenService iTokenService;

    @Autowired
    private DataCatalogRoleService dataCatalogRoleService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addDataTree(List<DataTree> dataTreeList) throws Exception {
        // An empty list is rejected with an exception. Because rollbackFor covers Exception, a
        // failure at any point leaves nothing saved.
        if (!dataTreeList.isEmpty()) {
            // One timestamp for the whole batch, so every node in one call has the same createTime
            // and therefore the same weight.
            Date now = new Date();
            for (DataTree dataTree : dataTreeList) {
                dataTree.setCreateTime(now);
                // Each node is checked only against rows already stored, since saveBatch runs
                // after the loop. Two entries in the same list with the same name, catalog and
                // parent both pass the check.
                buildNewDataTree(dataTree);
            }
            saveBatch(dataTreeList);
        } else {
            throw new Exception("新增数据格式错误，请联系管理员！");
        }
    }

    @Override
    public void buildNewDataTree(DataTree dataTree) throws Exception {
        //判断是否重名
        judgeSameName(dataTree);
        // judgeSameName has already ensured level is set, so unboxing is safe here. Nodes of any
        // other level keep whatever jsonInfo they arrived with.
        if (dataTree.getLevel() == 2) {
            //更新jbxx
            List<MetaData> metaDataList = metaDataMapper.getMetaDataListByDataType(dataTree.getDataType());
            JSONObject jsonObject = new JSONObject();
            //获取数据类型名称
            DictValue dictValue = dictService.findDictValueByDictKey("dataType",dataTree.getDataType());
            metaDataList.forEach(metaData -> {
                JSONObject baseInfo = new JSONObject();
                // The key is the first letter of each character's pinyin, joined with no
                // separator; for example, a metadata name of 数据类型 gives "sjlx".
                baseInfo.put("id", PinyinUtil.getFirstLetter(metaData.getName(), ""));
                baseInfo.put("name",metaData.getName());
                // Only the data-type entry is pre-filled, with the raw code as value and the
                // dictionary's display text as dataType; every other entry starts with an empty
                // value.
                if ("数据类型".equals(metaData.getName())) {
                    baseInfo.put("value",dataTree.getDataType());
                    baseInfo.put("dataType",dictValue.getItemText());
                } else {
                    baseInfo.put("value","");
                }
                baseInfo.put("type",metaData.getType());
                baseInfo.put("defaultValues",metaData.getDefaultValues());
                baseInfo.put("isNull",metaData.getIsNull());
                //内容
                jsonObject.put(metaData.getName(),baseInfo);
            });
            JSONObject object = new JSONObject();
            object.put("jbxx",jsonObject);
            // Replaces the node's entire jsonInfo with an object whose only key is "jbxx".
            dataTree.setJsonInfo(object);

        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteDataTree(DataTree dataTree) {
        List<String> idList = new ArrayList<>();
        idList.add(dataTree.getId());
        //找出子目录树
        List<DataTree> dataTreeList = baseMapper.recursiveQueryFromParentToChildById(idList);
        if (ObjectUtil.isNotEmpty(dataTreeList)) {
            idList = dataTreeList.stream().map(DataTree::getId).collect(Collectors.toList());
            removeByIds(idList);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateDataTree(DataTree dataTree) throws Exception {
        //判断是否重名
        judgeSameName(dataTree);
        // The name check above excludes this node's own id, so renaming a node to its current name
        // does not count as a clash.
        saveOrUpdate(dataTree);
    }

    @Override
    public List<Tree<String>> queryDataTreeList(DataTree dataTree) throws Exception {
        List<Tree<String>> dataTreeList = new ArrayList<>();
        //判断主分类目录id
        if (StrUtil.isNotBlank(dataTree.getDataCatalogId())) {
            //查询目录树中与关键字匹配的所有数据
            List<DataTree> dataTrees = baseMapper.queryDataTreeList(dataTree, null);

            //查询当前拥有的目录树
            dataTrees = getRoleDataTree(dataTrees, dataTree.getDataCatalogId());

            // With a name keyword, the matches alone would be disconnected fragments, so they are
            // replaced by the matches plus all their ancestors. The ancestors added here do not go
            // through the role filter again.
            if (!dataTrees.isEmpty() && StrUtil.isNotBlank(dataTree.getName())) {
                //查询匹配节点及其所有父节点
                List<String> idList = dataTrees.stream().map(DataTree::getId).collect(Collectors.toList());
                dataTrees = baseMapper.recursiveQueryFromChildToParentById(idList);
            }
            dataTreeList = BaseTreeUtil.listBuildTree(dataTrees, DataTree.class, treeNodeConfig);
        }

        return dataTreeList;
    }

    @Override
    public List<DataTree> getChildrenDataByPid(DataTree dataTree) {
        List<DataTree> dataTreeList = new ArrayList<>();
        // Both pid and catalog id are required; if either is missing, an empty list is returned.
        // Only direct children are returned, not deeper descendants.
        if (StrUtil.isNotBlank(dataTree.getPid()) && StrUtil.isNotBlank(dataTree.getDataCatalogId())) {
            QueryWrapper<DataTree> dataTreeQueryWrapper = new QueryWrapper<>();
            dataTreeQueryWrapper.lambda()
                    .eq(DataTree::getDataCatalogId, dataTree.getDataCatalogId())
                    .eq(DataTree::getPid, dataTree.getPid());
            dataTreeList = list(dataTreeQueryWrapper);
        }
        return dataTreeList;
    }

    @Override
    public IPage<DataTree> queryDataTreePage(DataTree dataTree) throws Exception {
        //判断前端传的参数
        if (ObjectUtil.isEmpty(dataTree.getRows()) || ObjectUtil.isEmpty(dataTree.getPage())) {
            throw new Exception("分页参数为空，请联系管理员！");
        }
        if (StrUtil.isBlank(dataTree.getSortName()) || StrUtil.isBlank(dataTree.getOrderType())) {
            throw new Exception("排序参数为空，请联系管理员！");
        }
        if (StrUtil.isBlank(dataTree.getDataCatalogId())) {
            throw new Exception("目录分类为空，请联系管理员！");
        }
        // Without an explicit level, only level-2 nodes are paged.
        if (ObjectUtil.isEmpty(dataTree.getLevel())) {
            //只查叶子目录
            dataTree.setLevel(2);
        }
        Page<DataTree> dataTreePage = new Page<>(dataTree.getPage(), dataTree.getRows());
        // Must run before the mapper call, because the query reads the split list fields.
        buildDataTree(dataTree);

        //根据角色id查找分配的数据
        List<String> roleDataList = getRoleDataList(dataTree.getDataCatalogId());

        IPage<DataTree> dataTreeIPage = baseMapper.queryDataTreeList(dataTreePage, dataTree, roleDataList);
        List<DataTree> records = dataTreeIPage.getRecords();

        dataTreePage.setRecords(records);
        return dataTreeIPage;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addViewNumById(String id) {
        DataTree dataTree = getById(id);
        if (ObjectUtil.isNotEmpty(dataTree)) {

            // Missing counters start from zero; for example, viewNum null and todayViewNum 5
            // become 1 and 6. The counts are read and then written back, so this is not an atomic
            // database increment.
            if (ObjectUtil.isEmpty(dataTree.getViewNum())){
                dataTree.setViewNum(0);
            }
            if (ObjectUtil.isEmpty(dataTree.getTodayViewNum())){
                dataTree.setTodayViewNum(0);
            }

            dataTree.setViewNum(dataTree.getViewNum() + 1);
            dataTree.setTodayViewNum(dataTree.getTodayViewNum() + 1);
            saveOrUpdate(dataTree);
        }
    }

    @Override
    public List<Map> getExportDataTreeList(DataTree dataTree) {

        List<Map> exportDataList = new ArrayList<>();

        buildDataTree(dataTree);

        List<DataTree> dataTreeList = baseMapper.queryDataTreeList(dataTree, null);
        if (ObjectUtil.isNotEmpty(dataTreeList)) {

            List<Dict2Values> dict2ValuesList = dictService.queryDictValuesByDictKeys("dataType", 1);
            List<DictValue> dictValueList = new ArrayList<>();
            if (!dict2ValuesList.isEmpty()) {
                // If the dictionary result is non-empty but has no "dataType" entry,
                // requireNonNull throws a NullPointerException.
                dictValueList = Objects.requireNonNull(dict2ValuesList.stream()
                        .filter(dict2Values -> "dataType".equals(dict2Values.getKey())).findFirst().orElse(null)).getDictValues();
            }
            // Only fields declared directly on DataTree are scanned, not inherited ones. Each
            // annotated field becomes one map column keyed by its fieldDesc.
            Field[] fields = DataTree.class.getDeclaredFields();
            //取携带注解的字段
            List<Field> beanExportFields = Arrays.stream(fields)
                    .filter(field -> ObjectUtil.isNotNull(field.getAnnotation(BeanExportField.class)))
                    .collect(Collectors.toList());
            for (DataTree data : dataTreeList) {

                if (!dictValueList.isEmpty()) {
                    // Replaces the code with its display text on the in-memory entity only; codes
                    // with no dictionary match are kept as they are.
                    data.setDataType(
                            dictValueList.stream()
                                    .filter(dictValue -> dictValue.getItemValue().equals(data.getDataType()))
                                    .findFirst().map(DictValue::getItemText).orElse(data.getDataType())
                    );
                }

                Map<String, Object> map = new HashMap<>(10);
                beanExportFields.forEach(field -> {
                    BeanExportField beanExportField = field.getAnnotation(BeanExportField.class);
                    map.put(beanExportField.fieldDesc(), BeanChangeUtil.getFieldValue(field.getName(), data));
                });
                exportDataList.add(map);
            }
        }
        return exportDataList;
    }

    @Override
    public Map<String, Object> getDataSearchInfo(String catalogId) {
        // The mapper's view map is copied into a HashMap so the list of records can be added to
        // it.
        Map<String, Object> mapList = new HashMap<>(baseMapper.getViewMap(catalogId));
        // Page 1 with size 4, so at most four records go under "一级目录数据".
        Page<DataTree> dataTreePage = new Page<>(1,4);
        IPage<DataTree> dataTreeIPage = baseMapper.getDataSearchListInfo(dataTreePage, catalogId);
        mapList.putAll(MapUtil.of("一级目录数据", dataTreeIPage.getRecords()));
        return mapList;
    }

    @Override
    public List<Tree<String>> getDataSearchInfoByBusinessType(String catalogId) {
        List<DataTree> dataTreeList = new ArrayList<>();
        // Walks three fixed levels: roots under pid "-1" queried with level 1, their children with
        // level 1, and grandchildren with level 2. Each query is capped at 4 records, so the tree
        // holds at most 4 + 16 + 64 = 84 nodes.
        List<DataTree> firstList = getDataSearchInfoByBusinessType(catalogId,"-1",1);
        if (!firstList.isEmpty()) {
            dataTreeList.addAll(firstList);
            firstList.forEach(dataTree -> {
                List<DataTree> secondList = getDataSearchInfoByBusinessType(catalogId,dataTree.getId(),1);
                if (!secondList.isEmpty()) {
                    dataTreeList.addAll(secondList);
                    secondList.forEach(data -> dataTreeList.addAll(getDataSearchInfoByBusinessType(catalogId,data.getId(),2)));
                }
            });
        }
        if (!dataTreeList.isEmpty()) {
            return BaseTreeUtil.listBuildTree(dataTreeList, DataTree.class, treeNodeConfig);
        }
        // An empty result skips tree building and returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public List<Map<String, Object>> getDataSearchInfoByDataType(String catalogId) {
        return baseMapper.getDataSearchInfoByDataType(catalogId);
    }

    /**
     * 根据角色id查找分配的数据
     */
    private List<String> getRoleDataList(String dataCatalogId) throws Exception {
        // Only works while a request is bound to the current thread; the token comes from the
        // "access_token" header and a missing header throws.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        String token = request.getHeader("access_token");
        if (token == null) {
            throw new Exception("access_token不能为空！");
        }

        List<SimpleRole> roleList = iTokenService.getRolesByToken(token);
        List<String> roleIds = roleList.stream().map(m -> {return m.getId();}).collect(Collectors.toList());
        // Role id "1" is treated as the root role.
        List<String> rootRole = roleIds.stream().filter(f -> "1".equals(f)).collect(Collectors.toList());

        List<DataCatalogRole> dataCatalogRoles = dataCatalogRoleService.list(Wrappers.lambdaQuery(DataCatalogRole.class).eq(CatalogRoleInfo::getCatalogId,dataCatalogId).in(CatalogRoleInfo::getRoleId, roleIds));
        HashSet<String> selectSet = new HashSet<>();
        for (DataCatalogRole role : dataCatalogRoles) {
            String selectId = role.getSelectId();
            // Each grant's selectId is a comma-separated list of node ids, and the set removes
            // duplicates across grants; for example, "a,b" and "b,c" give {a, b, c}.
            HashSet<String> set = new HashSet<>(Arrays.asList(selectId.split(",")));
            selectSet.addAll(set);
        }
        List<String> collect = selectSet.stream().collect(Collectors.toList());
        // Root returns null, which callers pass on as "no restriction"; any other caller gets the
        // union of their grants, which may be empty.
        return rootRole.size() > 0 ? null : collect;
    }

    public List<DataTree> getRoleDataTree(List<DataTree> dataTrees, String dataCatalogId) throws Exception {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        String token = request.getHeader("access_token");
        if (token == null) {
            throw new Exception("access_token不能为空！");
        }

        List<SimpleRole> roleList = iTokenService.getRolesByToken(token);
        List<String> roleIds = roleList.stream().map(m -> {return m.getId();}).collect(Collectors.toList());
        // The optional "system_id" header only matters together with the menu check below.
        String systemId = request.getHeader("system_id");

        List<String> rootRole = roleIds.stream().filter(f -> "1".equals(f)).collect(Collectors.toList());
        // Because && binds tighter than ||, the full list is returned when either the system_id
        // header is set and the menu query for type 2 is non-empty, or role id "1" appears exactly
        // once.
        if (StringUtils.isNotBlank(systemId) && !iTokenService.queryUserMenuListByTokenAndSystem(token, 2).isEmpty() || rootRole.size() == 1) {
            return dataTrees;
        }
        List<DataCatalogRole> list = dataCatalogRoleService.list(Wrappers.lambdaQuery(DataCatalogRole.class).in(CatalogRoleInfo::getRoleId, roleIds).eq(CatalogRoleInfo::getCatalogId,dataCatalogId));
        HashSet<String> selectSet = new HashSet<>();
        for (DataCatalogRole role : list) {
            String selectId = role.getSelectId();
            HashSet<String> set = new HashSet<>(Arrays.asList(selectId.split(",")));
            selectSet.addAll(set);
        }
        // Otherwise only nodes whose id is in the union of the caller's grants for this catalog
        // are kept.
        return dataTrees.stream().filter(f -> selectSet.contains(f.getId())).collect(Collectors.toList());
    }

    public List<DataTree> getDataSearchInfoByBusinessType(String catalogId,String pid,Integer level) {
        // Always the first page of four, which is what bounds the three-level walk in the public
        // overload.
        Page<DataTree> dataTreePage = new Page<>(1, 4);
        IPage<DataTree> dataTreeIPage = baseMapper.getDataSearchInfoByBusinessType(dataTreePage, catalogId,pid,level);
        return dataTreeIPage.getRecords();
    }

    /**
     * Shared by the insert and update paths; it throws on the first missing field and then on any
     * name clash.
     */
    public void judgeSameName(DataTree dataTree) throws Exception {
        if (StrUtil.isBlank(dataTree.getName())) {
            throw new Exception("目录树名称不存在，请确认！");
        }
        if (StrUtil.isBlank(dataTree.getPid())) {
            throw new Exception("目录树对应的父目录不存在，请确认！");
        }
        if (StrUtil.isBlank(dataTree.getDataCatalogId())) {
            throw new Exception("目录分类不存在，请确认！");
        }
        if (ObjectUtil.isEmpty(dataTree.getLevel())) {
            throw new Exception("目录树级别不存在，请确认！");
        }
        //当目录树为第三层时，一定存在数据类型
        if (dataTree.getLevel() == 2 && StrUtil.isBlank(dataTree.getDataType())) {
            throw new Exception("目录树图层数据无数据类型，请确认！");
        }
        //查询数据库中有无重名数据
        QueryWrapper<DataTree> dataTreeQueryWrapper = new QueryWrapper<>();
        // Names are unique only among siblings, that is, nodes with the same catalog and the same
        // parent; the same name under another parent is allowed.
        dataTreeQueryWrapper.lambda()
                .eq(DataTree::getName, dataTree.getName())
                .eq(DataTree::getDataCatalogId, dataTree.getDataCatalogId())
                .eq(DataTree::getPid, dataTree.getPid());

        // On update the node's own row is excluded; on insert the id is blank, so every sibling
        // counts.
        if (StrUtil.isNotBlank(dataTree.getId())) {
            //排除当前更新数据
            dataTreeQueryWrapper.lambda().ne(DataTree::getId, dataTree.getId());
        }
        long countRule = count(dataTreeQueryWrapper);

        if (countRule > 0) {
            throw new Exception("新建失败：存在同名目录树，请确认！");
        }
    }

    /**
     * Changes the passed object in place; for example, id "a,b" sets idList to [a, b]. Blank
     * fields leave their lists unchanged, and the lists from Arrays.asList cannot be resized.
     */
    public void buildDataTree(DataTree dataTree) {
        if (StrUtil.isNotBlank(dataTree.getId())) {
            dataTree.setIdList(Arrays.asList(dataTree.getId().split(",")));
        }
        if (StrUtil.isNotBlank(dataTree.getDataType())) {
            dataTree.setDataTypeList(Arrays.asList(dataTree.getDataType().split(",")));
        }
        if (StrUtil.isNotBlank(dataTree.getDataYear())) {
            dataTree.setDataYearList(Arrays.asList(dataTree.getDataYear().split(",")));
        }
        if (StrUtil.isNotBlank(dataTree.getResponsibleUnit())) {
            dataTree.setResponsibleUnitList(Arrays.asList(dataTree.getResponsibleUnit().split(",")));
        }
        if (StrUtil.isNotBlank(dataTree.getPid())) {
            dataTree.setPidList(Arrays.asList(dataTree.getPid().split(",")));
        }
    }
}
