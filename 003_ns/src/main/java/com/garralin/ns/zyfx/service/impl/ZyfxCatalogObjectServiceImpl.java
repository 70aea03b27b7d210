/*
 * Manages the links that place objects into catalog nodes under a catalog scheme. It adds a link
 * once at the next sort position, moves an object's link to another node, and deletes links by
 * node, by object or by both. Each method builds a MyBatis-Plus lambda wrapper on the catalog,
 * object or scheme id columns and runs it through the inherited service methods.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogObjectMapper;
import com.garralin.ns.zyfx.service.ZyfxCatalogObjectService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxCatalogObjectServiceImpl extends ServiceImpl<ZyfxCatalogObjectMapper, ZyfxCatalogObject>
        implements ZyfxCatalogObjectService {
    @Override
    public void saveIfNotExists(String schemeId, String nodeId, String objectId, String nodeCode, int groupType) {
        //如果已经存在一条在同目录下的记录，就不再添加
        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogObject::getCatalogid, nodeId);
        queryWrapper.eq(ZyfxCatalogObject::getObjectid, objectId);
        queryWrapper.eq(ZyfxCatalogObject::getSchemeid, schemeId);
        // The duplicate check matches node, object and scheme together, so the same object can
        // still be linked to the same node under a different scheme.
        if (this.count(queryWrapper) > 0)
            return;
        int order;
        // The next sort value is the node's current maximum plus one, or 1 for an empty node; a
        // maximum of 7 gives 8. The maximum is taken per node, not per scheme.
        Integer maxOrder = this.getBaseMapper().queryMaxOrder(nodeId);
        if (maxOrder == null)
            order = 1;
        else
            order = maxOrder + 1;

        ZyfxCatalogObject zyfxCatalogObject = new ZyfxCatalogObject();
        zyfxCatalogObject.setCatalogid(nodeId);
        zyfxCatalogObject.setObjectid(objectId);
        zyfxCatalogObject.setCatalogcode(nodeCode);
        zyfxCatalogObject.setGrouptype(groupType);
        zyfxCatalogObject.setSchemeid(schemeId);
        zyfxCatalogObject.setSort(order);
        this.save(zyfxCatalogObject);
    }

    @Override
    public void moveByObjectId(String catalogid, String catalogcode, String objectid, String schemeid) {
        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogObject::getObjectid, objectid);
        queryWrapper.eq(ZyfxCatalogObject::getSchemeid, schemeid);
        // getOne expects a single link for this object in this scheme. The link is changed in
        // memory and written back through the same filter, so only the node id and node code take
        // new values.
        ZyfxCatalogObject zyfxCatalogObject = this.getOne(queryWrapper);
        zyfxCatalogObject.setCatalogcode(catalogcode);
        zyfxCatalogObject.setCatalogid(catalogid);
        this.update(zyfxCatalogObject, queryWrapper);
    }

    @Override
    public void remove(String nodeId, String objectId) {
        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogObject::getCatalogid, nodeId);
        queryWrapper.eq(ZyfxCatalogObject::getObjectid, objectId);
        this.remove(queryWrapper);
    }

    @Override
    public void removeByObjectId(String objectId) {
        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogObject::getObjectid, objectId);
        this.remove(queryWrapper);
    }

    @Override
    public void removeByCatalogId(String catalogId) {
        LambdaQueryWrapper<ZyfxCatalogObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogObject::getCatalogid, catalogId);
        this.remove(queryWrapper);
    }
}
