// Stand-in for the maker's class AppCatalogNodeService.
package com.garralin.adf.dms.catalog.service;

import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.entity.ResCatalogNode;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Application catalogues: rows of res_catalog_node under a catalog_id, passed through the node wrappers. */
@Service
public class AppCatalogNodeService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DataSourceService dataSourceService;

    @Autowired(required = false)
    private List<AppCatalogNodeWrapper> wrappers = Collections.emptyList();

    private List<ResCatalogNode> rows(String sql, Object... args) {
        return jdbcTemplate.query("select * from res_catalog_node where " + sql + " order by \"order\"",
                new BeanPropertyRowMapper<>(ResCatalogNode.class), args);
    }

    public AppCatalogNodeDTO getCatalogTree(String catalogId, String keyword, String phase, String datasetTypes,
                                           boolean withFields, boolean onlyValid, boolean withEmpty) {
        AppCatalogNodeDTO root = new AppCatalogNodeDTO();
        root.setNodeId(catalogId);
        root.setNodeName(catalogId);
        root.setChildren(children(catalogId, null, keyword, phase, datasetTypes, withFields));
        return root;
    }

    private List<AppCatalogNodeDTO> children(String catalogId, String fatherId, String keyword, String phase, String datasetTypes, boolean withFields) {
        List<ResCatalogNode> rows = fatherId == null
                ? rows("catalog_id = ? and father_id is null", catalogId) : rows("father_id = ?", fatherId);
        List<AppCatalogNodeDTO> list = new ArrayList<>();
        for (ResCatalogNode row : rows) {
            AppCatalogNodeDTO dto = toDTO(row, withFields);
            if (dto instanceof AppCatalogDataNodeDTO) {
                AppCatalogDataNodeDTO data = (AppCatalogDataNodeDTO) dto;
                if ((!StringUtil.isEmpty(keyword) && !data.getNodeName().contains(keyword))
                        || (!StringUtil.isEmpty(phase) && !phase.equals(data.getNodePhase()))
                        || (!StringUtil.isEmpty(datasetTypes) && (data.getDatasetType() == null
                        || !StringUtil.split(datasetTypes, ",", Integer::valueOf).contains(data.getDatasetType())))) {
                    continue;
                }
            } else {
                dto.setChildren(children(catalogId, row.getNodeId(), keyword, phase, datasetTypes, withFields));
            }
            list.add(wrap(dto, false));
        }
        return list;
    }

    private AppCatalogNodeDTO toDTO(ResCatalogNode row, boolean withDataset) {
        AppCatalogNodeDTO dto;
        if (!StringUtil.isEmpty(row.getDatasetId())) {
            AppCatalogDataNodeDTO data = new AppCatalogDataNodeDTO();
            data.setDatasetId(row.getDatasetId());
            data.setResNodeId(row.getNodeId());
            data.setNodePhase(row.getDataPhase());
            data.setDisplayName(row.getNodeName());
            data.setServiceFormat(row.getServiceFormat());
            DatasetDTO dataset = dataSourceService.getDatasetDetailWithoutException(row.getDatasetId());
            data.setDatasetType(dataset == null ? null : dataset.getType());
            data.setRender(dataset == null ? null : dataset.getRender());
            data.setHasRender(data.getRender() != null && data.getRender().getDatasetId() != null);
            if (withDataset && dataset != null) {
                data.setDataset(dataset);
                data.setDatasetValid(dataset.getValid());
                data.setDatasetInvalidMessage(dataset.getInvalidMessage());
                data.setFields(ResCatalogNodeServiceImpl.fields(dataset));
            }
            dto = data;
        } else {
            dto = new AppCatalogNodeDTO();
        }
        dto.setNodeId(row.getNodeId());
        // a top-level node of the catalogue carries father id "-1", as in the resource catalogue
        dto.setFatherId(row.getFatherId() == null ? ResCatalogNodeServiceImpl.ROOT_ID : row.getFatherId());
        dto.setNodeName(row.getNodeName());
        dto.setNodeType(dto instanceof AppCatalogDataNodeDTO ? 1 : 0);
        dto.setDescribe(row.getDescribe());
        dto.setOrder(row.getOrder());
        return dto;
    }

    private AppCatalogNodeDTO wrap(AppCatalogNodeDTO dto, boolean detail) {
        for (AppCatalogNodeWrapper wrapper : wrappers) {
            dto = detail ? wrapper.wrapCatalogNodeDetail(dto) : wrapper.wrapCatalogNode(dto);
        }
        return dto;
    }

    /** Every data node of the catalogue whose name holds the keyword. */
    public List<AppCatalogNodeDTO> getLayerNodeList(String catalogId, String keyword) {
        List<AppCatalogNodeDTO> list = new ArrayList<>();
        for (ResCatalogNode row : rows("catalog_id = ? and dataset_id is not null", catalogId)) {
            if (StringUtil.isEmpty(keyword) || row.getNodeName().contains(keyword)) {
                list.add(wrap(toDTO(row, true), false));
            }
        }
        return list;
    }

    /** The data nodes above, narrowed to those below nodeId (any depth) when nodeId is given. */
    public List<AppCatalogNodeDTO> getLayerNodeList(String catalogId, String nodeId, String keyword) {
        List<AppCatalogNodeDTO> list = getLayerNodeList(catalogId, keyword);
        if (StringUtil.isEmpty(nodeId)) {
            return list;
        }
        List<AppCatalogNodeDTO> under = new ArrayList<>();
        for (AppCatalogNodeDTO dto : list) {
            for (String id = dto.getFatherId(); id != null; ) {
                if (id.equals(nodeId)) {
                    under.add(dto);
                    break;
                }
                List<ResCatalogNode> up = rows("node_id = ?", id);
                id = up.isEmpty() ? null : up.get(0).getFatherId();
            }
        }
        return under;
    }

    public AppCatalogNodeDTO getNodeDetail(String nodeId) {
        List<ResCatalogNode> rows = rows("node_id = ?", nodeId);
        return rows.isEmpty() ? null : wrap(toDTO(rows.get(0), true), true);
    }
}
