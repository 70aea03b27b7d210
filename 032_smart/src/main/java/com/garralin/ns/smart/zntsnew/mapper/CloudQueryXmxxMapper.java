/*
 * MyBatis-Plus mapper for CloudQueryXmxx project records: a paged list filtered by user, status,
 * filter text, tag and tool, a count, and a single-record lookup. The count takes its filters as
 * one XmxxQueryParam bound as param, while queryPage takes them as separate arguments.
 */
package com.garralin.ns.smart.zntsnew.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.zntsnew.dto.XmxxInfoFilter;
import com.garralin.ns.smart.zntsnew.dto.XmxxQueryParam;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryXmxx;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CloudQueryXmxxMapper extends BaseMapper<CloudQueryXmxx> {

    List<CloudQueryXmxx> queryPage(@Param("userId") String userId,
                                   @Param("page") Integer page,
                                   @Param("size") Integer size,
                                   @Param("status") Integer status,
                                   @Param("filter") String filter,
                                   @Param("tag") String tag,
                                   @Param("toolId") String toolId);

    /**
     * Filters beyond userId and filter arrive inside pData, so a change to queryPage's filters
     * needs a matching change here.
     */
    Integer queryPageCount(@Param("userId") String userId,
                           @Param("filter") String filter,
                           @Param("param") XmxxQueryParam pData);

    // 根据用户id、标签、id和过滤条件查询项目信息记录
    CloudQueryXmxx queryByInfo(@Param("userId") String userId,
                               @Param("tag") String tag,
                               @Param("id") String id,
                               @Param("filter") List<XmxxInfoFilter> filter);

}
