package com.garralin.ns.share4.service.datacenter;

import com.garralin.adf.gis.basic.PageList;
import com.garralin.ns.share4.domain.datacenter.ShareDataCatalogNode;
import com.garralin.ns.share4.dto.datacenter.DataTreeFilterDTO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 共享目录_查询视图 服务类
 * </p>
 *
 */
public interface ShareDataCenterService {

    /**
     * 根据筛选条件查询数据目录节点
     * @param filter
     * @return
     */
    PageList<ShareDataCatalogNode> queryCatalogPageByFilter(DataTreeFilterDTO filter)throws Exception;


    /**
     * 收藏数据
     * @param userId
     * @param nodeId
     */
    void addToUserCollection(String nodeId,String userId);

    /**
     * 取消收藏数据
     * @param userId
     * @param nodeId
     */
    void removeUserCollection(String nodeId,String userId);

    /**
     * 热点数据服务
     * @return
     */
    List<ShareDataCatalogNode> hotService(String appCatalogId,String currentUser);


    /**
     * 数据中心页面，数据目录分类统计
     * @param appCatalogId
     * @return
     */
    Map<Integer,Long> classifyStat(String appCatalogId);
}
