/*
 * Fronts the data center. Catalog queries, the hot list and the type statistics are passed
 * straight to the catalog node service. User collections are added and removed directly through
 * the collection service's mapper, keyed by the pair of data id and user id.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.adf.gis.basic.PageList;
import com.garralin.ns.share4.domain.datacenter.ShareDataCatalogNode;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterUserCollection;
import com.garralin.ns.share4.dto.datacenter.DataTreeFilterDTO;
import com.garralin.ns.share4.service.datacenter.ShareDataCatalogNodeService;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterService;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterUserCollectionService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareDataCenterServiceImpl implements ShareDataCenterService {
    @Autowired
    private ShareDataCatalogNodeService shareDataCatalogNodeService;
    @Autowired
    private ShareDataCenterUserCollectionService collectionService;

    @Override
    public PageList<ShareDataCatalogNode> queryCatalogPageByFilter(DataTreeFilterDTO filterDTO) throws Exception {
        return shareDataCatalogNodeService.queryCatalogPageByFilter(filterDTO);
    }

    @Override
    public void addToUserCollection(String id, String userId) {
        LambdaQueryWrapper<ShareDataCenterUserCollection> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareDataCenterUserCollection::getDataId, id);
        queryWrapper.eq(ShareDataCenterUserCollection::getUserId, userId);
        boolean isExists = collectionService.getBaseMapper().exists(queryWrapper);
        if(isExists)
            return;
        ShareDataCenterUserCollection userCollection = new ShareDataCenterUserCollection();
        userCollection.setUserId(userId);
        userCollection.setDataId(id);
        collectionService.getBaseMapper().insert(userCollection);
    }

    @Override
    public void removeUserCollection(String id, String userId) {
        LambdaQueryWrapper<ShareDataCenterUserCollection> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareDataCenterUserCollection::getDataId, id);
        queryWrapper.eq(ShareDataCenterUserCollection::getUserId, userId);
        // Deletes every row matching the data id and user id pair. If no row matches, nothing
        // happens.
        collectionService.getBaseMapper().delete(queryWrapper);
    }

    @Override
    public List<ShareDataCatalogNode> hotService(String appCatalogId, String userId) {
        return shareDataCatalogNodeService.hotService(appCatalogId, userId);
    }

    @Override
    public Map<Integer, Long> classifyStat(String appCatalogId) {
        return shareDataCatalogNodeService.classifyStat(appCatalogId);
    }
}
