package com.garralin.ns.govt.service;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface GztService {

    /**
     * 查询天气信息
     */
    Object queryWeather(String code);
}
