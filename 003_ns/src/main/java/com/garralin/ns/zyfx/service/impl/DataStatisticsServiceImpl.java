/*
 * Builds summary statistics over objects, catalogs, apply records and users from MyBatis-Plus join
 * wrappers, which the injected mappers and services run and return as lists of column maps.
 * dataOverview combines four sources: the grouped rows from getObjectStaticsSize, an overall
 * access sum, leaf counts from two catalog trees flattened by treeListToList, and the remote user
 * stats. datasetsStaticsByType calls datasetsStatics once for each of group types 1 to 3 and folds
 * the per-catalog, per-period rows together with mergeMap. The remaining methods are standalone
 * grouped queries, and each call builds its own wrappers.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ReflectUtil;

import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.domain.ZyfxToolset;
import com.garralin.ns.zyfx.dto.DataOverviewDTO;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogMapper;
import com.garralin.ns.zyfx.mapper.ZyfxObjectMapper;
import com.garralin.ns.zyfx.service.DataStatisticsService;
import com.garralin.ns.zyfx.service.ZyfxCatalogService;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcUserOnlineStatDTO;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataStatisticsServiceImpl implements DataStatisticsService {
    @Autowired
    ZyfxObjectMapper zyfxObjectMapper;
    @Autowired
    ZyfxCatalogService zyfxCatalogService;
    @Autowired
    ZyfxCatalogMapper zyfxCatalogMapper;
    @Autowired
    ZyfxObjectService zyfxObjectService;
    @Autowired
    ZyfxObjectApplyService zyfxObjectApplyService;
    /**
     * Remote client whose getUserOnlineStatInfo supplies the total and online user counts in
     * dataOverview.
     */
    @Autowired
    UserClient userClient;

    /**
     * Fills one DTO in a fixed order. A field whose source yields nothing keeps the DTO's default;
     * for example, accessTotal is not set when the sum query returns no row.
     */
    @Override
    public DataOverviewDTO dataOverview(String token) throws Exception {
        DataOverviewDTO resultDTO = new DataOverviewDTO();
        List<Map<String, Object>> staticsSize = getObjectStaticsSize();
        staticsSize.forEach(s->{
            // Each row is one (groupType, isApplication) group from getObjectStaticsSize. equals
            // compares against a boxed Integer, so both values must come back as Integer to match.
            // A group 3 row with a null isApplication falls through every branch, and if two rows
            // hit the same branch the later row overwrites the earlier values.
            if(s.containsKey("groupType") && s.get("groupType").equals(1)){
                // 目录
                resultDTO.setDataTotal(s.containsKey("count") ? (Long) s.get("count"): 0L);
                resultDTO.setDataSize(s.containsKey("sjl")? ((BigDecimal)s.get("sjl")).longValue() : 0L);
                // applySize sums the dataset size once per apply record, so a dataset of size 10
                // applied 3 times adds 3 to applyCount and 30 to applySize.
                resultDTO.setDataApplySize(s.containsKey("applySize")? ((BigDecimal)s.get("applySize")).longValue() : 0L);
                resultDTO.setDataApplyTotal(s.containsKey("applyCount")? ((BigDecimal) s.get("applyCount")).longValue() : 0L);
            }else if(s.containsKey("groupType") && s.get("groupType").equals(2)){
                // 服务
                resultDTO.setServiceTotal(s.containsKey("count")? (Long) s.get("count") : 0L);
                resultDTO.setServiceApplyTotal(s.containsKey("applyCount")? ((BigDecimal)s.get("applyCount")).longValue() : 0L);
                resultDTO.setServiceCallTotal(s.containsKey("callCount")? ((BigDecimal) s.get("callCount")).longValue() : 0L);
            }else if(s.containsKey("groupType") && s.get("groupType").equals(3) && Integer.valueOf(0).equals(s.get("isApplication"))){
                // 工具
                resultDTO.setToolTotal(s.containsKey("count")? (Long) s.get("count"): 0L);
                resultDTO.setToolApplyTotal(s.containsKey("applyCount")?((BigDecimal) s.get("applyCount")).longValue():0L);
            }else if(s.containsKey("groupType") && s.get("groupType").equals(3) && Integer.valueOf(1).equals(s.get("isApplication"))){
                // 应用
                resultDTO.setAppTotal(s.containsKey("count")? (Long) s.get("count") : 0L);
                resultDTO.setAppApplyTotal(s.containsKey("applyCount")? ((BigDecimal) s.get("applyCount")).longValue() : 0L);
            }else if(s.containsKey("groupType") && s.get("groupType").equals(3) && Integer.valueOf(2).equals(s.get("isApplication"))){
                // 模型
                resultDTO.setModelTotal(s.containsKey("count") ? (Long) s.get("count") : 0L);
                resultDTO.setModelApplyTotal(s.containsKey("applyCount") ? ((BigDecimal) s.get("applyCount")).longValue() : 0L);
            }
        });

        // 总访问量
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper("", "", ZyfxObject.class);
        // Sums acount across the objects selected by the helper's base query. The single result
        // cell is null when nothing is summed, which the null check turns into 0.
        queryWrapper.selectSum(ZyfxObject::getAcount);
        List<Object> results = zyfxObjectMapper.selectObjs(queryWrapper);
        if(results != null && results.size()>0) {
            Object objectCount = results.get(0);
            long accessCount = objectCount == null ? 0L: ((BigDecimal)objectCount).longValue();
            resultDTO.setAccessTotal(accessCount);
        }

        // Only the id and parent keys are set here. The children key keeps the config's default,
        // and treeListToList uses it to read and clear each node's child list.
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        treeNodeConfig.setIdKey("id");
        treeNodeConfig.setParentIdKey("fatherId");
        List<ZyfxCatalog> catalogList = zyfxCatalogService.queryTree("", "SORT_sort_ASC",
                0, "2",null, false, "");
        List<ZyfxCatalog> unitList = new ArrayList<>();
        // Collects only leaf nodes into unitList. It also clears the children of the nodes in
        // catalogList, so the tree cannot be walked again afterwards.
        treeListToList(catalogList, unitList, treeNodeConfig);
        // Leaves whose own id or parent id is "-1" are excluded, so a tree that is just a
        // childless "-1" node counts as 0.
        resultDTO.setUnitTotal((long) unitList.stream().filter(s -> !"-1".equals(s.getId()) && !"-1".equals(s.getPid())).collect(Collectors.toList()).size());
        // Same flattening and filtering for the tree requested with "3", giving the project total.
        catalogList = zyfxCatalogService.queryTree("", "SORT_sort_ASC",
                0, "3",null, false, "");
        List<ZyfxCatalog> projectList = new ArrayList<>();
        treeListToList(catalogList, projectList, treeNodeConfig);
        resultDTO.setProjectTotal((long) projectList.stream().filter(s -> !"-1".equals(s.getId()) && !"-1".equals(s.getPid())).collect(Collectors.toList()).size());

        RpcUserOnlineStatDTO resultObj = userClient.getUserOnlineStatInfo();
        if(resultObj == null){
            resultDTO.setUserTotal(0L);
            resultDTO.setOnlineUserTotal(0L);
        }else {
            // Adding to 0L widens the reported count to long before it is boxed for the Long
            // setter.
            resultDTO.setUserTotal(0L+resultObj.getAll());
            resultDTO.setOnlineUserTotal(0L+resultObj.getOnline());
        }
        return resultDTO;
    }

    /**
     * Depth-first walk that appends leaf nodes (those whose children list is null or empty) to
     * all, in encounter order, while setting every visited node's children field to null through
     * reflection. Inner nodes are never added. Example: A with children B and C, where C has child
     * D, gives all = [B, D]. The returned list is always a new empty one, so callers read the
     * result from all.
     */
    public static <T> List<T> treeListToList(List<T> tList, final List<T> all, final TreeNodeConfig treeNodeConfig) {
        tList.stream().forEach(new Consumer<T>() {
            @Override
            public void accept(T t) {
                List<T> childT = (List<T>) ReflectUtil.getFieldValue(t, treeNodeConfig.getChildrenKey());
                // The field is cleared before recursing, but the local childT still holds the
                // children, so the walk continues.
                ReflectUtil.setFieldValue(t, treeNodeConfig.getChildrenKey(), null);
                if (childT != null && childT.size() > 0) {
                    treeListToList(childT, all, treeNodeConfig);
                } else {
                    all.add(t);
                }
            }
        });
        return new ArrayList<>();
    }

    @Override
    public Map<String, Object> datasetsStaticsByType(String staticType, String filterParam) throws Exception {
        // Starts empty and absorbs the per-catalog maps for group types 1, 2 and 3 in that order.
        // Catalogs that share a name across groups have their period rows merged.
        Map<String, Object> dataList = new HashMap<>();
        Map<String, Object> objectMap = datasetsStatics(1, staticType, null, filterParam);
        mergeMap(dataList, objectMap);

        objectMap = datasetsStatics(2, staticType, null, filterParam);
        mergeMap(dataList, objectMap);

        objectMap = datasetsStatics(3, staticType, null, filterParam);
        mergeMap(dataList, objectMap);

        return dataList;
    }

    /**
     * Merges data into alldata in place and returns alldata. Keys are catalog names that map to
     * lists of rows with time, count, sjl and accessCount. A key new to alldata takes data's list
     * object itself, so later merges into that key modify that same list.
     */
    public Map<String, Object> mergeMap(Map<String, Object> alldata, Map<String, Object> data){
        for (Map.Entry<String, Object> entry:data.entrySet()) {
            if (alldata.containsKey(entry.getKey())) {
                List<Map<String, Object>> list1 = (List<Map<String, Object>>) alldata.get(entry.getKey());
                List<Map<String, Object>> list2 = (List<Map<String, Object>>) entry.getValue();
                for (Object item: list2) {
                    Map<String, Object> datasetsStaticsDTO = (Map<String, Object>) item;
                    String time = datasetsStaticsDTO.get("time").toString();
                    // Rows are matched by their time string. Only the first matching row in list1
                    // receives the sums, and an unmatched row is appended as it is.
                    if (list1.stream().anyMatch(o -> o.get("time").equals(time))){
                        Map<String, Object> map = list1.stream().filter(o -> o.get("time").equals(time)).findFirst().get();
                        Long count = datasetsStaticsDTO.get("count") == null ? 0L : Long.parseLong(datasetsStaticsDTO.get("count").toString());
                        Long sjl = datasetsStaticsDTO.get("sjl") == null ? 0L : Long.parseLong(datasetsStaticsDTO.get("sjl").toString());
                        Long accessCount = datasetsStaticsDTO.get("accessCount") == null ? 0L : Long.parseLong(datasetsStaticsDTO.get("accessCount").toString());
                        // Example: existing {time:"a", count:2, sjl:null} plus incoming {time:"a",
                        // count:3, sjl:5} gives count 5 and sjl 5. A null sjl or accessCount on
                        // either side counts as 0, and values are parsed from their string form.
                        map.put("count",count + Long.parseLong(map.get("count").toString()));
                        map.put("sjl",sjl + (map.get("sjl") == null ? 0L : Long.parseLong(map.get("sjl").toString())));
                        map.put("accessCount",accessCount + (map.get("accessCount") == null ? 0L : Long.parseLong(map.get("accessCount").toString())));
                    } else {
                        list1.add(datasetsStaticsDTO);
                    }
                }
            } else {
                alldata.put(entry.getKey(), entry.getValue());
            }
        }
        return alldata;
    }

    @Override
    public Map<String, Object> datasetsStatics(int groupType, String staticType, String isApplication,  String filterParam) throws Exception {
        MPJQueryMapperUtil<ZyfxCatalog> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxCatalog> queryWrapper = qmu.queryMapper(filterParam, ZyfxCatalog.class);
        Map<String, Object> dataList = new HashMap<>();
        // 单引号转义后再拼入SQL字面量
        String timeFormat = String.valueOf(staticType).replace("'", "''");
        // Group types 1, 2 and 3 map to parent ids "1001", "1002" and "1003"; any other value
        // leaves "-1".
        String pid = "-1";
        if(groupType==1){
            pid = "1001";
        }else if(groupType==2){
            pid = "1002";
        }else if(groupType==3){
            pid = "1003";
        }
        queryWrapper.eq(ZyfxCatalog::getPid, pid);
        List<ZyfxCatalog> zyfxCatalogs = zyfxCatalogMapper.selectList(queryWrapper);
        for (ZyfxCatalog zyfxCatalog : zyfxCatalogs) {
            MPJQueryMapperUtil<ZyfxObject> qmuObject = new MPJQueryMapperUtil<>();
            // A fresh wrapper is built for each catalog, so joins and conditions from one
            // catalog's query do not pile up on the next.
            MPJLambdaWrapper<ZyfxObject> objectWrapper = qmuObject.queryMapper(filterParam, ZyfxObject.class);
            objectWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
            objectWrapper.eq(ZyfxCatalogObject::getSchemeid,"1");
            objectWrapper.selectCount(ZyfxObject::getId, "count");
            objectWrapper.selectSum(ZyfxObject::getAcount, "\"accessCount\"");
            // The period bucket is TO_CHAR of f_createtime with the given format. Using the same
            // expression in the select and the groupBy keeps each row to one period.
            objectWrapper.select("TO_CHAR(f_createtime, '" + timeFormat + "') as time");
            objectWrapper.groupBy("TO_CHAR(f_createtime, '" + timeFormat + "') ");
            // The catalog name is selected as a constant column so every row carries it; its
            // quotes are doubled in the same way as the format's.
            objectWrapper.select("'" + String.valueOf(zyfxCatalog.getName()).replace("'", "''") + "' as name ");
            // likeRight matches catalog codes that start with this catalog's code, so objects in
            // its sub-catalogs are included.
            objectWrapper.likeRight(ZyfxCatalogObject::getCatalogcode, zyfxCatalog.getCode());
            // Per-object subquery that counts apply records and sums the applied datasets' f_sjl.
            // The left join keeps objects with no applies, and their sums come back null.
            objectWrapper.leftJoin(" (SELECT COUNT(zoa.f_id) AS \"applyCount\", sum(zd.f_sjl) as \"applySize\",f_objectid FROM tb_zyfx_object_apply " +
                    "zoa left join tb_zyfx_dataset zd on (zd.f_id = zoa.f_objectid) GROUP BY zoa.f_objectid) applyData on (applyData.f_objectid = t.f_id) ");
            objectWrapper.select(" sum(applyData.\"applyCount\") as \"applyCount\" ");
            if(groupType ==1){
                // 目录
                objectWrapper.leftJoin(ZyfxDataset.class, ZyfxDataset::getId, ZyfxObject::getId);
                objectWrapper.selectSum(ZyfxDataset::getSjl);
                objectWrapper.select("sum(applyData.\"applySize\") as \"applySize\"");
            }else if(groupType==2){
                // 服务
                objectWrapper.leftJoin("(select sum(f_accesscount) as \"accessCount\",f_resourceid from tb_proxy_access_statistics GROUP BY f_resourceid) accessStatistics on (accessStatistics.f_resourceid = t.f_id)");
                objectWrapper.select("sum(accessStatistics.\"accessCount\") as \"callCount\"");
            }else if(groupType ==3 && isApplication != null){
                objectWrapper.leftJoin(ZyfxToolset.class, "zt", ZyfxToolset::getId ,ZyfxCatalogObject::getObjectid);
                objectWrapper.eq(ZyfxToolset::getIsapplication, Integer.valueOf(isApplication));
            }

            List<Map<String, Object>> maps = zyfxObjectService.listMaps(objectWrapper);
            dataList.put(zyfxCatalog.getName(), maps);
        }
        return dataList;
    }

    @Override
    public List<Map<String, Object>> applyDataStatic(String filterParam, int maxCount) throws Exception {
        MPJQueryMapperUtil<ZyfxObjectApply> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObjectApply> queryWrapper = qmu.queryMapper(filterParam, ZyfxObjectApply.class);
        queryWrapper.innerJoin(ZyfxDataset.class, ZyfxDataset::getId, ZyfxObjectApply::getObjectid);
        queryWrapper.selectSum(ZyfxDataset::getSjl);
        queryWrapper.selectCount(ZyfxObjectApply::getId, "count");
        queryWrapper.selectMax(ZyfxObjectApply::getObjectname);
        queryWrapper.selectMax(ZyfxObjectApply::getCreatetime);
        queryWrapper.orderByDesc("count(t.f_id) ");
        // last appends text at the very end of the SQL, after the ORDER BY clause, so NULLS LAST
        // applies to that ordering. maxCount is an int, so only a number is concatenated.
        queryWrapper.last(" NULLS LAST LIMIT " + maxCount);
        queryWrapper.groupBy(ZyfxObjectApply::getObjectid );
        List<Map<String, Object>> maps = zyfxObjectApplyService.listMaps(queryWrapper);
        return maps;
    }

    @Override
    public List<Map<String, Object>> dataTypeStatic(String filterParam) throws Exception {
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam, ZyfxObject.class);
        queryWrapper.eq(ZyfxObject::getGrouptype, 1);
        queryWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
        queryWrapper.eq(ZyfxCatalogObject::getSchemeid,"1");
        queryWrapper.leftJoin(ZyfxDataset.class, ZyfxDataset::getId, ZyfxObject::getId);
        queryWrapper.groupBy(ZyfxObject::getGs);
        queryWrapper.selectSum(ZyfxDataset::getSjl);
        queryWrapper.selectCount(ZyfxObject::getId, "count");
        queryWrapper.selectAs(ZyfxObject::getGs, "gs");
        List<Map<String, Object>> maps = zyfxObjectService.listMaps(queryWrapper);
        return maps;
    }

    @Override
    public List<Map<String, Object>> applyTypeStatic(String filterParam, String staticType) throws Exception {
        MPJQueryMapperUtil<ZyfxObjectApply> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObjectApply> queryWrapper = qmu.queryMapper(filterParam, ZyfxObjectApply.class);
        // 单引号转义后再拼入SQL字面量
        String timeFormat = String.valueOf(staticType).replace("'", "''");
        queryWrapper.gt(ZyfxObjectApply::getCheckstatus, 0);
        queryWrapper.groupBy(ZyfxObjectApply::getGrouptype);
        queryWrapper.groupBy("TO_CHAR(f_createtime, '" + timeFormat + "') ");
        queryWrapper.selectCount(ZyfxObjectApply::getId, "count");
        queryWrapper.select("TO_CHAR(f_createtime, '" + timeFormat + "') as time");
        queryWrapper.selectAs(ZyfxObjectApply::getGrouptype, "grouptype");
        List<Map<String, Object>> maps = zyfxObjectApplyService.listMaps(queryWrapper);
        return maps;
    }

    /**
     * Counts objects of the given group type linked in scheme "1". For group 3 the toolset join
     * narrows the count to the given isapplication value; for other groups, application is
     * ignored.
     */
    public Long getObjectCount(int groupType, int application) throws Exception{
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper("", "", ZyfxObject.class);
        queryWrapper.eq(ZyfxObject::getGrouptype, groupType);
        queryWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
        queryWrapper.eq(ZyfxCatalogObject::getSchemeid,"1");
        if(groupType == 3){
            queryWrapper.leftJoin(ZyfxToolset.class, "zt", ZyfxToolset::getId ,ZyfxObject::getId);
            queryWrapper.eq(ZyfxToolset::getIsapplication, application);
        }
        Long numAll = zyfxObjectMapper.selectCount(queryWrapper);
        return numAll;
    }

    /**
     * Supplies the rows for dataOverview: one row per (grouptype, isapplication) pair over objects
     * linked to schemes whose f_pid is '1', carrying count, summed dataset size, applyCount,
     * applySize and callCount. Objects without a matching toolset row get a null isApplication and
     * are grouped together within their group type.
     */
    public List<Map<String, Object>> getObjectStaticsSize() throws Exception {
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper("", "", ZyfxObject.class);
        queryWrapper.leftJoin(ZyfxCatalogObject.class, ZyfxCatalogObject::getObjectid, ZyfxObject::getId);
        queryWrapper.inSql(ZyfxCatalogObject::getSchemeid,"select f_id from tb_zyfx_catalog_scheme where f_pid ='1'");
        queryWrapper.leftJoin(ZyfxDataset.class, "zd", ZyfxDataset::getId, ZyfxObject::getId);
        queryWrapper.selectSum(ZyfxDataset::getSjl);

        queryWrapper.leftJoin(" (SELECT COUNT(zoa.f_id) AS \"applyCount\", sum(zd.f_sjl) as \"applySize\",f_objectid FROM tb_zyfx_object_apply " +
                "zoa left join tb_zyfx_dataset zd on (zd.f_id = zoa.f_objectid) GROUP BY zoa.f_objectid) applyData on (applyData.f_objectid = t.f_id) ");
        queryWrapper.select(" sum(applyData.\"applyCount\") as \"applyCount\" ");
        queryWrapper.select("sum(applyData.\"applySize\") as \"applySize\"");

        queryWrapper.selectCount(ZyfxObject::getId, "count");
        queryWrapper.leftJoin("(select sum(f_accesscount) as \"accessCount\",f_resourceid from tb_proxy_access_statistics GROUP BY f_resourceid) accessStatistics on (accessStatistics.f_resourceid = t.f_id)");
        queryWrapper.select("sum(accessStatistics.\"accessCount\") as \"callCount\"");

        queryWrapper.leftJoin(ZyfxToolset.class, "zt", ZyfxToolset::getId ,ZyfxObject::getId);

        queryWrapper.groupBy(ZyfxObject::getGrouptype);
        queryWrapper.groupBy(ZyfxToolset::getIsapplication);
        // The aliases are double-quoted so their camel case is kept as written, matching the map
        // keys dataOverview looks up; the same holds for "applyCount", "applySize" and
        // "callCount".
        queryWrapper.selectAs(ZyfxObject::getGrouptype, "\"groupType\"");
        queryWrapper.selectAs(ZyfxToolset::getIsapplication, "\"isApplication\"");
        List<Map<String, Object>> zyfxObjects = zyfxObjectService.listMaps(queryWrapper);

        return zyfxObjects;
    }
}
