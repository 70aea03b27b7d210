/*
 * Loads an application service by id and attaches its interface records. The interface rows come
 * from a second mapper, filtered by the service id and by a deleted flag.
 */
package com.garralin.ns.share4.service.servicecenter.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceInterface;
import com.garralin.ns.share4.mapper.servicecenter.ShareAppserviceMapper;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceInterfaceMapper;
import com.garralin.ns.share4.service.servicecenter.ShareAppserviceService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 应用服务（多个空间服务组合） 服务实现类
 * </p>
 *
 */
@Service
public class ShareAppserviceServiceImpl extends ServiceImpl<ShareAppserviceMapper, ShareAppservice> implements ShareAppserviceService {

    /**
     * Reads ShareServiceInterface rows, which findDetail attaches to the loaded service as its
     * interface list.
     */
    @Autowired
    ShareServiceInterfaceMapper shareAppserviceInterfaceMapper;

    @Override
    public ShareAppservice findDetail(String id) {
        ShareAppservice detail = this.getById(id);
        // An unknown id returns null before the interface table is queried.
        if (detail == null) {
            return null;
        }
        LambdaQueryWrapper<ShareServiceInterface> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareServiceInterface::getServiceid, id);
        // Rows whose isDel equals 1 are left out of the attached list.
        queryWrapper.ne(ShareServiceInterface::getIsDel, 1);
        List<ShareServiceInterface> interfaceList = shareAppserviceInterfaceMapper.selectList(queryWrapper);
        detail.setInterfaceList(interfaceList);
        return detail;
    }
}
