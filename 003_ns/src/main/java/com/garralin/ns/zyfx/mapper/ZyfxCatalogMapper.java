package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxCatalogMapper extends BaseMapper<ZyfxCatalog> {

    /** 某节点下子节点的最大编码 */
    String queryMaxNodeCode(@Param("parentId") String parentId);
}
