/*
 * Manages ServiceCatalogType rows and assembles a directory in which each type carries the catalog
 * trees that belong to it. queryByType and addOne go through ServiceCatalogTypeMapper, and addOne
 * assigns the next sort value within the same type. getDataSharingDirectory passes the type ids as
 * catalog types to ServiceCatalogService.getServiceCatalogTree. It then gives each type the root
 * trees whose catalogType entry equals that type's id.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.ServiceCatalogType;
import com.garralin.ns.onemap.mapper.ServiceCatalogTypeMapper;
import com.garralin.ns.onemap.service.ServiceCatalogService;
import com.garralin.ns.onemap.service.ServiceCatalogTypeService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ServiceCatalogTypeServiceImpl extends ServiceImpl<ServiceCatalogTypeMapper, ServiceCatalogType> implements ServiceCatalogTypeService {

    @Autowired
    private ServiceCatalogTypeMapper serviceCatalogTypeMapper;

    @Autowired
    private ServiceCatalogService serviceCatalogService;
    @Override
    public List<ServiceCatalogType> queryByType(Integer type) {
        return serviceCatalogTypeMapper.queryByType(type);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean addOne(ServiceCatalogType serviceCatalogType) throws Exception {
        // The mapper's sort value for this type becomes sort+1; when the mapper returns null, the
        // type starts at 1.
        Integer sort = serviceCatalogTypeMapper.querySortByType(serviceCatalogType.getType());
        if(sort!=null){
            serviceCatalogType.setSort(sort+1);
        } else {
            serviceCatalogType.setSort(1);
        }

         return saveOrUpdate(serviceCatalogType);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteById(String id) throws Exception {
        return serviceCatalogTypeMapper.deleteById(id);
    }

    @Override
    public List<ServiceCatalogType> getDataSharingDirectory(Integer catalogType) {
        List<ServiceCatalogType> serviceCatalogTypes = queryByType(catalogType);
        if(ObjectUtil.isNotEmpty(serviceCatalogTypes)){
            // The ids of these types are the catalogType values stored on ServiceCatalog rows,
            // which links the two tables.
            List<String> serviceTypes = serviceCatalogTypes.stream().map(ServiceCatalogType::getId).collect(Collectors.toList());
            List<Tree<String>> catalogs =  serviceCatalogService.getServiceCatalogTree(serviceTypes);
            if(ObjectUtil.isNotEmpty(catalogs)){
                // Each type scans every root tree, so the work grows with the number of types
                // times the number of roots.
                serviceCatalogTypes.stream().forEach(serviceCatalogType -> {
                    List<Tree<String>> trees = new ArrayList<>();
                    catalogs.stream().forEach(catalog -> {
                        // This relies on each tree node carrying a catalogType entry equal to the
                        // type id as a String. A type with no match gets an empty children list,
                        // but only when some trees were found; otherwise children are left
                        // untouched.
                        if(serviceCatalogType.getId().equals(catalog.get("catalogType"))){
                            trees.add(catalog);
                        }
                    });
                    serviceCatalogType.setChildren(trees);
                });
            }
        }
        return serviceCatalogTypes;
    }
}
