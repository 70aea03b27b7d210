/*
 * Runs a PostgreSQL query through JDBC as a forward-only, read-only cursor and hands each result
 * row out as an IRow or IFeature. One constructor builds a select from a table and query filter
 * through the workspace. The other runs caller-supplied SQL with positional parameters. Both turn
 * off auto-commit on the shared workspace connection when no workspace transaction is open, set a
 * fetch size, and build the cursor's field set from the result metadata. Callers pull rows with
 * nextRow or nextFeature until they get null, then call release, which restores auto-commit and
 * closes the result set and statement.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both plain tables and feature classes. nextRow hands off to nextFeature when the table is
 * a feature class, and the edit methods all return false without doing anything.
 */
class PgCursor implements ICursor, IFeatureCursor {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Borrowed from the workspace and never closed here; release only closes the statement and
     * result set it opened on it.
     */
    protected Connection connection;

    protected PostgresWorkspace workspace;
    protected ITable table;
    protected IFeatureClass featureClass;
    /**
     * Stays 0 when the table is not a feature class or has no spatial reference system.
     */
    protected int srid = 0;

    protected IFields fields;
    protected PreparedStatement statement;
    protected ResultSet resultSet;
    /**
     * Result column names in select order, so JDBC column i maps to columnNames.get(i - 1);
     * cleared to null by release.
     */
    protected List<String> columnNames;

    /**
     * The query runs inside the constructor, so a new cursor is already open and positioned before
     * the first row; filter may be null.
     */
    protected PgCursor(PostgresWorkspace pgWorkspace, ITable table, IQueryFilter filter) {
        this.workspace = pgWorkspace;
        this.connection = pgWorkspace.getConnection();
        this.table = table;
        if (table instanceof IFeatureClass) {
            this.featureClass = (IFeatureClass) table;
            if  (featureClass.getSpatialReferenceSystem() != null) {
                this.srid = featureClass.getSpatialReferenceSystem().getSrid();
            }
        }
        executeQuery(filter);
    }

    /**
     * Builds the statement in a fixed order: select columns, from, where, postfix clause, limit,
     * offset. For example, a filter with limit 10 and offset 20 ends with " limit 10 offset 20".
     */
    @SneakyThrows
    protected void executeQuery(IQueryFilter filter) {
        try {
            String tableName = new PgTableRef(table).getQualifiedName();
            String sql = String.format("select %s from %s", workspace.getSelectColumns(table, filter), tableName);

            // The workspace's where clause is appended as returned, directly after the table name.
            sql += workspace.getWhereClause(table, filter);
            List<IField> parameters = new ArrayList<>();

            //追加尾部语句
            if ((filter != null) && (filter.getPostfixClause() != null)) {
                sql += filter.getPostfixClause();
            }
            //分页(limit/offset)
            if ((filter != null) && (filter.getLimit() != null) && (filter.getLimit() > 0)) {
                sql += String.format(" limit %s",  filter.getLimit());
            }
            if ((filter != null) && (filter.getOffset() != null) && (filter.getOffset() > 0)) {
                sql += String.format(" offset %s",filter.getOffset());
            }
            statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            // A timeout of zero or less leaves the driver's default in place.
            if (workspace.getQueryTimeout() > 0) {
                statement.setQueryTimeout(workspace.getQueryTimeout());
            }
            // Inside a workspace transaction the connection's commit mode belongs to that
            // transaction, so it is left alone here and also in release.
            if (!workspace.getInTransaction()) {
                //针对postgresql driver
                //关闭自动提交后游标才会按批次提取，否则会把所有数据一次性提取到内存中
                connection.setAutoCommit(false);
            }
            //Postgresql需要设置fetch size>0才会分批提取
            statement.setFetchSize(1000);
            resultSet = statement.executeQuery();

            //创建字段集合
            ResultSetMetaData metaData = resultSet.getMetaData();
            // For each result column, a field already defined on the table is reused. Otherwise a
            // new field is made, with the column name as both name and alias and a type converted
            // from the JDBC type code. A computed column with no matching table field gets such a
            // synthesized field.
            columnNames = new ArrayList<>();
            for(int i = 1; i <= metaData.getColumnCount(); i++) {
                String columnName = metaData.getColumnName(i);
                columnNames.add(columnName);

                int pos = table.getFields().findFieldIndex(columnName);
                if (pos > -1) {
                    parameters.add(table.getFields().getField(pos));
                } else {
                    int fieldType = metaData.getColumnType(i);
                    FieldType ft = workspace.convertFieldType(fieldType);

                    parameters.add(new Field(metaData.getColumnName(i), metaData.getColumnName(i), ft));
                }
            }
            // The cursor's field set follows result column order, which may differ from the
            // table's own field order.
            fields = new Fields(parameters);

        } catch (SQLException e) {
            release();
            throw e;
        }
    }

    /**
     * Raw-SQL form: table and featureClass stay null, so nextRow reads plain rows and nextFeature
     * builds features with no class, OID or shape field name. Each parameter is bound to its
     * 1-based position.
     */
    @SneakyThrows
    protected PgCursor(PostgresWorkspace pgWorkspace, String sql, Object... params) {
        try {
            this.workspace = pgWorkspace;
            connection = pgWorkspace.getConnection();
            statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            if (pgWorkspace.getQueryTimeout() > 0) {
                statement.setQueryTimeout(pgWorkspace.getQueryTimeout());
            }
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    // A null parameter is bound with setNull and Types.NULL, because setObject
                    // cannot infer a type from null.
                    if (params[i] == null) {
                        statement.setNull(i + 1, Types.NULL);
                    } else {
                        statement.setObject(i + 1, params[i]);
                    }
                }
            }

            if (!pgWorkspace.getInTransaction()) {
                //针对postgresql driver
                //关闭自动提交后游标才会按批次提取，否则会把所有数据一次性提取到内存中
                connection.setAutoCommit(false);
            }
            //Postgresql需要设置fetch size>0才会分批提取
            statement.setFetchSize(1000);
            resultSet = statement.executeQuery();

            //创建字段集合
            ResultSetMetaData metaData = resultSet.getMetaData();
            columnNames = new ArrayList<>();
            List<IField> params2 = new ArrayList<>();

            int len = metaData.getColumnCount();
            // Every column gets a synthesized field whose physical name is set to the column name,
            // since there is no table to take definitions from.
            for (int i = 1; i <= len; i++) {
                int fieldType = metaData.getColumnType(i);
                FieldType ft = pgWorkspace.convertFieldType(fieldType);

                String colName = metaData.getColumnName(i);
                Field field = new Field(colName, colName, ft);
                field.setPhysicalName(colName);
                params2.add(field);

                columnNames.add(colName);

            }
            fields = new Fields(params2);


        } catch (SQLException e) {
            release();
            throw e;
        }
    }

    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields(){
        return fields;
    }

    @Override
    public void release() {
        try {
            try {
                if (!workspace.getInTransaction()) {
                    connection.setAutoCommit(true);
                }
            } catch (Exception ex) {
                // A failure to restore auto-commit is only logged, so the result set and statement
                // still get closed.
                logger.error(ex.getMessage(), ex);
            }
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            statement = null;
            resultSet = null;
            columnNames = null;
        }
    }

    @Override
    @SneakyThrows
    public IRow nextRow() {
        try {
            if (table instanceof IFeatureClass) {
                return nextFeature();
            }
            if (resultSet.next()) {
                // Without a table, as with the raw-SQL cursor, the row gets no OID field name.
                IRow row = new Row(table, table == null ? null : table.getOidFieldName(), this.fields);
                for (int i = 1, size=columnNames.size(); i <= size; i++) {
                    String fieldName = columnNames.get(i-1);
                    IField field = fields.findField(fieldName);
                    if (field == null){
                        continue;
                    }
                    if (field.getFieldType() == FieldType.Shape) {
                        row.setValue(field.getName(), workspace.toGeometry(resultSet.getString(i)));
                    } else {
                        row.setValue(field.getName(), resultSet.getObject(i));
                    }
                }
                return row;
            } else {
                return null;
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Row editing is not done through this cursor; insertRow, updateRow and deleteRow all return
     * false.
     */
    @Override
    public boolean insertRow(IRow buffer) {
        return false;
    }

    @Override
    public boolean updateRow(IRow row) {
        return false;
    }

    @Override
    public boolean deleteRow() {
        return false;
    }

    @Override
    @SneakyThrows
    public IFeature nextFeature() {
        try {
            if (resultSet.next()) {
                IFeature feature;
                if(featureClass != null){
                    feature = new Feature(featureClass, featureClass.getOidFieldName(), featureClass.getShapeFieldName(), fields);
                }else{
                    feature = new Feature(null, null,null, fields);
                }
                for (int i = 1, size = columnNames.size(); i <= size; i++) {
                    String fieldName = columnNames.get(i - 1);
                    IField field = fields.findField(fieldName);
                    if (field == null){
                        continue;
                    }

                    if (field.getFieldType() == FieldType.Shape) {
                        feature.setGeometry(workspace.toGeometry(resultSet.getString(i)));
                    } else {
                        feature.setValue(field.getName(), resultSet.getObject(i));
                    }
                }

                return feature;
            } else {
                return null;
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Feature editing is likewise not done here; each of these methods returns false.
     */
    @Override
    public boolean insertFeature(IFeature buffer) {
        return false;
    }

    @Override
    public boolean updateFeature(IFeature feature) {
        return false;
    }

    @Override
    public boolean deleteFeature() {
        return false;
    }
}
