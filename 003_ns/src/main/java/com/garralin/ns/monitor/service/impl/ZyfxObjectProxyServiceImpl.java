/*
 * Pages ZyfxObject records that could be added to a proxy. The query starts from the shared filter
 * and sort wrapper and leaves out objects already listed in tb_proxy_object. Only objectType 1 or
 * 2 with a non-blank objectId is accepted, and anything else raises BizException.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.monitor.service.ProxyTokenService;
import com.garralin.ns.monitor.service.ZyfxObjectProxyService;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.mapper.ZyfxObjectMapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZyfxObjectProxyServiceImpl extends MPJBaseServiceImpl<ZyfxObjectMapper, ZyfxObject> implements ZyfxObjectProxyService {

    @Autowired
    ProxyTokenService proxyTokenService;

    @Override
    public IPage<ZyfxObject> queryPageByFilter(String filterParam, String sortParam,
             String objectId,int objectType, int page, int size) throws Exception {
        boolean flag = ((objectType == 1 || objectType == 2));
        if(flag && !StrUtil.isBlank(objectId)){
            MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
            MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam,sortParam, ZyfxObject.class);

            // The subquery is tied to this wrapper's main-table alias, so any ZyfxObject whose
            // f_id appears as f_serviceid in tb_proxy_object is excluded.
            queryWrapper.notExists("select 1 from tb_proxy_object u  where u.f_serviceid ="+queryWrapper.getAlias()+".f_id");

            // Page and size go straight into the MyBatis-Plus Page, which numbers pages from 1.
            Page<ZyfxObject> pageT = new Page<ZyfxObject>(page, size);
            IPage<ZyfxObject> pageResults =  this.page(pageT,queryWrapper);
            return pageResults;
        }
        else{
            throw new BizException("不支持的对象类型");
        }
    }
}
