/*
 * MyBatis-Plus mapper for ZyfxToolCenterGroup that adds a list of groups by scheme id and a
 * highest sort order lookup.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroup;

import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxToolCenterGroupMapper extends BaseMapper<ZyfxToolCenterGroup> {

    List<ZyfxToolCenterGroup> selectBySchemeId(@Param("schemeId") String schemeId);

    /** 某方案下分组的最大排序号 */
    Integer selectMaxOrder(@Param("schemeId") String schemeId);
}
