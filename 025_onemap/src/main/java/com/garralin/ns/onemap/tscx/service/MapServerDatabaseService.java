/*
 * Declares the queries that run against a MapServer-format dataset, addressed by its dataset id
 * instead of a catalog node: features by filter or by object id, field lists, row counts, distinct
 * field values and multi-statistics. TscxServiceImpl calls it whenever a data node's service
 * format is MapServer.
 */
package com.garralin.ns.onemap.tscx.service;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.query.StatQueryNodeFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.StatQueryResultDTO;

import java.util.List;

/**
 * mapserver数据查询
 */
public interface MapServerDatabaseService {
    DataQueryResult queryGeoDataset(String datasetId, QueryFilterDTO queryFilterDTO);

    DataQueryResult queryGeoDataset(String datasetId, String objectId);

    List<CatalogDataNodeFieldsDTO> queryDataNodeFields(String datasetId, Boolean onlyNumber);

    Long queryDataCount(String datasetId, QueryFilterDTO queryFilterDTO);

    /**
     * count receives the limit that node-level distinct-value queries pass in.
     */
    List<Object> queryDataFieldUniqValues(String datasetId, QueryFilterDTO queryFilterDTO, int count);

    List<StatQueryResultDTO> queryStatMulti(String datasetId, StatQueryNodeFilterDTO statQueryNodeFilter);
}
