/*
 * MyBatis-Plus mapper for theme groups; the group service reads selectMaxOrder as the highest
 * order over all groups.
 */
package com.garralin.ns.onemap.theme.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.theme.entity.TbThemeGroup;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 主题分组Mapper接口
 * </p>
 */
@Repository
@Mapper
public interface TbThemeGroupMapper extends BaseMapper<TbThemeGroup> {

    Long selectMaxOrder();
}
