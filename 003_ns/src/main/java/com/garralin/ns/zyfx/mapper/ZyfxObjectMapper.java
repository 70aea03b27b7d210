/*
 * Mapper for ZyfxObject built on MPJBaseMapper from mybatis-plus-join, so it offers join queries
 * on top of BaseMapper CRUD. It also adds export, recommendation, keyword, permission and per-user
 * resource queries.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxObjectMapper extends MPJBaseMapper<ZyfxObject> {

    /** 服务批量导出（列名为表头） */
    List<Map<String, Object>> serviceBatchExport();

    /** 数据批量导出（列名为表头） */
    List<Map<String, Object>> dataBatchExport();

    /** 同类资源中名称或关键字相近的推荐 */
    List<ZyfxObject> querySimilaryByName(@Param("name") String name, @Param("keyword") String keyword,
                                         @Param("grouptype") Integer grouptype);

    /** 某类资源的高频关键字（按访问量） */
    List<ZyfxObject> queryKeywords(@Param("grouptype") Integer grouptype);

    /**
     * Takes an isapplication value in addition to the grouptype that queryKeywords takes.
     */
    List<ZyfxObject> queryKeywordsByToolset(@Param("grouptype") Integer grouptype, @Param("isapplication") Integer isapplication);

    /** 授予某角色的工具 */
    IPage<ZyfxObject> queryPowerPage(Page page, @Param("relationId") String relationId, @Param("name") String name,
                                     @Param("lb") String lb, @Param("aqj") String aqj);

    /** 用户审核通过的申请资源 */
    List<Map<String, Object>> queryMyResources(@Param("userId") String userId, @Param("name") String name,
                                               @Param("resourceType") Integer resourceType,
                                               @Param("authorizationType") Integer authorizationType);

    /**
     * Returns a single entity, and if the statement matches several rows MyBatis throws
     * TooManyResultsException.
     */
    ZyfxObject queryByName(@Param("name") String name);
}
