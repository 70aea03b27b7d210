// Stand-in for the maker's class ResCatalogNodeService.
package com.garralin.adf.dms.catalog.service;

import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.entity.ResCatalogNode;
import java.util.List;

public interface ResCatalogNodeService {

    ResCatalogNodeDTO getCatalogTree(String fatherId, String keyword, String datasetTypes, boolean onlyData, boolean withFields);

    <T extends ResCatalogNodeDTO> T getNodeDetail(String nodeId);

    List<ResCatalogNode> selectByFatherId(String fatherId);

    ResCatalogNode selectByNodeId(String nodeId);
}
