/*
 * MyBatis-Plus mapper for CloudQueryTask with paging, count, detail and status queries; each
 * @Param name is the placeholder the SQL mapping reads.
 */
package com.garralin.ns.smart.zntsnew.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CloudQueryTaskMapper extends BaseMapper<CloudQueryTask> {

    List<CloudQueryTask> queryPage(@Param("userId") String userId,
                                   @Param("page") Integer page,
                                   @Param("size") Integer size,
                                   @Param("tag") String tag);

    /**
     * Takes the same userId and tag filters as queryPage but no page or size.
     */
    Integer queryPageCount(@Param("userId") String userId,
                           @Param("tag") String tag);

    CloudQueryTask queryInfoById(@Param("id") String id);

    Integer queryStatusById(@Param("id") String id);
}
