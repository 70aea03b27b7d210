/*
 * Gives the scheme-centre service MyBatis-Plus CRUD plus selectMaxOrder, whose result the service
 * treats as the highest order value, or null when there are no rows.
 */
package com.garralin.ns.onemap.scenecenter.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.scenecenter.entity.TbSceneCenter;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 方案中心
 */
@Repository
@Mapper
public interface TbSceneCenterMapper extends BaseMapper<TbSceneCenter> {

    public Integer selectMaxOrder();
}
