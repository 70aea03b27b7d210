/*
 * MyBatis-Plus service for SimpleZyfxServicesetApi records, inheriting generic CRUD from IService
 * and adding a list lookup by oid.
 */
package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.proxy.entity.SimpleZyfxServicesetApi;

import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface SimpleZyfxServicesetApiService extends IService<SimpleZyfxServicesetApi> {

    public List<SimpleZyfxServicesetApi> queryByOid(String oid);
}
