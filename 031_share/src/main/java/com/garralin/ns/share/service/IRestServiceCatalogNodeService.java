/*
 * Service contract for catalog nodes on top of the IService CRUD. It returns whole catalogs as
 * hutool Tree lists keyed by String ids, and adds child listing, add, update, delete, sorting and
 * statistics.
 */
package com.garralin.ns.share.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.RestServiceCatalogNode;

import java.util.List;

/**
 * 服务目录节点 服务类
 */
public interface IRestServiceCatalogNodeService extends IService<RestServiceCatalogNode> {

    Boolean checkNameExist(String catalogId, String pid, String name);

    List<Tree<String>> getAllNodes(String catalogId,Integer nodeType) throws Exception;

    /**
     * This overload takes several catalog ids and a role type instead of a single catalog id.
     */
    List<Tree<String>> getAllNodes(List<String> catalogIds,Integer nodeType, String roleType) throws Exception;

    List<RestServiceCatalogNode> getChildrenNodes(String pid);

    Boolean add(RestServiceCatalogNode restServiceCatalogNode) throws Exception;

    Boolean deleteById(String id) throws Exception;

    RestStatInfo getStatInfo(int type, String catalogId);

    List<RestServiceCatalogNode> getRestServiceCatalogNodeListByCatalogIdAndType(String catalogId, String pid);

    void sortServiceNodeCatalog(String id, Integer sortType);

    Boolean update(RestServiceCatalogNode restServiceCatalogNode) throws Exception;
}
