/*
 * Declares a single operation that takes a data-source key and reports the outcome as a boolean.
 */
package com.garralin.ns.geoserver3.service;

/**
 * @Description 数据库相关操作服务
 */
public interface IDatabaseService {

    boolean addDatabase(String adfDbKey);
}
