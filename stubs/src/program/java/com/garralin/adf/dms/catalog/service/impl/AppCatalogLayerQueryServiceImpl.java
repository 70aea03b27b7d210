// Stand-in for the maker's class AppCatalogLayerQueryServiceImpl.
package com.garralin.adf.dms.catalog.service.impl;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.dto.query.QueryByObjectIdDTO;
import com.garralin.adf.dms.catalog.dto.query.StatQueryNodeFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogLayerQueryService;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.StatMethodEnum;
import com.garralin.adf.dms.datasource.dto.query.StatQueryResultDTO;
import com.garralin.adf.dms.datasource.event.DatasetAfterDataQueryEvent;
import com.garralin.adf.dms.datasource.event.DatasetBeforeDataQueryEvent;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/** Queries the dataset behind an application-catalogue data node, with the before/after query events. */
@Service
public class AppCatalogLayerQueryServiceImpl implements AppCatalogLayerQueryService {

    @Autowired
    private AppCatalogNodeService catalogNodeService;

    @Autowired
    private DataSourceService dataSourceService;

    @Autowired
    private ApplicationEventPublisher publisher;

    private AppCatalogDataNodeDTO dataNode(String nodeId) {
        AppCatalogNodeDTO node = catalogNodeService.getNodeDetail(nodeId);
        if (!(node instanceof AppCatalogDataNodeDTO)) {
            throw new RuntimeException("节点不支持查询");
        }
        return (AppCatalogDataNodeDTO) node;
    }

    @Override
    public DataQueryResult queryData(FeatureQueryFilterDTO queryFilterDTO, AppCatalogNodeDTO appCatalogNode) {
        AppCatalogDataNodeDTO node = appCatalogNode instanceof AppCatalogDataNodeDTO
                ? (AppCatalogDataNodeDTO) appCatalogNode : dataNode(queryFilterDTO.getNodeId());
        publisher.publishEvent(new DatasetBeforeDataQueryEvent(this, queryFilterDTO));
        DataQueryResult result = dataSourceService.queryData(node.getDatasetId(), queryFilterDTO);
        result.setName(node.getNodeName());
        publisher.publishEvent(new DatasetAfterDataQueryEvent(this, result));
        return result;
    }

    @Override
    public List<CatalogDataNodeFieldsDTO> queryDataNodeFields(String nodeId, Boolean onlyNumber) {
        List<CatalogDataNodeFieldsDTO> fields = dataNode(nodeId).getFields();
        if (fields == null) {
            return new ArrayList<>();
        }
        return Boolean.TRUE.equals(onlyNumber) ? fields.stream().filter(f -> f.getFieldType() != null
                && java.util.Arrays.asList(-6, -5, 2, 3, 4, 5, 6, 7, 8).contains(f.getFieldType())).collect(Collectors.toList()) : fields;
    }

    @Override
    public Long queryDataCount(FeatureQueryFilterDTO queryFilterDTO) {
        return dataSourceService.queryDataCount(dataNode(queryFilterDTO.getNodeId()).getDatasetId(), queryFilterDTO);
    }

    @Override
    public List<Object> queryDataFieldUniqValues(String nodeId, String fieldName, Integer limit) {
        QueryFilterDTO filter = new QueryFilterDTO();
        filter.setFields(fieldName);
        return dataSourceService.queryDataFieldUniqValues(dataNode(nodeId).getDatasetId(), filter, limit == null ? 0 : limit);
    }

    @Override
    public DataQueryResult queryByObjectId(QueryByObjectIdDTO queryByObjectIdDTO) {
        AppCatalogDataNodeDTO node = dataNode(queryByObjectIdDTO.getNodeId());
        FeatureClassDTO dataset = (FeatureClassDTO) dataSourceService.getDatasetDetail(node.getDatasetId());
        FeatureQueryFilterDTO filter = new FeatureQueryFilterDTO();
        filter.setNodeId(queryByObjectIdDTO.getNodeId());
        filter.setFields(queryByObjectIdDTO.getFields());
        filter.setReturnGeometry(true);
        filter.setCondition("\"" + dataset.getOidField() + "\" = " + Long.parseLong(String.valueOf(queryByObjectIdDTO.getObjectId())));
        return queryData(filter, node);
    }

    /** Groups the node's rows by groupBy and applies the statistic to each of the fields. */
    @Override
    public List<StatQueryResultDTO> queryStatMulti(StatQueryNodeFilterDTO statDTO) {
        AppCatalogDataNodeDTO node = dataNode(statDTO.getNodeId());
        QueryFilterDTO filter = new QueryFilterDTO();
        filter.setCondition(statDTO.getCondition());
        filter.setGeometry(statDTO.getGeometry());
        filter.setGeometryList(statDTO.getGeometryList());
        DataQueryResult all = dataSourceService.queryData(node.getDatasetId(), filter);
        String[] groupBy = statDTO.getGroupBy() == null || statDTO.getGroupBy().isEmpty() ? new String[0] : statDTO.getGroupBy().split(",");
        String[] fields = statDTO.getFields() == null ? new String[0] : statDTO.getFields().split(",");
        StatMethodEnum method = StatMethodEnum.getByValue(statDTO.getStatMethod());
        Map<Map<String, String>, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Object row : all.getData()) {
            Map<String, Object> attributes = ((com.garralin.adf.dms.datasource.dto.query.FeatureResult) row).getAttributes();
            Map<String, String> key = new LinkedHashMap<>();
            for (String g : groupBy) {
                key.put(g, String.valueOf(attributes.get(g)));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(attributes);
        }
        List<StatQueryResultDTO> results = new ArrayList<>();
        groups.forEach((key, rows) -> {
            StatQueryResultDTO dto = new StatQueryResultDTO();
            dto.setGroups(key);
            Map<String, Double> values = new LinkedHashMap<>();
            for (String field : fields) {
                List<Object> column = rows.stream().map(r -> r.get(field)).collect(Collectors.toList());
                List<Double> numbers = column.stream().filter(v -> v instanceof Number).map(v -> ((Number) v).doubleValue()).collect(Collectors.toList());
                double value;
                switch (method == null ? StatMethodEnum.Number : method) {
                    case Sum: value = numbers.stream().mapToDouble(Double::doubleValue).sum(); break;
                    case Average: value = numbers.stream().mapToDouble(Double::doubleValue).average().orElse(0); break;
                    case Max: value = numbers.stream().mapToDouble(Double::doubleValue).max().orElse(0); break;
                    case Min: value = numbers.stream().mapToDouble(Double::doubleValue).min().orElse(0); break;
                    case UniqueNumber: value = column.stream().distinct().count(); break;
                    default: value = column.size();
                }
                values.put(field, value);
            }
            dto.setValues(values);
            results.add(dto);
        });
        return results;
    }
}
