/*
 * Field-analysis records with MyBatis-Plus CRUD, plus one targeted update that rewrites a field's
 * alias, located by id and type.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.OneMapFieldAnalys;

public interface OneMapFieldAnalysService extends IService<OneMapFieldAnalys> {
    /**
     * 根据字段id，字段别名，字段类型，更新要素检索字段信息中的别名
     * @param id
     * @param alias
     * @param type
     */
    void updateFields(String id, String alias, String type);
}
