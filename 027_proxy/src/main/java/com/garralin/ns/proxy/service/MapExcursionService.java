package com.garralin.ns.proxy.service;

import com.garralin.ns.proxy.dto.ExcursionDTO;

import java.awt.image.BufferedImage;

/**
 * 地图制图服务
 */
public interface MapExcursionService {

    /**
     * 获取偏移后的地图瓦片
     */
    BufferedImage excursion(String url) throws Exception;

    /**
     * 清理地图瓦片缓存
     */
    void dropcache(String url) throws Exception;


    /**
     * Takes a url string and an ExcursionDTO and returns a String; checked exceptions propagate.
     */
    String analysisUrl(String url, ExcursionDTO dto) throws Exception;

}
