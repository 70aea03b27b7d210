/*
 * Reads and writes one row per dataset in the gw_class_metadata table of the workspace's current
 * schema, using the PostgresWorkspace SQL helpers. Instances are plain Lombok beans: of() fills
 * one from a query row, and saveWithClassType() first checks whether the row exists, then updates
 * or inserts it. Lookups match class_name ignoring case by lowering both sides, while inserts
 * store the class name exactly as given. Class type codes map through GeoDatasetType, except code
 * 9, which reads back as a table view.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * 数据集元数据（gw_class_metadata）。dataset_name为上级数据集的类名，table_name为带schema的原始表名
 * （表名不是小写规范名时），reserved为视图定义或镶嵌数据集信息。物化视图的class_type为9。
 */
@Slf4j
@Data
class DatasetMeta {
    protected static final String TABLE_NAME = "gw_class_metadata";
    /**
     * typeOf reads code 9 as TableView whatever GeoDatasetType itself would map 9 to.
     */
    protected static final int MATERIALIZED_VIEW_TYPE = 9;

    private String className;
    private String aliasName;
    private GeoDatasetType datasetType = GeoDatasetType.Unknown;
    private FeatureType featureType = FeatureType.Unknown;
    private String subtypeName;
    private String qualifiedName;
    private String parentDatasetName;
    private String oidFieldName;
    private String definitionSql;
    private Double referenceScale;

    /**
     * Creates the table only when tableExists reports it missing, so repeated calls are harmless.
     * The schema here comes from the parameter, whereas the other methods use the workspace's
     * currentSchema.
     */
    public static void createTable(PostgresWorkspace pgWorkspace, String schemaName) {
        if (!pgWorkspace.tableExists(schemaName + "." + TABLE_NAME)) {
            // Columns map to bean fields as follows: table_name holds qualifiedName, dataset_name
            // holds parentDatasetName, oid_name holds oidFieldName, and reserved holds
            // definitionSql.
            String sql = "CREATE TABLE " + schemaName + "." + TABLE_NAME + " (\n"
                    + "class_name varchar(128) NOT NULL,\n"
                    + "alias_name varchar(256),\n"
                    + "class_type int4,\n"
                    + "feature_type int4,\n"
                    + "subtype_name varchar(128),\n"
                    + "table_name varchar(256),\n"
                    + "dataset_name varchar(128),\n"
                    + "oid_name varchar(128),\n"
                    + "reserved text,\n"
                    + "reference_scale float8,\n"
                    + "CONSTRAINT " + TABLE_NAME + "_pkey PRIMARY KEY (class_name))";
            log.info(sql);
            pgWorkspace.excuteSql(sql);
        }
    }

    /**
     * Qualified with the schema that is current at call time, so reads and writes follow whichever
     * schema the workspace has selected.
     */
    private static String table(PostgresWorkspace pgWorkspace) {
        return pgWorkspace.currentSchema + "." + TABLE_NAME;
    }

    public static int typeCodeOf(GeoDatasetType type) {
        return type.getValue();
    }

    /**
     * of() turns a null class_type into 0 before calling this; every code except 9 goes to
     * GeoDatasetType.getByValue.
     */
    public static GeoDatasetType typeOf(int classType) {
        return classType == MATERIALIZED_VIEW_TYPE ? GeoDatasetType.TableView : GeoDatasetType.getByValue(classType);
    }

    // 两套命名（保存/同步）的同义属性
    public void setDatasetName(String datasetName) {
        // The value goes into qualifiedName, which is written to the table_name column, not to
        // dataset_name. The parent is set through setParentName.
        this.qualifiedName = datasetName;
    }

    public void setParentName(String parentName) {
        this.parentDatasetName = parentName;
    }

    public void setOidName(String oidName) {
        this.oidFieldName = oidName;
    }

    public void setReserved(String reserved) {
        this.definitionSql = reserved;
    }

    public String getOidFieldName() {
        // Returns an empty string instead of null for callers. save still writes the raw field, so
        // a missing name is stored as SQL null.
        return oidFieldName == null ? "" : oidFieldName;
    }

    public void save(PostgresWorkspace pgWorkspace) {
        // The stored class type comes from datasetType's enum value, so datasetType must be
        // non-null here.
        saveWithClassType(pgWorkspace, typeCodeOf(datasetType));
    }

    public void save(PostgresWorkspace pgWorkspace, int classType) {
        saveWithClassType(pgWorkspace, classType);
    }

    public void saveWithClassType(PostgresWorkspace pgWorkspace, int classType) {
        // The order of this array matches the column list of both statements after class_name; for
        // example, aliasName fills alias_name and referenceScale fills reference_scale. A null
        // featureType is written as SQL null.
        Object[] values = {aliasName, classType, featureType == null ? null : featureType.getValue(), subtypeName, qualifiedName,
                parentDatasetName, oidFieldName, definitionSql, referenceScale};
        // The update matches the class name ignoring case and keeps the stored spelling, while the
        // insert stores className exactly as given.
        if (hasDataset(pgWorkspace, className)) {
            List<Object> parameters = new ArrayList<>(Arrays.asList(values));
            // The lowered class name goes last, binding to the where placeholder after the nine
            // set columns.
            parameters.add(className.toLowerCase());
            pgWorkspace.excuteSql("update " + table(pgWorkspace) + " set alias_name=?,class_type=?,feature_type=?,subtype_name=?,"
                    + "table_name=?,dataset_name=?,oid_name=?,reserved=?,reference_scale=? where lower(class_name)=?", parameters.toArray());
        } else {
            List<Object> parameters = new ArrayList<>();
            // Here class_name comes first, matching the column order of the insert.
            parameters.add(className);
            parameters.addAll(Arrays.asList(values));
            pgWorkspace.excuteSql("insert into " + table(pgWorkspace) + " (class_name,alias_name,class_type,feature_type,subtype_name,"
                    + "table_name,dataset_name,oid_name,reserved,reference_scale) values (?,?,?,?,?,?,?,?,?,?)", parameters.toArray());
        }
    }

    public static DatasetMeta findByClassName(PostgresWorkspace pgWorkspace, String className) {
        // className must be non-null because it is lowered before the query. The method returns
        // null when queryOne yields no row.
        Map<String, Object> row = pgWorkspace.queryOne("select * from " + table(pgWorkspace) + " where lower(class_name)=?", className.toLowerCase());
        return row == null ? null : of(row);
    }

    public static List<DatasetMeta> listAll(PostgresWorkspace pgWorkspace) {
        List<DatasetMeta> list = new ArrayList<>();
        // Rows come back sorted by class_name, and each is converted through of().
        for (Map<String, Object> row : pgWorkspace.queryList("select * from " + table(pgWorkspace) + " order by class_name")) {
            list.add(of(row));
        }
        return list;
    }

    private static DatasetMeta of(Map<String, Object> row) {
        DatasetMeta meta = new DatasetMeta();
        meta.className = (String) row.get("class_name");
        meta.aliasName = (String) row.get("alias_name");
        // Numbers are read through Number, so any integer or decimal column type works. A null
        // class_type becomes 0 and then typeOf(0). A null feature_type reaches
        // FeatureType.getByValue as null. A null reference_scale stays null.
        meta.datasetType = typeOf(row.get("class_type") == null ? 0 : ((Number) row.get("class_type")).intValue());
        meta.featureType = FeatureType.getByValue(row.get("feature_type") == null ? null : ((Number) row.get("feature_type")).intValue());
        meta.subtypeName = (String) row.get("subtype_name");
        meta.qualifiedName = (String) row.get("table_name");
        meta.parentDatasetName = (String) row.get("dataset_name");
        meta.oidFieldName = (String) row.get("oid_name");
        meta.definitionSql = (String) row.get("reserved");
        meta.referenceScale = row.get("reference_scale") == null ? null : ((Number) row.get("reference_scale")).doubleValue();
        return meta;
    }

    public static boolean hasDataset(PostgresWorkspace pgWorkspace, String className) {
        // Uses the same lowered comparison as every other lookup, so "Roads" finds a row stored as
        // "roads".
        return pgWorkspace.dataExist("select 1 from " + table(pgWorkspace) + " where lower(class_name)=?", className.toLowerCase());
    }

    public static void delete(PostgresWorkspace pgWorkspace, String className) {
        // Removes every row whose class name matches, ignoring case.
        pgWorkspace.excuteSql("delete from " + table(pgWorkspace) + " where lower(class_name)=?", className.toLowerCase());
    }

    /**
     * Returns true only when the update changed at least one row, so an unknown class name gives
     * false.
     */
    public static boolean renameDataset(PostgresWorkspace pgWorkspace, String className, String newAliasName) {
        return pgWorkspace.excuteSql("update " + table(pgWorkspace) + " set alias_name=? where lower(class_name)=?",
                newAliasName, className.toLowerCase()) > 0;
    }

    /**
     * Overwrites only the reserved column, which the bean holds as definitionSql. The result is
     * true only if some row matched.
     */
    public static boolean setInfo(PostgresWorkspace pgWorkspace, String className, String info) {
        return pgWorkspace.excuteSql("update " + table(pgWorkspace) + " set reserved=? where lower(class_name)=?",
                info, className.toLowerCase()) > 0;
    }

    public static String getInfo(PostgresWorkspace pgWorkspace, String className) {
        // A null scalar gives null; any other value is returned as its string form.
        Object value = pgWorkspace.queryScalar("select reserved from " + table(pgWorkspace) + " where lower(class_name)=?", className.toLowerCase());
        return value == null ? null : value.toString();
    }
}
