/*
 * Represents a PostGIS-backed feature class on top of the PgTable row logic, adding geometry
 * metadata, extent maintenance, spatial indexing and feature cursors. Most geometry metadata is
 * resolved lazily: the shape column name comes from the field list or the geometry_columns view,
 * the geometry type from the workspace for that column, the feature type from the geometry type,
 * and the spatial reference from srid or srsName. Extent changes go through workspace.metaCatalog
 * and are cached only when the catalog update succeeds. Reads, updates and inserts get a new
 * cursor object per call, while deletes and counts reuse the inherited PgTable methods.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;

import lombok.SneakyThrows;

/**
 * postgres feature类
 **/
class PgFeatureClass extends PgTable implements IFeatureClass {

    /**
     * Unknown means not yet resolved; getFeatureType then derives it from the geometry type on
     * first call.
     */
    protected FeatureType featureType = FeatureType.Unknown;
    /**
     * Unknown is the lazy-load marker for getGeometryType, which looks the type up through the
     * workspace and caches it.
     */
    protected GeometryType geometryType = GeometryType.Unknown;
    protected IEnvelope extent = null;
    protected ISpatialReferenceSystem spatialReferenceSystem = null;
    /**
     * Read by getSpatialReferenceSystem only while no reference is cached; a value above zero wins
     * over srsName.
     */
    int srid = 0;
    String srsName = null;
    /**
     * Null until set explicitly, taken by getFields from the first Shape-typed field, or read from
     * geometry_columns by getShapeFieldName.
     */
    protected String shapeFieldName = null;
    protected String subTypeFieldName = null;
    protected CoordinateType coordinateType = CoordinateType.XY;
    protected Double tolerance;


    protected PgFeatureClass(IFeatureWorkspace workspace, String name, String aliasName, FeatureType featureType) {
        super(workspace, name, aliasName);
        // Marks the dataset as a feature class; the featureType argument may be Unknown and is
        // then resolved later from the geometry type.
        this.type = GeoDatasetType.FeatureClass;
        this.featureType = featureType;
    }

    /**
     * 要素类型
     *
     * @return 类型
     */
    @Override
    public FeatureType getFeatureType() {
        // Resolving here may trigger the geometry-type lookup, which queries the database on first
        // use.
        if (featureType == FeatureType.Unknown) {
            featureType = FeatureType.getByGeometryType(getGeometryType());
        }
        return this.featureType;
    }

    /**
     * 几何类型
     *
     * @return 几何类型
     */
    @Override
    public GeometryType getGeometryType() {

        if (geometryType == GeometryType.Unknown) {
            String shapeField = shapeFieldName;
            // In meta-table mode the cached name is not relied on and geometry_columns is asked
            // again; a known name then narrows that query to the same column.
            if (shapeField == null || workspace.useMetaTable) {
                shapeField = queryShapeFieldName();
            }
            // If no shape column was found, shapeField stays null and the workspace lookup
            // receives null.
            geometryType = workspace.getGeometryTypeOf(tableName.schema, tableName.table, shapeField);
        }
        return geometryType;
    }

    protected void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    /**
     * 公差
     *
     * @return 公差
     */
    @Override
    public Double getTolerance() {
        return tolerance;
    }

    protected void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * 坐标维度类型
     *
     * @return 类型
     */
    @Override
    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    protected void setCoordinateType(CoordinateType coordinateType) {
        this.coordinateType = coordinateType;
    }
    /**
     * 获取空间参考
     *
     * @return 空间参考
     */
    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        if (spatialReferenceSystem == null) {
            // If neither srid nor srsName is usable, the reference stays null and the lookup is
            // retried on the next call.
            if (this.srid > 0) {
                spatialReferenceSystem = SpatialReferenceSystemFunc.createSpatialReference(this.srid);
            } else if (this.srsName != null && this.srsName.length() > 0) {
                spatialReferenceSystem = SpatialReferenceSystemFunc.createSpatialReference(this.srsName);
            }
        }
        return this.spatialReferenceSystem;
    }

    /**
     * Replaces any cached reference; srid and srsName are ignored while a reference is cached.
     */
    protected void setSpatialReferenceSystem2(ISpatialReferenceSystem spatialReferenceSys) {
        this.spatialReferenceSystem = spatialReferenceSys;
    }
    /**
     * 几何字段名称
     *
     * @return 字段名称
     */
    @Override
    public String getShapeFieldName() {
        // Only a non-null result is cached; a null answer is queried again on the next call.
        if (shapeFieldName == null) {
            shapeFieldName = queryShapeFieldName();
        }
        return shapeFieldName;
    }

    @SneakyThrows
    private String queryShapeFieldName() {
        // geometry_columns is the PostGIS catalog view listing registered geometry columns by
        // schema and table.
        String sql = "select f_geometry_column from geometry_columns " +
                "where f_table_schema=? and f_table_name=?";
        // With a name already known the query only confirms it, matching case-insensitively and
        // returning the catalog's spelling, e.g. a stored Geom against catalog column geom yields
        // geom.
        if (shapeFieldName != null) {
            sql += " and lower(f_geometry_column)=?";
        }
        PreparedStatement st = null;
        ResultSet result = null;
        try {
            Connection conn = workspace.getConnection();
            st = conn.prepareStatement(sql);
            st.setObject(1, tableName.schema);
            st.setObject(2, tableName.table);
            if (shapeFieldName != null) {
                st.setString(3, shapeFieldName.toLowerCase());
            }
            result = st.executeQuery();
            // No matching row, such as a table with no registered geometry, yields null rather
            // than an error; with several geometry columns only the first row is used.
            if (!result.next()) {
                return null;
            }
            Object val = result.getObject(1);
            return val == null ? null : val.toString();
        } finally {
            // Closing both in finally releases the statement and result set even when the query
            // throws; the connection is not closed here.
            workspace.closeObject(result);
            workspace.closeObject(st);
        }
    }

    /**
     * Wraps an identifier in double quotes and doubles any embedded quote, so a"b becomes "a""b";
     * a null argument becomes the quoted text null.
     */
    private static String quoteIdent(String ident) {
        return "\"" + String.valueOf(ident).replace("\"", "\"\"") + "\"";
    }

    /**
     * 附加子类字段
     *
     * @return 字段名称
     */
    @Override
    public String getSubTypeFieldName() {
        return subTypeFieldName;
    }

    protected void setSubTypeFieldName(String subtypeFieldName) {
        this.subTypeFieldName = subtypeFieldName;
    }

    protected void setShapeFieldName(String shapeFieldName) {
        this.shapeFieldName = shapeFieldName;
    }

    /**
     * 要素几何空间范围
     *
     * @return 范围
     */
    @Override
    public IEnvelope getExtent() {
        return this.extent;
    }

    protected void setExtent(IEnvelope extent) {
        this.extent = extent;
    }

    /**
     * 更新要素几何空间范围
     */
    @Override
    public IEnvelope updateExtent() {
        // Asks PostGIS for the 3D bounding box of all geometries in the table; the result is text
        // such as BOX3D(1 2 0,5 6 0).
        String sql = String.format("select st_3dextent(%s) from %s",
                quoteIdent(this.queryShapeFieldName()), tableName.qualifiedName());
        Object val = workspace.queryScalar(sql);
        if (val == null) {
            return null;
        }
        // Strips the six-character BOX3D( prefix and the closing parenthesis, then splits the
        // corners: for BOX3D(1 2 0,5 6 0), mins is [1,2,0] and maxs is [5,6,0].
        String[] ds = val.toString().substring(6, val.toString().length() - 1).split(",");
        String[] mins = ds[0].split(" ");
        String[] maxs = ds[1].split(" ");
        IEnvelope envelope = GeometryFunc.createEnvelope(
                Double.parseDouble(mins[0]), Double.parseDouble(mins[1]),
                Double.parseDouble(maxs[0]), Double.parseDouble(maxs[1]));
        // Z bounds are copied only when the class stores more than two coordinate dimensions; for
        // XY data the third values are ignored.
        if (coordinateType.getValue() > 2) {
            //Z坐标
            envelope.setZMin(Double.parseDouble(mins[2]));
            envelope.setZMax(Double.parseDouble(maxs[2]));
        }
        // Once the catalog accepts the new extent, the envelope is re-read from it so the caller
        // gets the stored form; on failure the computed box is returned and the cached extent is
        // untouched.
        if (this.changeExtent(envelope)) {
            envelope = workspace.metaCatalog.getExtent(this);
        }
        return envelope;
    }

    /**
     * 修改要素几何空间范围
     *
     * @param extent ：参数2 修改后的要素实际空间范围
     * @return 成功返回true ; 失败返回false
     */
    @Override
    public boolean changeExtent(IEnvelope extent) {
        if (workspace.metaCatalog.updateExtent(
                this,
                extent
        )) {
            // The cached extent changes only after the catalog write succeeds, keeping getExtent
            // in step with the stored metadata.
            this.extent = extent;
            return true;
        }
        return false;
    }

    /**
     * 创建空间索引
     *
     * @return 成功返回true ; 失败返回false
     */
    @Override
    public boolean createSpatialIndex() {
        // The index name comes from the lowercased class name, e.g. Roads gives sidx_roads;
        // deleteSpatialIndex uses the same rule to find it.
        String indexName = "sidx_" + this.name.toLowerCase();
        String sql = String.format("CREATE INDEX %s ON %s USING GIST (%s)",
                quoteIdent(indexName), tableName.qualifiedName(), quoteIdent(this.queryShapeFieldName()));
        this.workspace.excuteSql(sql);
        return true;
    }

    /**
     * 删除空间索引
     *
     * @return 成功返回true ; 失败返回false
     */
    @Override
    public boolean deleteSpatialIndex() {
        String indexName = "sidx_" + this.name.toLowerCase();
        // Checking existence first makes a repeated delete a no-op; the result is true whether or
        // not an index was dropped.
        if (workspace.relationExists(tableName.schema, indexName)) {
            workspace.excuteSql("drop index " + quoteIdent(tableName.schema) + "." + quoteIdent(indexName));
        }
        return true;
    }

    /**
     * 查找要素
     *
     * @param filter ：条件
     * @return 要素查找游标
     */
    @Override
    public IFeatureCursor searchFeature(IQueryFilter filter) {
        //单独建自有游标
        PgCursor cursor = new PgCursor(workspace, this, filter);
        // Each call builds a new cursor for its filter; updateFeature below hands out the
        // PgCursor2 variant instead.
        return cursor;
    }

    /**
     * 插入要素
     *
     * @return 要素插入游标
     */
    @Override
    public IFeatureCursor insertFeature() {
        //JDBC插入
        JdbcInsertCursor cursor = new JdbcInsertCursor(workspace, this);
        return cursor;
    }

    /**
     * 插入要素
     *
     * @return 要素插入游标
     */
    @Override
    public IFeatureCursor batchInsertFeature() {
        //批量插入
        IFeatureCursor cursor = (IFeatureCursor) workspace.createCursor(this);
        // The workspace chooses the cursor type; the cast throws ClassCastException if it returns
        // something that is not an IFeatureCursor.
        return cursor;
    }

    /**
     * 要素更新
     *
     * @param filter ：条件
     * @return 要素更新游标
     */
    @Override
    public IFeatureCursor updateFeature(IQueryFilter filter) {
        //单独建自有游标
        PgCursor2 cursor = new PgCursor2(workspace, this, filter);
        return cursor;
    }

    /**
     * 要素删除
     *
     * @param oid ：oid
     * @return 成功返回true ; 失败返回false
     */
    @Override
    public boolean deleteFeature(Object oid) {
        return super.deleteRow(oid);
    }

    /**
     * 要素删除
     *
     * @param filter ：过滤条件
     * @return 删除成功的要素个数
     */
    @Override
    public long deleteFeature(IQueryFilter filter) {
        return super.deleteRow(filter);
    }

    /**
     * 统计要素个数
     *
     * @param filter ：过滤条件
     * @return 要素个数
     */
    @Override
    public long featureCount(IQueryFilter filter) {
        return super.count(filter);
    }

    /**
     * 根据id获取要素
     *
     * @param oid 要素id
     * @return 要素对象IFeature
     */
    @Override
    @SneakyThrows
    public IFeature getFeature(Object oid) {
        // A null id is rejected up front, and so is a field list lacking the OID field, before any
        // SQL is built.
        if (oid == null) {
            throw new IllegalArgumentException("id is null");
        }
        IField keyField = getFields().findField(getOidFieldName());
        if (keyField == null) {
            throw new IllegalArgumentException("key field is null");
        }
        // Selects the workspace's column list for this class, filtered on the key column bound as
        // a parameter after convertOid adapts the id.
        String sql = String.format("select %s from %s where %s=?",
                workspace.getSelectColumns(this,null), tableName.qualifiedName(), this.quotedFieldName(keyField));
        Connection conn;
        PreparedStatement st = null;
        ResultSet result = null;
        try {
            conn = workspace.getConnection();
            st = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            st.setObject(1, convertOid(oid));
            result = st.executeQuery();
            if (!result.next()) {
                return null;
            }
            IFeature feature = new Feature(this,keyField.getName(),this.getShapeFieldName(),getFields());
            ResultSetMetaData meta = result.getMetaData();
            int colCount = meta.getColumnCount();
            // Columns are matched to fields by name; shape columns are turned into geometry by the
            // workspace from their string form, others are copied as plain values, and columns
            // with no matching field are skipped.
            for (int i = 1; i <= colCount; i++) {
                IField fd = feature.getFields().findField(meta.getColumnName(i));
                if (fd != null) {
                    if (fd.getFieldType() == FieldType.Shape) {
                        feature.setGeometry(workspace.toGeometry(result.getString(i)));
                    } else {
                        feature.setValue(fd.getName(), result.getObject(i));
                    }
                }
            }
            return feature;
        } finally {
            workspace.closeObject(result);
            workspace.closeObject(st);
        }
    }

    /**
     * 创建一个要素，保存到数据库前的要素对象
     */
    @Override
    public IFeature createFeature() {
        // getFields runs first so that shapeFieldName can be filled from the field list before the
        // feature is built with it.
        IFields featureFields = getFields();
        IFeature feature = new Feature(this, oidFieldName, this.shapeFieldName, featureFields);
        return feature;
    }

    /**
     * 根据Oid获取Row对象
     *
     * @param oid ：Oid
     * @return 成功返回IRow : 失败返回null
     */
    @Override
    public IRow getRow(Object oid) {
        // Rows of a feature class are features, so this returns what getFeature returns, including
        // null when no row matches.
        return (this.getFeature(oid));
    }

    @Override
    public IFields getFields() {
        // PgTable loads the shared fields object first; the code below adds geometry handling on
        // top of it.
        super.getFields();
        if (fields != null) {
            // With no known shape name, the first Shape-typed field is adopted and the loop stops;
            // the spatial reference is attached only on calls where the name was already known.
            if (shapeFieldName == null) {
                IField fd = null;
                Iterator<IField> iterator = fields.iterator();

                while (iterator.hasNext()) {
                    fd = iterator.next();
                    if (fd.getFieldType() == FieldType.Shape) {
                        shapeFieldName = fd.getName();
                        break;
                    }
                }
            } else {
                IField field  = fields.findField(shapeFieldName);
                // The instanceof check skips a named shape field that is missing or is not a
                // GeometryField.
                if (field instanceof GeometryField){
                    ((GeometryField) field).setSpatialReferenceSystem(getSpatialReferenceSystem());
                }
            }
        }
        return fields;
    }


    /**
     * 修改要素字段的别名
     *
     * @param fieldName         ：字段名
     * @param newFieldAliasName ：子段新的别名
     * @return 成功返回true ; 失败返回false
     */
    @Override
    public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
        IField fd = getFields().findField(fieldName);
        if (fd != null) {
            fd.setAliasName(newFieldAliasName);
            // The third argument tells the catalog whether the field is the geometry column,
            // compared case-insensitively; the getFields call above may have filled shapeFieldName
            // for this.
            workspace.metaCatalog.updateField(this,
                    fd, this.shapeFieldName.equalsIgnoreCase(fieldName));
            return true;
        }
        return false;
    }
}
