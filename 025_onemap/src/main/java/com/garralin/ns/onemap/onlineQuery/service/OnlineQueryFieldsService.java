/*
 * Declares the operations on OnlineQueryFields records: listing and deleting them by node, batch
 * insert and upsert, plus a feature query on a catalog node that returns a DataQueryResult.
 */
package com.garralin.ns.onemap.onlineQuery.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.ns.onemap.onlineQuery.entity.OnlineQueryFields;

import java.util.List;

public interface OnlineQueryFieldsService extends IService<OnlineQueryFields> {

    /**
     * 根据所选nodeId去查询表
     * @param nodeId
     * @return 根据nodeId查询到的数据
     */
    List<OnlineQueryFields> listByNodeId(String nodeId);

    Boolean add(List<OnlineQueryFields> list);

    Boolean updateList(List<OnlineQueryFields> list);

    /**
     * 根据图层id删除字段
     * @param nodeId 图层id
     * @return 成功删除返回true
     */
    boolean deleteByNodeId(String nodeId);

    /**
     * Runs a filtered feature query for the node named in the filter, returning rows with field
     * aliases and dictionary values applied.
     */
    DataQueryResult queryData(FeatureQueryFilterDTO featureQueryFilterDTO);
}
