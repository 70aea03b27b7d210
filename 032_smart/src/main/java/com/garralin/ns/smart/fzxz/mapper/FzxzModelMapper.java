/*
 * MyBatis-Plus mapper for models: inherited CRUD plus a maximum order under a parent id, a page
 * query filtered by parent, name and type, and a single-record lookup by id.
 */
package com.garralin.ns.smart.fzxz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.fzxz.entity.FzxzModel;

import org.apache.ibatis.annotations.Param;

public interface FzxzModelMapper extends BaseMapper<FzxzModel> {

    Integer selectMaxOrder(@Param("pId")String pId);

    IPage<FzxzModel> queryPage(IPage<FzxzModel> page,@Param("pid")String pid,@Param("name")String name,@Param("type")Integer type);

    FzxzModel queryInfo(@Param("id") String id);
}
