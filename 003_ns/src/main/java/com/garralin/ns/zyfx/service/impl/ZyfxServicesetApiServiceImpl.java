/*
 * Exposes three ZyfxServicesetApi operations by delegating straight to custom
 * ZyfxServicesetApiMapper queries, keyed by an id and, for two of them, a time; the filtering
 * itself lives in the mapper.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;
import com.garralin.ns.zyfx.mapper.ZyfxServicesetApiMapper;
import com.garralin.ns.zyfx.service.ZyfxServicesetApiService;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ZyfxServicesetApiServiceImpl extends ServiceImpl<ZyfxServicesetApiMapper, ZyfxServicesetApi> implements ZyfxServicesetApiService {

    @Override
    public List<ZyfxServicesetApi> getListByObjectId(String obejctid) {
        return baseMapper.getListByObjectId(obejctid);
    }

    @Override
    public List<ZyfxServicesetApi> getOldListByObjectId2time(String id, LocalDateTime time) {
        return baseMapper.getOldListByObjectId2time(id,time);
    }

    @Override
    public void deleteOldListByObjectId2time(String id, LocalDateTime time) {
        // Returns nothing, so callers cannot see how many rows were removed.
        baseMapper.deleteOldListByObjectId2time(id,time);
    }
}
