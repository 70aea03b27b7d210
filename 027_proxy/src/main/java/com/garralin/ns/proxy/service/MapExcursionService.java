package com.garralin.ns.proxy.service;

import com.garralin.ns.proxy.dto.ExcursionDTO;

import java.awt.image.BufferedImage;

/**
 * 地图制图服务
 */
public interface MapExcursionService {

    /**
     * 获取地图实例
     */
    BufferedImage excursion(String mapKey) throws Exception;

    /**
     * 清理地图实例和缓存
     */
    void dropcache(String mapKey) throws Exception;


    /**
     * Takes a type string and an ExcursionDTO and returns a String; checked exceptions propagate.
     */
    String analysisUrl(String type, ExcursionDTO dto) throws Exception;

}
