/*
 * Makes at most one service catalog the default. setDefault first sets isdefault to 0 on every
 * row, then sets it to 1 on the row with the given id. If the id matches no row, no catalog is
 * left as the default. Both updates run in one transaction, so they take effect together.
 */
package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalog;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceCatalogMapper;
import com.garralin.ns.share4.service.servicecenter.ShareServiceCatalogService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShareServiceCatalogServiceImpl extends ServiceImpl<ShareServiceCatalogMapper, ShareServiceCatalog>
        implements ShareServiceCatalogService {

    @Override
    @Transactional
    public void setDefault(String id) {
        LambdaUpdateWrapper<ShareServiceCatalog> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ShareServiceCatalog::getIsdefault,0);
        this.update(updateWrapper);

        // clear() drops the first set clause, so the second update carries only the value 1 and
        // the id condition.
        updateWrapper.clear();
        updateWrapper.set(ShareServiceCatalog::getIsdefault,1);
        updateWrapper.eq(ShareServiceCatalog::getId,id);
        this.update(updateWrapper);
    }
}
