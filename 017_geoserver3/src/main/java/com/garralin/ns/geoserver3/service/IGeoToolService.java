/*
 * Declares two geographic queries: one returns a single Double for a list of project ids, the
 * other takes longitude and latitude as strings.
 */
package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.InverseGeocodingVO;

import java.util.List;

public interface IGeoToolService{

    /**
     * 查询项目的可操作面积
     *
     * @param projectIds
     * @return
     */
    Double queryProjectArea(List<String> projectIds);

    /**
     * 根据坐标反查地名信息
     * @return
     */
    List<InverseGeocodingVO> inverseGeoCoding(String lon, String lat);
}
