/*
 * MyBatis-Plus mapper for scenes, adding selectMaxOrder for one theme; the scene service treats a
 * null result as a theme with no scenes.
 */
package com.garralin.ns.onemap.theme.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.theme.entity.TbScene;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface TbSceneMapper extends BaseMapper<TbScene> {

    /**
     * 获取主题关联的最大顺序号
     * @param themeId 主题id
     * @return 最大顺序号
     */
    Long selectMaxOrder(@Param("themeId") Long themeId);
}
