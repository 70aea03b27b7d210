/*
 * Builds hutool trees of ServiceCatalog rows filtered by catalog type, and adds or deletes catalog
 * entries. The single-type overload wraps its argument in a list and delegates to the list
 * overload. That overload loads every matching row and hands the rows to
 * BaseTreeUtil.listBuildTree with pid as the parent key, sort as the weight and id as the id.
 * Adding takes the next sort value from the mapper and can split comma-separated service ids into
 * one entry each.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.onemap.entity.ServiceCatalog;
import com.garralin.ns.onemap.mapper.ServiceCatalogMapper;
import com.garralin.ns.onemap.service.ServiceCatalogService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ServiceCatalogServiceImpl extends ServiceImpl<ServiceCatalogMapper, ServiceCatalog> implements ServiceCatalogService {
    @Autowired
    private ServiceCatalogMapper serviceCatalogMapper;

    @Override
    public List<Tree<String>> getServiceCatalogTree(String catalogType) {

        // A null catalogType still yields a one-element list, so the empty check in the list
        // overload does not catch it.
        List<String> catalogTypes = new ArrayList<>();
        catalogTypes.add(catalogType);
        List<Tree<String>> catalogs = getServiceCatalogTree(catalogTypes);
        return catalogs;
    }

    @Override
    public List<Tree<String>> getServiceCatalogTree(List<String> catalogTypes) {
        // A null or empty type list returns an empty list without querying.
        if(ObjectUtil.isEmpty(catalogTypes)){
            return new ArrayList<>();
        }
        QueryWrapper<ServiceCatalog> serviceCatalogQueryWrapper = new QueryWrapper();
        serviceCatalogQueryWrapper.lambda().in(ServiceCatalog::getCatalogType,catalogTypes);
        List<ServiceCatalog>  catalogs = list(serviceCatalogQueryWrapper);
        // 配置
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        // 自定义属性名
        treeNodeConfig.setParentIdKey("pid");
        // These key names must match the ServiceCatalog property names that BaseTreeUtil reads.
        treeNodeConfig.setWeightKey("sort");
        treeNodeConfig.setIdKey("id");
        List<Tree<String>> result = BaseTreeUtil.listBuildTree(catalogs, ServiceCatalog.class,treeNodeConfig);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean addOne(ServiceCatalog serviceCatalog) throws Exception {
        // The sort value that the mapper finds for this catalog becomes sort+1, so 4 gives the new
        // entry 5, while null, meaning no value found, gives 1.
        Integer sort = serviceCatalogMapper.querySortByCatalogType(serviceCatalog);
        if(sort!=null){
            serviceCatalog.setSort(sort+1);
        } else {
            serviceCatalog.setSort(1);
        }
        //服务id为逗号分隔的多选时，按每个id生成一条目录
        Boolean result = false;
        String serviceId = serviceCatalog.getServiceId();
        String name = serviceCatalog.getName();
        // In the multi-select case, ids and names are split on commas and paired by position, so
        // names needs at least as many parts as ids. For example, serviceId "a,b,c" with sort 5
        // yields three entries with sort 5, 6 and 7.
        if(serviceId!=null&&serviceId.indexOf(",")>-1){
           List<ServiceCatalog> list = new ArrayList<>();
            String[] ids = serviceId.split(",");
            String[] names = name.split(",");
            for(int i = 0;i<ids.length;i++){
                ServiceCatalog temp = new ServiceCatalog();
                // Every property is copied first, then sort, name and serviceId are overridden for
                // each entry.
                BeanUtils.copyProperties(serviceCatalog,temp);
                temp.setSort(serviceCatalog.getSort()+i);
                temp.setName(names[i]);
                temp.setServiceId(ids[i]);
                list.add(temp);
            }
            // saveOrUpdate and saveOrUpdateBatch choose between insert and update by whether the
            // entity id is set.
            result = saveOrUpdateBatch(list);
        }else{
            result = saveOrUpdate(serviceCatalog);
        }

        return  result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteById(String id) throws Exception {
        Integer result = serviceCatalogMapper.deleteById(id);
        return result;
    }
}
