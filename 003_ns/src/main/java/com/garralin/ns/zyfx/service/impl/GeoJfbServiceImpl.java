package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.GeoJfb;
import com.garralin.ns.zyfx.mapper.GeoJfbMapper;
import com.garralin.ns.zyfx.service.GeoJfbService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class GeoJfbServiceImpl extends ServiceImpl<GeoJfbMapper, GeoJfb> implements GeoJfbService {

    @Override
    public List<GeoJfb> queryGeoJfbByName(String mapNo, int limit) {
        LambdaQueryWrapper<GeoJfb> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.likeRight(GeoJfb::getNewmapno, mapNo);
        queryWrapper.last(" limit " + limit);
        return this.list(queryWrapper);
    }

    @Override
    public GeoJfb findByMapNo(String mapNo) {
        LambdaQueryWrapper<GeoJfb> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(GeoJfb::getNewmapno, mapNo);
        // Limiting to one row keeps getOne from failing when several rows share the map number.
        // With no ordering, which row is returned is not defined.
        queryWrapper.last(" limit 1 ");
        return this.getOne(queryWrapper);
    }
}
