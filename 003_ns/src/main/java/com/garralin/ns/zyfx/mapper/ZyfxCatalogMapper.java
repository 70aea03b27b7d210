/*
 * MyBatis-Plus mapper for ZyfxCatalog that adds a highest node code lookup, a bulk bind of
 * resources to catalog nodes, and an export for one app catalog.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;

import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxCatalogMapper extends BaseMapper<ZyfxCatalog> {

    /** 某节点下子节点的最大编码 */
    String queryMaxNodeCode(@Param("parentId") String parentId);

    /** 未挂接目录的资源，挂到同分组类型下名称等于其类别的目录节点 */
    int bindMetadata();

    /** 某应用目录的节点（导出的一张表） */
    List<Map<String, Object>> appCatalogExport(@Param("appCatalogId") String appCatalogId);
}
