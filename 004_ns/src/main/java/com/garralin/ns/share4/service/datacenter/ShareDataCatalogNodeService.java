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
public interface ShareDataCatalogNodeService {

    /**
     * 根据筛选条件查询数据目录节点
     * @param filter
     * @return
     */
    PageList<ShareDataCatalogNode> queryCatalogPageByFilter(DataTreeFilterDTO filter);

    /**
     * Takes an app catalog id and the current user id, and returns catalog nodes, like
     * ShareDataCenterService.hotService.
     */
    List<ShareDataCatalogNode> hotService(String appCatalogId, String currentUserId);
    /**
     * 数据中心页面，数据目录分类统计
     * @param appCatalogId
     * @return
     */
    Map<Integer,Long> classifyStat(String appCatalogId);

}
