/*
 * MyBatis-Plus fill handler that stamps the current time on create-time fields at insert and on
 * update-time fields at update. It checks both camelCase and lower-case property names, so
 * entities using either spelling are covered.
 */
package com.garralin.ns.sys.config;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

@Component
public class MyMetaObjectHandler implements MetaObjectHandler {

    /**
     * 插入时的填充策略
     * 使用hasGetter判断实体类是否有createTime的字段
     * @param metaObject
     */
    @Override
    public void insertFill(MetaObject metaObject) {
        if (metaObject.hasGetter("createTime")) {
            // The strict fill leaves a value that the caller already set; a new Date is used only
            // when the field is still empty.
            strictInsertFill(metaObject, "createTime", Date.class, new Date());
        }

        if (metaObject.hasGetter("createtime")) {
            // Both spellings are checked separately, so an entity that has both properties gets
            // both filled.
            strictInsertFill(metaObject, "createtime", Date.class, new Date());
        }
    }

    /**
     * 修改时的填充策略
     * @param metaObject
     */
    @Override
    public void updateFill(MetaObject metaObject) {
        if (metaObject.hasGetter("updateTime")) {
            strictUpdateFill(metaObject, "updateTime", Date.class, new Date());
        }

        // Update fill mirrors insert fill and covers the two spellings of the update-time
        // property.
        if (metaObject.hasGetter("updatetime")) {
            strictUpdateFill(metaObject, "updatetime", Date.class, new Date());
        }
    }
}
