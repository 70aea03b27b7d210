/*
 * MyBatis-Plus mapper for ZyfxCatalogObject with one extra query for the highest order number
 * under a catalog node.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxCatalogObjectMapper extends BaseMapper<ZyfxCatalogObject> {

    /** 某目录节点下资源的最大排序号 */
    Integer queryMaxOrder(@Param("catalogId") String catalogId);
}
