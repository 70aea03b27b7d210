/*
 * MyBatis-Plus mapper for themes; besides the inherited CRUD it declares selectMaxOrder, bound to
 * the groupId query parameter.
 */
package com.garralin.ns.onemap.theme.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.theme.entity.TbTheme;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 主题表Mapper接口
 * </p>
 */
@Repository
@Mapper
public interface TbThemeMapper extends BaseMapper<TbTheme> {

    Long selectMaxOrder(@Param("groupId") Long groupId);
}
