// Stand-in for the maker's class RenderIndexService.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.VTileServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** Vector-tile render indexes are kept by DataSourceManager; creating one records the service name. */
@Service
public class RenderIndexService {

    @Autowired
    private DataSourceManager dataSourceManager;

    public DatasetRenderDTO createVectorRenderIndex(VTileServiceCreateDTO dto) {
        DatasetRenderDTO render = new DatasetRenderDTO();
        render.setDatasetId(dto.getDatasetId());
        render.setServiceName(dto.getServiceName());
        render.setIsCreate(true);
        dataSourceManager.putDatasetRender(render);
        return render;
    }
}
