/*
 * BaseMapper CRUD for RestServiceCheck, plus a paged search over RestServiceCheckQueryParams and a
 * lookup by id.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.compoment.RestServiceCheckQueryParams;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceCheckInfo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RestServiceCheckMapper extends BaseMapper<RestServiceCheck> {

    IPage<RestServiceCheck> searchPage(Page<RestServiceCheck> page, @Param("params") RestServiceCheckQueryParams params);

    /**
     * Returns the richer RestServiceCheckInfo rather than the entity. MyBatis throws if more than
     * one row matches the id.
     */
    RestServiceCheckInfo searchOneById(@Param("id") String id);
}
