/*
 * Acts as the primary layer query service and overrides the catalog one. Each query resolves the
 * catalog node through AppCatalogNodeService. For a data node whose service format is MapServer,
 * the query goes to MapServerDatabaseService using the node's dataset id. Other data nodes fall
 * through to the inherited implementation. Non-data nodes are rejected with an exception, except
 * in field listing, which returns an empty list. Every method runs in a transaction that rolls
 * back on any exception.
 */
package com.garralin.ns.onemap.tscx.service.impl;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.dto.query.QueryByObjectIdDTO;
import com.garralin.adf.dms.catalog.dto.query.StatQueryNodeFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.catalog.service.impl.AppCatalogLayerQueryServiceImpl;
import com.garralin.adf.dms.datasource.constant.ServiceFormatEnum;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.StatQueryResultDTO;
import com.garralin.ns.onemap.tscx.service.MapServerDatabaseService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * 图层查询服务，
 * 扩展mapserver数据查询
 */
@Primary
@Service
@Transactional(rollbackFor = Exception.class)
public class TscxServiceImpl extends AppCatalogLayerQueryServiceImpl {

    /**
     * Resolves node ids to node details; a data node's detail carries the dataset id, service
     * format and validity.
     */
    @Resource
    private AppCatalogNodeService appCatalogNodeService;

    /**
     * Handles every query whose node is served in MapServer format.
     */
    @Resource
    private MapServerDatabaseService mapServerDatabaseService;


    @Override
    public DataQueryResult queryData(FeatureQueryFilterDTO queryFilterDTO, AppCatalogNodeDTO appCatalogNode) {
        if(appCatalogNode == null){
            appCatalogNode = appCatalogNodeService.getNodeDetail(queryFilterDTO.getNodeId());
        }
        Assert.notNull(appCatalogNode, "目录节点不存在！");
        // Only an explicit false marks a dataset invalid, so a null validity is treated as valid;
        // the node's own invalid message becomes the exception text.
        if(appCatalogNode instanceof AppCatalogDataNodeDTO && Boolean.FALSE.equals(((AppCatalogDataNodeDTO)appCatalogNode).getDatasetValid())){
            throw new RuntimeException(((AppCatalogDataNodeDTO)appCatalogNode).getDatasetInvalidMessage());
        }else if(appCatalogNode instanceof AppCatalogDataNodeDTO){
            AppCatalogDataNodeDTO appCatalogDataNode = (AppCatalogDataNodeDTO) appCatalogNode;
            // Any format other than MapServer goes to the superclass, together with the node
            // already resolved here.
            ServiceFormatEnum serviceFormatEnum = ServiceFormatEnum.getByValue(appCatalogDataNode.getServiceFormat());
            if(serviceFormatEnum == ServiceFormatEnum.MapServer){
                return mapServerDatabaseService.queryGeoDataset(appCatalogDataNode.getDatasetId(), queryFilterDTO);
            }else{
                return super.queryData(queryFilterDTO, appCatalogNode);
            }
        }else{
            throw new RuntimeException("该节点不支持查询！");
        }
    }

    @Override
    public List<CatalogDataNodeFieldsDTO> queryDataNodeFields(String nodeId, Boolean onlyNumber) {
        // No null check here: a missing node fails the instanceof test and yields an empty list
        // instead of an error.
        AppCatalogNodeDTO appCatalogNode = appCatalogNodeService.getNodeDetail(nodeId);
        if(appCatalogNode instanceof AppCatalogDataNodeDTO){
            AppCatalogDataNodeDTO appCatalogDataNode = (AppCatalogDataNodeDTO) appCatalogNode;
            ServiceFormatEnum serviceFormatEnum = ServiceFormatEnum.getByValue(appCatalogDataNode.getServiceFormat());
            if(serviceFormatEnum == ServiceFormatEnum.MapServer){
                return mapServerDatabaseService.queryDataNodeFields(appCatalogDataNode.getDatasetId(), onlyNumber);
            }else{
                return super.queryDataNodeFields(nodeId, onlyNumber);
            }
        }
        return new ArrayList<>();
    }

    @Override
    public Long queryDataCount(FeatureQueryFilterDTO queryFilterDTO) {
        // A missing node fails the assertion, while a non-data node is rejected with an exception.
        AppCatalogNodeDTO appCatalogNode = appCatalogNodeService.getNodeDetail(queryFilterDTO.getNodeId());
        Assert.notNull(appCatalogNode, "目录节点不存在！");
        if(appCatalogNode instanceof AppCatalogDataNodeDTO){
            AppCatalogDataNodeDTO appCatalogDataNode = (AppCatalogDataNodeDTO) appCatalogNode;
            ServiceFormatEnum serviceFormatEnum = ServiceFormatEnum.getByValue(appCatalogDataNode.getServiceFormat());
            if(serviceFormatEnum == ServiceFormatEnum.MapServer){
                return mapServerDatabaseService.queryDataCount(appCatalogDataNode.getDatasetId(), queryFilterDTO);
            }else{
                return super.queryDataCount(queryFilterDTO);
            }
        }else{
            throw new RuntimeException("该节点不支持查询！");
        }
    }

    @Override
    public List<Object> queryDataFieldUniqValues(String nodeId, String fieldName, Integer limit) {
        AppCatalogNodeDTO appCatalogNode = appCatalogNodeService.getNodeDetail(nodeId);
        Assert.notNull(appCatalogNode, "数据节点不存在！");
        if(!(appCatalogNode instanceof AppCatalogDataNodeDTO)){
            throw new RuntimeException("节点不支持查询");
        }
        AppCatalogDataNodeDTO appCatalogDataNode = (AppCatalogDataNodeDTO) appCatalogNode;
        ServiceFormatEnum serviceFormatEnum = ServiceFormatEnum.getByValue(appCatalogDataNode.getServiceFormat());
        if(serviceFormatEnum == ServiceFormatEnum.MapServer){
            // The MapServer path builds a fresh filter carrying only the field name; limit must be
            // non-null here because it is unboxed to int.
            QueryFilterDTO queryFilterDTO = new QueryFilterDTO();
            queryFilterDTO.setFields(fieldName);
            return mapServerDatabaseService.queryDataFieldUniqValues(appCatalogDataNode.getDatasetId(),
                    queryFilterDTO, limit);
        }else{
            return super.queryDataFieldUniqValues(nodeId, fieldName, limit);
        }
    }

    @Override
    public DataQueryResult queryByObjectId(QueryByObjectIdDTO queryByObjectIdDTO) {
        AppCatalogNodeDTO appCatalogNode = appCatalogNodeService.getNodeDetail(queryByObjectIdDTO.getNodeId());
        Assert.notNull(appCatalogNode, "数据节点不存在！");
        if(!(appCatalogNode instanceof AppCatalogDataNodeDTO)){
            throw new RuntimeException("节点不支持查询");
        }
        AppCatalogDataNodeDTO appCatalogDataNode = (AppCatalogDataNodeDTO) appCatalogNode;
        ServiceFormatEnum serviceFormatEnum = ServiceFormatEnum.getByValue(appCatalogDataNode.getServiceFormat());
        if(serviceFormatEnum == ServiceFormatEnum.MapServer){
            // The object id is passed as its string form, so it must be non-null on this path.
            return mapServerDatabaseService.queryGeoDataset(appCatalogDataNode.getDatasetId(), queryByObjectIdDTO.getObjectId().toString());
        }else{
            return super.queryByObjectId(queryByObjectIdDTO);
        }
    }

    @Override
    public List<StatQueryResultDTO> queryStatMulti(StatQueryNodeFilterDTO statDTO) {
        // No assertion here: a null node fails the instanceof check and gets the not-supported
        // exception.
        AppCatalogNodeDTO appCatalogNodeDTO = appCatalogNodeService.getNodeDetail(statDTO.getNodeId());
        if(!(appCatalogNodeDTO instanceof AppCatalogDataNodeDTO)){
            throw new RuntimeException("节点不支持查询统计");
        }
        AppCatalogDataNodeDTO appCatalogDataNode = (AppCatalogDataNodeDTO) appCatalogNodeDTO;
        ServiceFormatEnum serviceFormatEnum = ServiceFormatEnum.getByValue(appCatalogDataNode.getServiceFormat());
        if(serviceFormatEnum == ServiceFormatEnum.MapServer){
            return mapServerDatabaseService.queryStatMulti(appCatalogDataNode.getDatasetId(), statDTO);
        }else{
            return super.queryStatMulti(statDTO);
        }
    }
}
