// Stand-in for the maker's class AppCatalogLayerQueryService.
package com.garralin.adf.dms.catalog.service;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.dto.query.QueryByObjectIdDTO;
import com.garralin.adf.dms.catalog.dto.query.StatQueryNodeFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.StatQueryResultDTO;
import java.util.List;

public interface AppCatalogLayerQueryService {

    DataQueryResult queryData(FeatureQueryFilterDTO queryFilterDTO, AppCatalogNodeDTO appCatalogNode);

    List<CatalogDataNodeFieldsDTO> queryDataNodeFields(String nodeId, Boolean onlyNumber);

    Long queryDataCount(FeatureQueryFilterDTO queryFilterDTO);

    List<Object> queryDataFieldUniqValues(String nodeId, String fieldName, Integer limit);

    DataQueryResult queryByObjectId(QueryByObjectIdDTO queryByObjectIdDTO);

    List<StatQueryResultDTO> queryStatMulti(StatQueryNodeFilterDTO statDTO);
}
