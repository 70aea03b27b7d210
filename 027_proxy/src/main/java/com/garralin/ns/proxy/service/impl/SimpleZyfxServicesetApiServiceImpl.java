/*
 * MyBatis-Plus service for service-set content rows that adds a lookup by owning object id.
 */
package com.garralin.ns.proxy.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.proxy.entity.SimpleZyfxServicesetApi;
import com.garralin.ns.proxy.mapper.SimpleZyfxServicesetApiMapper;
import com.garralin.ns.proxy.service.SimpleZyfxServicesetApiService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 自由分享服务集内容 服务实现类
 * </p>
 *
 */
@Service
public class SimpleZyfxServicesetApiServiceImpl extends ServiceImpl<SimpleZyfxServicesetApiMapper, SimpleZyfxServicesetApi> implements SimpleZyfxServicesetApiService {

    @Override
    public List<SimpleZyfxServicesetApi> queryByOid(String oid) {
        // Filters with an equality condition on the getObejctid property and returns every
        // matching row, or an empty list when none match.
        return list(Wrappers.lambdaQuery(SimpleZyfxServicesetApi.class)
                .eq(SimpleZyfxServicesetApi::getObejctid, oid));
    }
}
