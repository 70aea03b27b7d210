/*
 * BaseMapper CRUD for RestServiceApply, plus a paged search over RestServiceApplyQueryParams and a
 * lookup by id. That lookup returns the richer RestServiceApplyInfo type instead of the entity.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.compoment.RestServiceApplyQueryParams;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RestServiceApplyMapper extends BaseMapper<RestServiceApply> {

    IPage<RestServiceApply> searchPage(Page<RestServiceApply> page, @Param("params") RestServiceApplyQueryParams params);

    /**
     * Returns one result or null, and MyBatis throws if the query yields more than one row.
     */
    RestServiceApplyInfo searchOneById(@Param("id") String id);
}
