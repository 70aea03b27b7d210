/*
 * Soft-deletes service interface rows. deleteOne sets isDel to 1 on the row with the given id
 * instead of removing it, and batchDelete splits a comma-separated id string and passes each part
 * to deleteOne.
 */
package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceInterface;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceInterfaceMapper;
import com.garralin.ns.share4.service.servicecenter.ShareServiceInterfaceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareServiceInterfaceServiceImpl extends ServiceImpl<ShareServiceInterfaceMapper, ShareServiceInterface>
        implements ShareServiceInterfaceService {

    @Autowired
    ShareServiceInterfaceMapper shareServiceInterfaceMapper;

    @Override
    public void deleteOne(String id) {
        // The row stays in the table with isDel set to 1, and no other column is changed.
        LambdaUpdateWrapper<ShareServiceInterface> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ShareServiceInterface::getIsDel,1);
        updateWrapper.eq(ShareServiceInterface::getId,id);
        this.update(updateWrapper);
    }

    @Override
    public void batchDelete(String ids) {
        // For example, "a,b" marks a and b. split drops trailing empty parts, and an empty input
        // yields a single empty id.
        String[] idArr = ids.split(",");
        for(String id:idArr) {
            this.deleteOne(id);
        }
    }
}
