package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.GeoJfb;

import java.util.List;

public interface GeoJfbService extends IService<GeoJfb> {

    /**
     * Map number prefix search bounded by limit; findByMapNo is the exact lookup by map number.
     */
    List<GeoJfb> queryGeoJfbByName(String mapNo, int limit);
    /**
     * 根据图号查找
     */
    GeoJfb findByMapNo(String mapNo);
}
