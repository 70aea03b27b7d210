package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.OneMapFieldAnalys;

/**
 * This extends MyBatis-Plus IService, so generic CRUD on OneMapFieldAnalys comes with it.
 */
public interface OneMapFieldAnalysService extends IService<OneMapFieldAnalys> {
    /**
     * 根据数据集oid，数据集字段名，数据集字段别名，更新要素检索字段信息中的表名称
     * @param oid
     * @param id
     * @param name
     */
    void updateFields(String oid, String id, String name);
}
