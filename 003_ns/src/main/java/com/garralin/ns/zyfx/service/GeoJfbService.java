package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.GeoJfb;

import java.util.List;

public interface GeoJfbService extends IService<GeoJfb> {

    /**
     * Name search bounded by sizeLimit; findByMapNo is the lookup by map number.
     */
    List<GeoJfb> queryGeoJfbByName(String name, int sizeLimit);
    /**
     * 根据图号查找
     */
    GeoJfb findByMapNo(String mapNo);
}
