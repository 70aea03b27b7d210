// Stand-in for the maker's class GeoDatabaseService.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.datasource.DatabaseDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.util.DatasetUtil;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** Geodatabases are the database data sources of DataSourceService, opened as GIS workspaces. */
@Service
public class GeoDatabaseService {

    @Autowired
    private DataSourceService dataSourceService;

    public IFeatureWorkspace openGeoWorkspace(String dsKey) {
        return GeoDatabaseUtil.openGeoDatabase(dataSourceService.getDataSourceDetail(dsKey));
    }

    public DatabaseDTO getDatabaseDetail(String dsKey) {
        DataSourceDTO source = dataSourceService.getDataSourceDetail(dsKey);
        DatabaseDTO dto = new DatabaseDTO();
        BeanUtils.copyProperties(source, dto);
        return dto;
    }

    /** Registers a table of the data source as a dataset and returns its id. */
    public String synchronizeDataset(String dsKey, String tableName) {
        String datasetId = DatasetUtil.getDatasetId(dsKey, tableName);
        dataSourceService.getDatasetDetail(datasetId);
        return datasetId;
    }

    public DataQueryResult queryGeoDataset(String dsKey, String tableName, QueryFilterDTO filter) {
        return dataSourceService.queryData(DatasetUtil.getDatasetId(dsKey, tableName), filter);
    }

    public DataQueryResult queryByObjectId(String dsKey, String tableName, Object objectId, String fields, boolean returnGeometry) {
        return queryByObjectId(DatasetUtil.getDatasetId(dsKey, tableName), objectId, fields, returnGeometry);
    }

    public DataQueryResult queryByObjectId(String datasetId, Object objectId, String fields, boolean returnGeometry) {
        com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO dataset =
                (com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO) dataSourceService.getDatasetDetail(datasetId);
        QueryFilterDTO filter = new QueryFilterDTO();
        filter.setFields(fields);
        filter.setReturnGeometry(returnGeometry);
        filter.setCondition("\"" + dataset.getOidField() + "\" = " + Long.parseLong(String.valueOf(objectId)));
        return dataSourceService.queryData(datasetId, filter);
    }
}
