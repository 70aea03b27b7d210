/*
 * Declares region lookups of meteorological data from a MeteorologicalSeo: one returns location
 * entries as MeteorologicalMo objects, the other a Long.
 */
package com.garralin.ns.sx.biz.dzzh.service;

import com.garralin.ns.sx.biz.dzzh.mo.MeteorologicalMo;
import com.garralin.ns.sx.biz.dzzh.seo.MeteorologicalSeo;

import java.util.List;

public interface MeteorologicalService {
    public List<MeteorologicalMo> getMeteorologicalLocationInfoByRegionId(MeteorologicalSeo meteorologicalSeo);

    Long getMeteorologicalByRegionId(MeteorologicalSeo meteorologicalSeo);
}
