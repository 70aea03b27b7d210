// Stand-in for the maker's class DataSourceService.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.common.dto.FieldDTO;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.constant.DataStoreTypeEnum;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dao.DsDataStoreDao;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.ReturnField;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.entity.DsDataStore;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.util.DatasetUtil;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.sql.DataSource;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;

/**
 * Data sources are the program's own database (key "default") and the rows of tbds_data_store.
 * A dataset id is "dsKey:schema.table"; its fields are read from the database's metadata, its render from DataSourceManager.
 */
@Service
public class DataSourceService {

    public static final String DEFAULT_KEY = "default";

    public static final int SHAPE_FIELD_TYPE = 14;

    @Autowired
    private DataSource dataSource;

    @Autowired(required = false)
    private DsDataStoreDao dsDataStoreDao;

    @Lazy
    @Autowired
    private DataSourceManager dataSourceManager;

    public DataSourceDTO getDataSourceDetail(String key) {
        if (key == null || DEFAULT_KEY.equals(key)) {
            DataSourceDTO dto = new DataSourceDTO();
            dto.setKey(DEFAULT_KEY);
            dto.setName(DEFAULT_KEY);
            dto.setDataSourceType(DataSourceTypeEnum.PostgreSql.getValue());
            dto.setDataStoreType(DataStoreTypeEnum.Database.getValue());
            dto.setIsDefault(true);
            return dto;
        }
        DsDataStore store = dsDataStoreDao == null ? null : dsDataStoreDao.selectById(key);
        if (store == null) {
            throw new RuntimeException("数据源不存在:" + key);
        }
        DataSourceDTO dto = new DataSourceDTO();
        BeanUtils.copyProperties(store, dto);
        return dto;
    }

    public List<DataSourceDTO> listDataSource(List<DataStoreTypeEnum> storeTypes, List<DataSourceTypeEnum> sourceTypes, String keyword) {
        List<DataSourceDTO> list = new ArrayList<>();
        list.add(getDataSourceDetail(DEFAULT_KEY));
        if (dsDataStoreDao != null) {
            for (DsDataStore store : dsDataStoreDao.selectList(null)) {
                DataSourceDTO dto = new DataSourceDTO();
                BeanUtils.copyProperties(store, dto);
                list.add(dto);
            }
        }
        return list.stream()
                .filter(d -> storeTypes == null || storeTypes.stream().anyMatch(t -> d.getDataStoreType() != null && t.getValue() == d.getDataStoreType()))
                .filter(d -> sourceTypes == null || sourceTypes.stream().anyMatch(t -> d.getDataSourceType() != null && t.getValue() == d.getDataSourceType()))
                .filter(d -> StringUtil.isEmpty(keyword) || (d.getName() != null && d.getName().contains(keyword)))
                .collect(Collectors.toList());
    }

    public DataSourceDTO getDefaultDataSource(Integer dataStoreType, String category) {
        return listDataSource(null, null, null).stream()
                .filter(d -> dataStoreType == null || dataStoreType.equals(d.getDataStoreType()))
                .filter(d -> category == null || category.equals(d.getCategory()))
                .filter(d -> Boolean.TRUE.equals(d.getIsDefault()))
                .findFirst().orElse(null);
    }

    /** The source's JDBC url: a bare "host:port/db" (the form connection rows store) is a PostgreSQL one. */
    public static String getJdbcUrl(DataSourceDTO dto) {
        return dto.getUrl() == null || dto.getUrl().startsWith("jdbc:") ? dto.getUrl() : "jdbc:postgresql://" + dto.getUrl();
    }

    /** True when the source's url, user and password open a connection; fails with the driver's reason otherwise. */
    public boolean testConnect(DataSourceDTO dto) {
        try (Connection ignored = DriverManager.getConnection(getJdbcUrl(dto), dto.getUserName(), dto.getPassword())) {
            return true;
        } catch (Exception e) {
            throw new RuntimeException("数据源连接失败:" + e.getMessage(), e);
        }
    }

    public JdbcTemplate getJdbcTemplate(String dsKey) {
        if (dsKey == null || DEFAULT_KEY.equals(dsKey)) {
            return new JdbcTemplate(dataSource);
        }
        DataSourceDTO dto = getDataSourceDetail(dsKey);
        return new JdbcTemplate(new DriverManagerDataSource(dto.getUrl(), dto.getUserName(), dto.getPassword()));
    }

    public DatasetDTO getDatasetDetail(String datasetId) {
        String dsKey = DatasetUtil.getDatasetNameInfo(datasetId).getDsKey();
        String fullName = DatasetUtil.getDatasetNameInfo(datasetId).getName();
        String schema = fullName.contains(".") ? fullName.substring(0, fullName.indexOf('.')) : null;
        String table = fullName.substring(fullName.indexOf('.') + 1);
        FeatureClassDTO dto = new FeatureClassDTO();
        dto.setId(datasetId);
        dto.setDsKey(dsKey);
        dto.setName(table);
        dto.setAliasName(table);
        dto.setFullName(fullName);
        dto.setDataSource(getDataSourceDetail(dsKey));
        // the stored render (DataSourceManager), or an empty one when the dataset has none
        DatasetRenderDTO render = dataSourceManager.getDatasetRender(datasetId);
        dto.setRender(render != null ? render : new DatasetRenderDTO());
        List<FieldDTO> fields = new ArrayList<>();
        boolean found = getJdbcTemplate(dsKey).execute((Connection con) -> {
            DatabaseMetaData meta = con.getMetaData();
            boolean any = false;
            try (ResultSet rs = meta.getColumns(null, schema, table, null)) {
                while (rs.next()) {
                    any = true;
                    FieldDTO field = new FieldDTO();
                    field.setName(rs.getString("COLUMN_NAME"));
                    field.setAliasName(rs.getString("REMARKS") != null ? rs.getString("REMARKS") : field.getName());
                    boolean shape = "geometry".equalsIgnoreCase(rs.getString("TYPE_NAME"));
                    // the catalogue's field type of a geometry column is Shape (14); other columns keep their JDBC type
                    field.setFieldType(shape ? SHAPE_FIELD_TYPE : rs.getInt("DATA_TYPE"));
                    field.setLength(rs.getInt("COLUMN_SIZE"));
                    fields.add(field);
                    if (shape) {
                        dto.setShapeField(field.getName());
                    }
                }
            }
            try (ResultSet rs = meta.getPrimaryKeys(null, schema, table)) {
                if (rs.next()) {
                    dto.setOidField(rs.getString("COLUMN_NAME"));
                }
            }
            return any;
        });
        dto.setFields(fields);
        dto.setValid(found);
        dto.setInvalidMessage(found ? null : "数据集不存在:" + datasetId);
        dto.setType(dto.getShapeField() != null ? DatasetTypeEnum.FeatureClass.getValue() : DatasetTypeEnum.Table.getValue());
        return dto;
    }

    public DatasetDTO getDatasetDetailWithoutPwd(String datasetId) {
        DatasetDTO dto = getDatasetDetail(datasetId);
        if (dto.getDataSource() != null) {
            dto.getDataSource().setPassword(null);
        }
        return dto;
    }

    public DatasetDTO getDatasetDetailWithoutException(String datasetId) {
        try {
            return getDatasetDetail(datasetId);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the dataset's rows that the filter's condition, geometries and page select. */
    public DataQueryResult queryData(String datasetId, QueryFilterDTO filter) {
        DatasetDTO dataset = getDatasetDetail(datasetId);
        String shape = dataset instanceof FeatureClassDTO ? ((FeatureClassDTO) dataset).getShapeField() : null;
        List<Object> args = new ArrayList<>();
        String where = where(filter, shape, args);
        String fields = StringUtil.isEmptyOrWhiteSpace(filter.getFields()) ? "*" : filter.getFields();
        StringBuilder sql = new StringBuilder("select ").append(fields);
        if (shape != null && Boolean.TRUE.equals(filter.getReturnGeometry())) {
            sql.append(", st_astext(\"").append(shape).append("\") as \"__wkt\"");
        }
        sql.append(" from ").append(dataset.getFullName()).append(where);
        if (!StringUtil.isEmptyOrWhiteSpace(filter.getOrderBy())) {
            sql.append(" order by ").append(filter.getOrderBy());
        }
        if (filter.getRows() != null && filter.getRows() > 0) {
            long pageIndex = filter.getPageIndex() == null ? 0 : filter.getPageIndex();
            sql.append(" limit ").append(filter.getRows()).append(" offset ").append(pageIndex * filter.getRows());
        }
        JdbcTemplate jdbc = getJdbcTemplate(dataset.getDsKey());
        List<FeatureResult> data = new ArrayList<>();
        List<ReturnField> returnFields = new ArrayList<>();
        jdbc.query(sql.toString(), rs -> {
            if (returnFields.isEmpty()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    String name = rs.getMetaData().getColumnLabel(i);
                    if (!"__wkt".equals(name) && !name.equals(shape)) {
                        ReturnField field = new ReturnField();
                        field.setName(name);
                        field.setAlias(name);
                        field.setType(rs.getMetaData().getColumnType(i));
                        returnFields.add(field);
                    }
                }
            }
            FeatureResult feature = new FeatureResult();
            Map<String, Object> attributes = new LinkedHashMap<>();
            for (ReturnField field : returnFields) {
                attributes.put(field.getName(), rs.getObject(field.getName()));
            }
            feature.setAttributes(attributes);
            if (shape != null && Boolean.TRUE.equals(filter.getReturnGeometry())) {
                feature.setGeometry(rs.getString("__wkt"));
            }
            String oid = ((FeatureClassDTO) dataset).getOidField();
            feature.setObjectId(oid != null ? attributes.get(oid) : null);
            data.add(feature);
        }, args.toArray());
        DataQueryResult result = new DataQueryResult();
        result.setId(datasetId);
        result.setName(dataset.getName());
        result.setAliasName(dataset.getAliasName());
        result.setFields(returnFields);
        result.setData(data);
        if (Boolean.TRUE.equals(filter.getReturnCount()) || filter.getRows() == null || filter.getRows() <= 0) {
            result.setTotal(jdbc.queryForObject("select count(*) from " + dataset.getFullName() + where, Long.class, args.toArray()));
        }
        return result;
    }

    public Long queryDataCount(String datasetId, QueryFilterDTO filter) {
        DatasetDTO dataset = getDatasetDetail(datasetId);
        List<Object> args = new ArrayList<>();
        String where = where(filter, ((FeatureClassDTO) dataset).getShapeField(), args);
        return getJdbcTemplate(dataset.getDsKey()).queryForObject("select count(*) from " + dataset.getFullName() + where, Long.class, args.toArray());
    }

    public List<Object> queryDataFieldUniqValues(String datasetId, com.garralin.adf.dms.datasource.dto.query.QueryFilterBasicDTO filter, int limit) {
        DatasetDTO dataset = getDatasetDetail(datasetId);
        List<Object> args = new ArrayList<>();
        String where = where(filter, ((FeatureClassDTO) dataset).getShapeField(), args);
        String sql = "select distinct " + filter.getFields() + " from " + dataset.getFullName() + where + (limit > 0 ? " limit " + limit : "");
        return getJdbcTemplate(dataset.getDsKey()).queryForList(sql, Object.class, args.toArray());
    }

    /** The filter's condition and its geometries (as WKT parameters, intersecting the shape field). */
    static String where(com.garralin.adf.dms.datasource.dto.query.FilterDTO filter, String shape, List<Object> args) {
        List<String> parts = new ArrayList<>();
        if (!StringUtil.isEmptyOrWhiteSpace(filter.getCondition())) {
            parts.add("(" + filter.getCondition() + ")");
        }
        List<String> geometries = new ArrayList<>();
        if (filter.getGeometryList() != null) {
            geometries.addAll(filter.getGeometryList());
        } else if (!StringUtil.isEmptyOrWhiteSpace(filter.getGeometry())) {
            geometries.add(filter.getGeometry());
        }
        if (shape != null && !geometries.isEmpty()) {
            String predicate = filter.spatialPredicate();
            List<String> or = new ArrayList<>();
            for (String wkt : geometries) {
                or.add(predicate + "(\"" + shape + "\", st_geomfromtext(?, st_srid(\"" + shape + "\")))");
                args.add(wkt);
            }
            parts.add("(" + String.join(" or ", or) + ")");
        }
        return parts.isEmpty() ? "" : " where " + String.join(" and ", parts);
    }
}
