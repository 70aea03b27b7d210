/*
 * MyBatis-Plus mapper for ZyfxToolCenterGroupRel that adds a toolset id lookup for one group and a
 * relation lookup for many groups.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroupRel;

import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxToolCenterGroupRelMapper extends BaseMapper<ZyfxToolCenterGroupRel> {

    List<String> selectToolsetIdsByGroupId(@Param("groupId") String groupId);

    /**
     * The list is bound as groupIds, so several groups are read in one query.
     */
    List<ZyfxToolCenterGroupRel> selectByGroupIds(@Param("groupIds") List<String> groupIds);
}
