/*
 * Records that a user has received an apply's shared data by updating the matching share-service
 * user rows in one transactional update.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.ShareServiceUser;
import com.garralin.ns.share.mapper.ShareServiceUserMapper;
import com.garralin.ns.share.service.ShareServiceUserService;

import java.util.Date;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShareServiceUserServiceImpl extends ServiceImpl<ShareServiceUserMapper, ShareServiceUser> implements ShareServiceUserService {

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setReceiveData(String applyId, String userId) {
        // Both conditions must match; every row for that apply and user gets isReceive 1 and the
        // current server time as receiveDate, and if no row matches nothing changes and no error
        // is raised.
        UpdateWrapper<ShareServiceUser> shareServiceUserUpdateWrapper = new UpdateWrapper<>();
        shareServiceUserUpdateWrapper.lambda()
                .eq(ShareServiceUser::getApplyId, applyId)
                .eq(ShareServiceUser::getUserId, userId)
                .set(ShareServiceUser::getIsReceive, 1)
                .set(ShareServiceUser::getReceiveDate, new Date());
        update(shareServiceUserUpdateWrapper);
    }

}
