// Stand-in for the maker's class ResCatalogNodeServiceImpl.
package com.garralin.adf.dms.catalog.service.impl;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.entity.ResCatalogNode;
import com.garralin.adf.dms.catalog.service.ResCatalogNodeService;
import com.garralin.adf.dms.common.dto.FieldDTO;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The resource catalogue: rows of res_catalog_node (catalog_id null), data nodes pointing at datasets. The tree's root
 * is node "-1": top-level nodes (father_id null or "-1") carry father id "-1".
 */
@Service
public class ResCatalogNodeServiceImpl implements ResCatalogNodeService {

    public static final String ROOT_ID = "-1";

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected DataSourceService dataSourceService;

    protected List<ResCatalogNode> rows(String sql, Object... args) {
        return jdbcTemplate.query("select * from res_catalog_node where " + sql + " order by \"order\"",
                new BeanPropertyRowMapper<>(ResCatalogNode.class), args);
    }

    @Override
    public List<ResCatalogNode> selectByFatherId(String fatherId) {
        return fatherId == null || ROOT_ID.equals(fatherId)
                ? rows("coalesce(father_id, ?) = ? and catalog_id is null", ROOT_ID, ROOT_ID) : rows("father_id = ?", fatherId);
    }

    @Override
    public ResCatalogNode selectByNodeId(String nodeId) {
        return rows("node_id = ?", nodeId).stream().findFirst().orElse(null);
    }

    @Override
    public ResCatalogNodeDTO getCatalogTree(String fatherId, String keyword, String datasetTypes, boolean onlyData, boolean withFields) {
        ResCatalogNodeDTO root = new ResCatalogNodeDTO();
        root.setNodeId(fatherId == null ? ROOT_ID : fatherId);
        root.setNodeName("数据目录");
        root.setChildren(children(fatherId, keyword, datasetTypes, withFields));
        return root;
    }

    private List<ResCatalogNodeDTO> children(String fatherId, String keyword, String datasetTypes, boolean withFields) {
        List<ResCatalogNodeDTO> list = new ArrayList<>();
        for (ResCatalogNode row : selectByFatherId(fatherId)) {
            ResCatalogNodeDTO dto = toDTO(row, withFields);
            if (!(dto instanceof ResCatalogDataNodeDTO)) {
                dto.setChildren(children(row.getNodeId(), keyword, datasetTypes, withFields));
                if (dto.getChildren().isEmpty() && (!StringUtil.isEmpty(keyword) || !StringUtil.isEmpty(datasetTypes))) {
                    continue;
                }
            } else {
                if (!StringUtil.isEmpty(keyword) && !dto.getNodeName().contains(keyword)) {
                    continue;
                }
                Integer type = ((ResCatalogDataNodeDTO) dto).getDatasetType();
                if (!StringUtil.isEmpty(datasetTypes) && (type == null || !StringUtil.split(datasetTypes, ",", Integer::valueOf).contains(type))) {
                    continue;
                }
            }
            list.add(dto);
        }
        return list;
    }

    protected ResCatalogNodeDTO toDTO(ResCatalogNode row, boolean withDataset) {
        ResCatalogNodeDTO dto;
        if (!StringUtil.isEmpty(row.getDatasetId())) {
            ResCatalogDataNodeDTO data = new ResCatalogDataNodeDTO();
            data.setDatasetId(row.getDatasetId());
            data.setNodePhase(row.getDataPhase());
            DatasetDTO dataset = dataSourceService.getDatasetDetailWithoutException(row.getDatasetId());
            data.setDatasetType(dataset == null ? null : dataset.getType());
            data.setRender(dataset == null ? null : dataset.getRender());
            data.setHasRender(data.getRender() != null && data.getRender().getDatasetId() != null);
            if (withDataset) {
                data.setDataset(dataset);
                data.setFields(fields(dataset));
            }
            dto = data;
        } else {
            dto = new ResCatalogNodeDTO();
        }
        dto.setNodeId(row.getNodeId());
        dto.setFatherId(row.getFatherId() == null && row.getCatalogId() == null ? ROOT_ID : row.getFatherId());
        dto.setNodeName(row.getNodeName());
        // a node with a dataset is a data node (1), any other a folder (0)
        dto.setNodeType(dto instanceof ResCatalogDataNodeDTO ? 1 : 0);
        dto.setDescribe(row.getDescribe());
        dto.setOrder(row.getOrder());
        return dto;
    }

    public static List<CatalogDataNodeFieldsDTO> fields(DatasetDTO dataset) {
        List<CatalogDataNodeFieldsDTO> list = new ArrayList<>();
        if (dataset instanceof FeatureClassDTO && ((FeatureClassDTO) dataset).getFields() != null) {
            int order = 0;
            for (FieldDTO field : ((FeatureClassDTO) dataset).getFields()) {
                CatalogDataNodeFieldsDTO f = new CatalogDataNodeFieldsDTO();
                f.setName(field.getName());
                f.setAliasName(field.getAliasName());
                f.setFieldType(field.getFieldType());
                f.setDataName(dataset.getName());
                f.setDisplay(true);
                f.setOrder(order++);
                list.add(f);
            }
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ResCatalogNodeDTO> T getNodeDetail(String nodeId) {
        ResCatalogNode row = selectByNodeId(nodeId);
        return row == null ? null : (T) toDTO(row, true);
    }

    public Map<String, ResCatalogNodeDTO> getNodeDetails(List<String> nodeIds) {
        Map<String, ResCatalogNodeDTO> map = new LinkedHashMap<>();
        for (String nodeId : nodeIds) {
            ResCatalogNodeDTO dto = getNodeDetail(nodeId);
            if (dto != null) {
                map.put(nodeId, dto);
            }
        }
        return map;
    }

    public DatasetRenderDTO getNodeRender(String nodeId) {
        ResCatalogNodeDTO dto = getNodeDetail(nodeId);
        return dto instanceof ResCatalogDataNodeDTO ? ((ResCatalogDataNodeDTO) dto).getRender() : null;
    }
}
