/*
 * BaseMapper CRUD for catalog nodes, plus two list queries and a bulk delete of child nodes.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.RestServiceCatalogNode;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RestServiceCatalogNodeMapper extends BaseMapper<RestServiceCatalogNode> {

    /**
     * catalogId, type and roleList are bound as separate named parameters for the full node
     * listing.
     */
    List<RestServiceCatalogNode> getNodeListAll(@Param("catalogId") String catalogId, @Param("type") Integer type, @Param("roleList") List<String> roleList);

    List<RestServiceCatalogNode> getRestServiceCatalogNodeList(@Param("node") RestServiceCatalogNode node);

    /**
     * Returns void, so callers get no count of how many child rows were removed.
     */
    void deleteChildrenById(@Param("id") String id);
}
