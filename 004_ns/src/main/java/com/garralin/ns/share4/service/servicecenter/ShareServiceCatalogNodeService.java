package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalogNode;

import java.io.InputStream;
import java.util.List;

/**
 * Manages the catalog node tree and registers services under catalog nodes.
 */
public interface ShareServiceCatalogNodeService extends IService<ShareServiceCatalogNode> {
    /*
     * 查询目录树
     * @param filterParam 过滤参数
     * @param sortParam 排序参数
     */
    List<ShareServiceCatalogNode> queryTree(String filterParam, String sortParam) throws Exception;

    /**
     * 删除节点及子节点
     * @param id 节点id
     */
    void deleteNode(String id)throws Exception;

    /**
     * 修改节点名字
     * @param id 节点id
     * @param name 名字
     */
    void updateName(String id, String name);

    /*
     * 新增分类目录节点
     * @param catalogNode 新增分类目录节点参数
     */
    void saveCatalogNode(ShareServiceCatalogNode catalogNode) throws Exception;

    /**
     * 注册服务
     * @param containerId 目录id
     * @param service 服务
     */
    void regServer(String containerId,ShareService service) throws Exception;

    /**
     * 批量注册服务
     * @param serverJson 服务json数组
     */
    void regServerBatch(String serverJson) throws Exception;

    /**
     * 取消注册服务
     * @param nodeId 目录id
     * @param serviceIds 服务id，逗号分隔
     */
    void unRegServers(String nodeId,String serviceIds,boolean isDel);

    /**
     * Registers an app service under the container node, with its logo stream and detail stream.
     */
    void regAppServer(String containerId, ShareService shareService, ShareAppservice appserviceService, InputStream inputLogo,InputStream inputDetail) throws Exception;
}
