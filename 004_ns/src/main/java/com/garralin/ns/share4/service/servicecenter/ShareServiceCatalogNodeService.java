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
     * 查询目录下的资源
     * @param catalogOid 目录id
     * @param type 资源类型
     */
    List<ShareServiceCatalogNode> queryTree(String catalogOid, String type) throws Exception;

    /**
     * 删除节点及子节点
     * @param oid 节点id
     */
    void deleteNode(String oid)throws Exception;

    /**
     * 修改节点名字
     * @param oid 节点id
     * @param name 名字
     */
    void updateName(String oid, String name);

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
     * @param containerId 目录id
     */
    void regServerBatch(String containerId) throws Exception;

    /**
     * 取消注册服务
     * @param oid 服务oid
     * @param containerId 目录id
     */
    void unRegServers(String oid,String containerId,boolean containerService);

    /**
     * Registers an app service under the container node, with its file stream and icon stream.
     */
    void regAppServer(String containerId, ShareService shareService, ShareAppservice appserviceService, InputStream fileInputStream,InputStream iconInputStream) throws Exception;
}
