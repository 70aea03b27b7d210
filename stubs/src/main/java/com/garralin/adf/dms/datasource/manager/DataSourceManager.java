// Stand-in for the maker's class DataSourceManager.
package com.garralin.adf.dms.datasource.manager;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataSourceManager {

    @Autowired
    private DataSourceService dataSourceService;

    private final Map<String, DatasetRenderDTO> renders = new ConcurrentHashMap<>();

    public DataSourceDTO getDataSourceDetail(String dsKey) {
        return dataSourceService.getDataSourceDetail(dsKey);
    }

    public DatasetRenderDTO getDatasetRender(String datasetId) {
        return renders.get(datasetId);
    }

    public void putDatasetRender(DatasetRenderDTO render) {
        renders.put(render.getDatasetId(), render);
    }
}
