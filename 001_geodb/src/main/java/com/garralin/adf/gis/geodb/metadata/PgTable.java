/*
 * Represents a PostgreSQL table as a dataset. It lazily loads the table's fields, primary key and
 * key type from the database, with field aliases taken from a metadata catalog when the workspace
 * uses one. Schema changes run ALTER TABLE or DROP TABLE and the matching metadata catalog update
 * inside one workspace transaction, rolling both back on failure. Rows are read and deleted by key
 * or by filter, and cursors for search, insert, batch insert and update are handed out.
 * setFullName must run before any method that uses tableName, because that is where the table
 * reference is built.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PgTable extends GeoDataset implements ITable {
    private static final Logger log = LoggerFactory.getLogger(PgTable.class);
    protected PostgresWorkspace workspace;

    /**
     * Set either from the first OID-typed field found by getFields or lazily from the table's
     * primary key column.
     */
    protected String oidFieldName;
    protected IFields fields;

    private String fullName;

    /**
     * Built only in setFullName and null until then; it supplies the schema, name and quoted
     * qualified name for every query.
     */
    protected PgTableRef tableName;
    /**
     * Cached key column type. It is set to Unknown before the lookup, so a failed lookup is not
     * retried.
     */
    private FieldType oidType;

    protected PgTable(IFeatureWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
        this.type = GeoDatasetType.Table;
        this.workspace = (PostgresWorkspace) workspace;
    }

    /**
     * Loads the fields once. If the workspace returns null, nothing is cached and the next call
     * queries again. The OID field is the first field already typed OID; failing that, the primary
     * key column is matched case-insensitively and retyped as OID.
     */
    public IFields getFields() {
        if (this.fields == null) {
            List<IField> fields = workspace.queryFieldList(tableName.schema, tableName.name, this);
            if (fields != null) {
                this.fields = new Fields(fields);
                //设置OID字段
                IField oidField = fields.stream().filter(p -> p.getFieldType() == FieldType.OID).findFirst()
                        .orElse(null);
                if (oidField != null) {
                    setOidFieldName(oidField.getName());
                } else if (getOidFieldName() != null) {
                    IField pkField = fields.stream().filter(p -> p.getName().equalsIgnoreCase(this.oidFieldName))
                            .findFirst().orElse(null);
                    if (pkField != null) {
                        pkField.setFieldType(FieldType.OID);
                    }
                }
            }

            // With the metadata table enabled, each matching field takes the catalog's name and
            // alias. For example, a catalog entry "Name" renames a loaded field "name".
            if(workspace.useMetaTable && fields != null){
                //查询字段别名（从元数据表中）
                List<IField> fields2 = workspace.metaCatalog.getFields(this);
                for(IField field:fields){
                    IField metaField = fields2.stream().filter(p -> field.getName().equalsIgnoreCase(p.getName()))
                            .findFirst().orElse(null);
                    if(metaField != null){
                        field.setName(metaField.getName());
                        field.setAliasName(metaField.getAliasName());
                    }
                }
            }
        }

        return this.fields;
    }

    protected void setFields(IFields fields) {
        this.fields = fields;
    }

    public String getFullName() {
        return this.fullName;
    }

    /**
     * The reference is rebuilt from this dataset each time the full name changes, so tableName
     * follows renames made through this setter.
     */
    protected void setFullName(String fullName) {
        this.fullName = fullName;
        this.tableName = new PgTableRef(this);
    }

    /**
     * Caches the primary key column. A table without one keeps returning null, and the query is
     * repeated on every call.
     */
    public String getOidFieldName() {
        if (this.oidFieldName == null) {
            this.oidFieldName = workspace.getPrimaryKeyColumn(tableName.schema, tableName.name);
        }
        return this.oidFieldName;
    }

    protected void setOidFieldName(String oidFieldName) {
        this.oidFieldName = oidFieldName;
    }

    protected void setParentDatasetName(String parentDatasetName) {
        this.parentDatasetName = parentDatasetName;
    }

    public boolean canDelete() {
        return true;
    }

    /**
     * Wraps dropTable in a workspace transaction. A failure rolls back and is rethrown wrapped
     * with the dataset name.
     */
    public boolean delete() {
        try {
            workspace.beginTransaction();

            dropTable();

            workspace.commitTransaction();
            return true;
        } catch (Exception ex) {
            workspace.rollbackTransaction();
            throw new RuntimeException("删除[" + this.getName() + "]失败", ex);
        }
    }

    /**
     * Opens no transaction of its own. The drop is skipped when the table is already gone, but its
     * metadata is deleted either way.
     */
    protected void dropTable() {
        if (workspace.tableExists(this.getFullName())) {
            workspace.excuteSql("drop table " + tableName.getQualifiedName());
        }
        //删除元数据
        workspace.metaCatalog.deleteDatasetMeta(this);
    }

    /**
     * Only the metadata catalog holds the alias. The in-memory alias changes only when the catalog
     * reports success.
     */
    public boolean alterAliasName(String newAliasName){
        //修改元数据
        if(workspace.metaCatalog.renameDataset(this, newAliasName)){
            this.aliasName = newAliasName;
            return true;
        }
        return false;
    }

    /**
     * Uses the workspace's row estimate for the schema and table, not an exact count(*) such as
     * count(filter) runs.
     */
    @Override
    public Long getDataCount() {
        return workspace.getRowEstimate(tableName.schema, tableName.name);
    }

    @Override
    public Long getDataSize() {
        return workspace.getTotalSize(tableName.schema, tableName.name);
    }


    /**
     * The name is checked before any SQL runs, so an invalid name throws instead of returning
     * false. Other failures are logged and rolled back, and the method returns false. The cached
     * field set gets the new field only after commit, and only if it was already loaded.
     */
    public boolean addField(IField newField) {
        if (!workspace.isValidName(newField.getName())) {
            throw new IllegalArgumentException(String.format("[%s]字段名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", newField.getName()));
        }
        try {
            workspace.beginTransaction();

            String sql = "ALTER TABLE " + tableName.getQualifiedName() + " ADD COLUMN " + workspace.toColumnDefinition(newField);
            workspace.excuteSql(sql);

            //写元数据
            workspace.metaCatalog.addField(this, newField, false);

            workspace.commitTransaction();

            if (this.fields != null) {
                this.fields.addField(newField);
            }
            return true;
        } catch (Exception ex) {
            log.error("新建字段失败", ex);
            workspace.rollbackTransaction();
            return false;
        }
    }

    /**
     * Only the alias of newField is applied; its name, type and other settings are not used.
     */
    public boolean alterField(String fieldName, IField newField) {
        return alterFieldAliasName(fieldName, newField.getAliasName());
    }

    @Override
    public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
        IField field = this.getFields().findField(fieldName);
        if(field == null){
            return false;
        }
        field.setAliasName(newFieldAliasName);

        //元数据中的修改
        workspace.metaCatalog.updateField(this, field, false);

        return true;
    }

    @Override
    public boolean deleteField(String fieldName) {
        int index = this.getFields().findFieldIndex(fieldName);
        if (index > -1) {
            try {
                workspace.beginTransaction();

                IField field = this.getFields().getField(index);
                String sql = String.format("ALTER TABLE %s DROP COLUMN %s", tableName.getQualifiedName(), quotedFieldName(field));
                workspace.excuteSql(sql);

                //删除元数据
                workspace.metaCatalog.deleteField(this, fieldName);
                workspace.commitTransaction();
                this.getFields().removeField(index);
                return true;
            } catch (Exception ex) {
                log.error("删除字段" + fieldName + "失败", ex);
                workspace.rollbackTransaction();
            }
        }

        return false;
    }

    @Override
    public ICursor searchRow(IQueryFilter filter) {
        return new PgCursor(this.workspace, this, filter);
    }

    @Override
    public ICursor insertRow() {
        return new JdbcInsertCursor(this.workspace, this);
    }

    @Override
    public ICursor batchInsertRow() {
        return workspace.createCursor(this);
    }

    public ICursor updateRow(IQueryFilter filter) {
        // Updates go through a separate cursor type, while searchRow uses the read-only PgCursor.
        return new PgCursor2(this.workspace, this, filter);
    }

    /**
     * Throws when id is null or when no field matches the key column. The id is converted to the
     * key's type first, so "42" binds as a number for an integer key. Returns true without
     * checking how many rows were deleted.
     */
    public boolean deleteRow(Object id) {
        if (id == null) {
            throw new IllegalArgumentException("id is null");
        }

        IField keyField = this.getFields().findField(getOidFieldName());
        if (keyField == null) {
            throw new IllegalArgumentException("key field is null");
        }

        String sql = String.format("delete from %s where %s=?", this.tableName.getQualifiedName(), quotedFieldName(keyField));
        workspace.excuteSql(sql, convertOid(id));

        return true;
    }

    /**
     * With no where clause from the workspace, this deletes every row; it returns the value
     * excuteSql reports.
     */
    public long deleteRow(IQueryFilter filter) {
        String sql = String.format("delete from %s", this.tableName.getQualifiedName());

        sql += workspace.getWhereClause(this, filter);

        return workspace.excuteSql(sql);
    }


    public long count(IQueryFilter filter) {

        String sql = String.format("select count(*) from %s", this.tableName.getQualifiedName());

        sql += workspace.getWhereClause(this, filter);

        // The scalar is turned to text and parsed as an int before being returned as a long.
        return Integer.parseInt(workspace.queryScalar(sql).toString());
    }

    /**
     * Reads one row by key on the workspace connection without changing auto-commit, and returns
     * null when nothing matches. closeObject runs for both the result set and the statement
     * whether or not the read succeeds.
     */
    @SneakyThrows
    public IRow getRow(Object id) {
        if (id == null) {
            throw new IllegalArgumentException("id is null");
        }

        IField keyField = this.getFields().findField(getOidFieldName());
        if (keyField == null) {
            throw new IllegalArgumentException("key field is null");
        }

        String sql = String.format("select %s from %s where %s=?",
                workspace.getSelectColumns(this, null),
                this.tableName.getQualifiedName(),
                quotedFieldName(keyField));

        PreparedStatement psmt = null;
        ResultSet resultSet = null;
        try {
            psmt = workspace.getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            psmt.setObject(1, convertOid(id));
            resultSet = psmt.executeQuery();
            if (resultSet.next()) {
                IRow row = new Row(this, keyField.getName(), this.getFields());
                ResultSetMetaData metaData = resultSet.getMetaData();
                for (int i = 1, n = metaData.getColumnCount(); i <= n; i++) {
                    // Result columns with no matching field are skipped, and Shape columns are
                    // turned into geometry objects, just as in PgCursor.
                    IField field = row.getFields().findField(metaData.getColumnName(i));
                    if (field == null) {
                        continue;
                    }
                    if (field.getFieldType() == FieldType.Shape) {
                        row.setValue(field.getName(), workspace.toGeometry(resultSet.getString(i)));
                    } else {
                        row.setValue(field.getName(), resultSet.getObject(i));
                    }
                }
                return row;
            }
            return null;
        } finally {
            workspace.closeObject(resultSet);
            workspace.closeObject(psmt);
        }
    }

    @Override
    public IRow createRow() {
        return new Row(this, this.oidFieldName, this.getFields());
    }

    /**
     * A string id is parsed to the key's numeric type; for example, "7" with an Int key becomes
     * Integer 7, and an unparsable string throws NumberFormatException. Non-string ids pass
     * through unchanged. String and Text keys always get toString, so 7 becomes "7". Decimal and
     * unknown types pass through as given.
     */
    protected Object convertOid(Object id) {
        switch (this.getOidType()) {
            case Short:
                if (id instanceof String) {
                    return Short.valueOf(id.toString());
                } else {
                    return id;
                }
            case Int:
                if (id instanceof String) {
                    return Integer.valueOf(id.toString());
                } else {
                    return id;
                }
            case Long:
                if (id instanceof String) {
                    return Long.valueOf(id.toString());
                } else {
                    return id;
                }
            case Float:
                if (id instanceof String) {
                    return Float.valueOf(id.toString());
                } else {
                    return id;
                }
            case Double:
                if (id instanceof String) {
                    return Double.valueOf(id.toString());
                } else {
                    return id;
                }
            case Decimal:
                return id;
            case String:
            case Text:
                return id.toString();
            default:
                return id;
        }
    }

    /**
     * Looks up the key column's data_type in information_schema by lowercased column name and maps
     * it with the workspace. No key, no matching row or any exception leaves Unknown cached, and
     * exceptions are also logged.
     */
    protected FieldType getOidType() {
        if (this.oidType != null) {
            return this.oidType;
        }

        this.oidType = FieldType.Unknown;

        try {
            if (getOidFieldName() != null) {
                String sql = "select data_type,udt_name from information_schema.columns col " +
                        "where col.table_schema=? and col.table_name=? and lower(col.column_name)=?";
                Map<String, Object> attrs = workspace.queryOne(sql,
                        tableName.schema, tableName.name, getOidFieldName().toLowerCase());
                if (attrs != null) {
                    String dataType = attrs.get("data_type").toString();
                    this.oidType = workspace.toFieldType(dataType);
                }
            }
        } catch (Exception exp) {
            log.error("主键字段信息读取异常", exp);
        }

        return this.oidType;
    }

    /**
     * A non-empty physical name is double-quoted so its exact case is kept; for example, physical
     * name MyCol becomes "MyCol". Otherwise the logical name is used unquoted.
     */
    protected String quotedFieldName(IField field) {
        if (field.getPhysicalName() == null || field.getPhysicalName().isEmpty()) {
            return field.getName();
        }
        //加双引号
        return "\"" + field.getPhysicalName() + "\"";
    }
}
