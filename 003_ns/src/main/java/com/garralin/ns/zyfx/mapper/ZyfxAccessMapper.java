/*
 * MyBatis-Plus mapper for ZyfxAccess that adds access-count queries for one object or for a list
 * of objects.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxAccess;

import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxAccessMapper extends BaseMapper<ZyfxAccess> {

    /** 某资源的总访问次数 */
    long queryAccessCount(@Param("objectId") String objectId);

    /** 多个资源各自的总访问次数（键 objectid、accesscount） */
    List<Map> queryAccessCountByObjectIds(@Param("objectIds") List<String> objectIds);
}
