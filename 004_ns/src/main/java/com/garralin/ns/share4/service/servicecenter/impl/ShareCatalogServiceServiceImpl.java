/*
 * Links services to catalog nodes and keeps a per-node sort order. saveIfNotExists inserts a
 * node–service link only when that pair has no row yet, and places it after the node's current
 * highest sort value. remove deletes every row for a given node–service pair.
 */
package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareCatalogService;
import com.garralin.ns.share4.mapper.servicecenter.ShareCatalogServiceMapper;
import com.garralin.ns.share4.service.servicecenter.ShareCatalogServiceService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 编目绑定服务 服务实现类
 * </p>
 *
 */
@Service
public class ShareCatalogServiceServiceImpl extends ServiceImpl<ShareCatalogServiceMapper, ShareCatalogService> implements ShareCatalogServiceService {

    @Override
    public void saveIfNotExists(String nodeId, String serviceId, String nodeCode) {
        LambdaQueryWrapper<ShareCatalogService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareCatalogService::getNodeid, nodeId);
        queryWrapper.eq(ShareCatalogService::getServiceid, serviceId);
        // When the pair already exists, the method leaves the table untouched, so the existing
        // sort value and node code are kept.
        if (count(queryWrapper) > 0) {
            return;
        }

        Integer maxOrder = this.getBaseMapper().queryMaxOrder(nodeId);
        // A node with no links yet gives a null maximum, so the first link gets sort 1. If the
        // node's highest sort is 4, the new link gets 5.
        int order = maxOrder == null ? 1 : maxOrder + 1;
        ShareCatalogService catalogService = new ShareCatalogService();
        catalogService.setNodeid(nodeId);
        catalogService.setServiceid(serviceId);
        catalogService.setNodecode(nodeCode);
        catalogService.setSort(order);
        this.save(catalogService);
    }

    @Override
    public void remove(String nodeId, String serviceId) {
        LambdaQueryWrapper<ShareCatalogService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareCatalogService::getNodeid, nodeId);
        queryWrapper.eq(ShareCatalogService::getServiceid, serviceId);
        // Deletes every row matching both ids, and a pair with no rows deletes nothing. The
        // boolean result of the library call is discarded.
        this.remove(queryWrapper);
    }
}
