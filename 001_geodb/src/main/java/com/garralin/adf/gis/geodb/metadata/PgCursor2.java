/*
 * Runs a forward-only, updatable PostgreSQL query over a table or feature class and serves its
 * rows one at a time. The constructor builds and runs the SELECT from the workspace's column list,
 * its where clause and the filter's postfix clause, then builds the cursor's field set from the
 * result metadata. nextRow and nextFeature advance the shared ResultSet and copy each column into
 * a Row or Feature, turning Shape columns into geometries. updateRow and deleteRow write back
 * through that same ResultSet at its current position, so they act only after a successful
 * advance. release closes the statement and result set and turns auto-commit back on when the
 * workspace has no open transaction.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * postgresql 可更新的查询游标
 */
class PgCursor2 extends JdbcInsertCursor {
    /**
     * PostgreSQL-typed reference to the workspace given to the constructor, used for building the
     * SQL, converting field types and converting geometries.
     */
    protected PostgresWorkspace pgWorkspace = null;


    /**
     * 公共返回的字段结构
     */
    protected IFields fields = null;

    /**
     * sql执行对象
     */
    protected PreparedStatement statement = null;
    /**
     * 查询结果集
     */
    protected ResultSet resultSet = null;

    /**
     * 结果列名称
     */
    protected List<String> columnNames = null;

    /**
     * 构造函数
     *
     * @param workspace
     * @param table
     * @param queryFilter
     */
    protected PgCursor2(PostgresWorkspace workspace, ITable table, IQueryFilter queryFilter){
        super(workspace, table);
        this.pgWorkspace = workspace;

        // The query runs during construction, so a new cursor already holds an open statement and
        // result set; if the query fails, openQuery releases them before the exception leaves the
        // constructor.
        this.openQuery(queryFilter);
    }

    /**
     * 获取查询
     * @param queryFilter
     */
    @SneakyThrows
    protected void openQuery(IQueryFilter queryFilter)  {
         try {
             //解析将操作查询的表
             PgTableRef tableRef = new PgTableRef(this.table);
             String tableName = tableRef.getQualifiedName();

             //查询所有的字段
             String sql = String.format("select %s from %s",
                     this.pgWorkspace.getSelectColumns(this.table, queryFilter), tableName);

             //需要连接where字句
             String whereClause = this.pgWorkspace.getWhereClause(this.table, queryFilter);
             // The where clause is appended with no separator, so a non-empty clause must carry
             // its own leading space and keyword; the postfix clause, such as an ordering, is
             // appended the same way.
             sql += whereClause;

            //排序条件
             if(queryFilter != null && queryFilter.getPostfixClause() != null){
                 sql += queryFilter.getPostfixClause();
             }

             //创建可更新的查询语句
             this.statement = this.connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,  ResultSet.CONCUR_UPDATABLE);
             // A timeout of zero or less leaves the driver's default in place.
             if(this.pgWorkspace.getQueryTimeout() > 0){
                 this.statement.setQueryTimeout(this.pgWorkspace.getQueryTimeout());
             }

             //开启事务用于游标
             if(!this.pgWorkspace.getInTransaction()){
                 // The PostgreSQL JDBC driver fetches rows in fetch-size batches only when
                 // auto-commit is off; if the workspace reports an open transaction, auto-commit
                 // is left as it is, and release restores it only in the other case.
                 this.connection.setAutoCommit(false);
             }
             // When batching is in effect, rows arrive 1000 per round trip rather than the whole
             // result being loaded at once.
             this.statement.setFetchSize(1000);
             this.resultSet = this.statement.executeQuery();

             //获取字段
             ResultSetMetaData metaData = this.resultSet.getMetaData();
             // columnNames keeps result column order, so the name at list index i-1 belongs to
             // JDBC column i in every read and update loop.
             this.columnNames = new ArrayList<>();

             //从表的字段结构中找到对应字段（此动作前提是sql查询出来的列，都必须在已有的字段中），
             // 若找不到，则转换就行处理
             List<IField> fieldList = new ArrayList<>();
             for(int i = 1; i <= metaData.getColumnCount(); ++i){
                 //添加列顺序
                 String colName = metaData.getColumnName(i);
                 this.columnNames.add(colName);

                 //根据列名查找表对应的字段
                 int fieldIndex = this.table.getFields().findFieldIndex(colName);
                 // A column that matches a table field reuses that field's definition; a computed
                 // column, for example one named count, gets a plain Field whose type comes from
                 // its JDBC type code.
                 if(fieldIndex > -1){
                     fieldList.add(this.table.getFields().getField(fieldIndex));
                 }
                 else{
                     int typeID = metaData.getColumnType(i);
                     FieldType fieldType = this.pgWorkspace.convertFieldType(typeID);
                     String cName = metaData.getColumnName(i);

                     //没找到，按普通字段构造
                     Field field = new Field(cName, cName, fieldType);
                     field.setPhysicalName(cName);

                     fieldList.add(field);
                 }
             }

             this.fields = new Fields(fieldList);
        }catch (SQLException ex){
            // The caller never gets a cursor it could release, so resources are closed here; the
            // SQLException is rethrown unchanged, which @SneakyThrows allows without a throws
            // clause.
            this.release();
            throw ex;
        }
    }

    /**
     * 获取字段集合
     * @return
     */
    @Override
    public IFields getFields(){
        return this.fields;
    }

    /**
     * 查询游标资源释放
     */
    @Override
    public void release(){
        // The inner finally closes the result set and then the statement even if restoring
        // auto-commit fails; failures are only logged. The references are then nulled so later
        // calls skip the close steps, while fields is kept and getFields still answers.
        try{
            try{
                if(!this.pgWorkspace.getInTransaction()){
                    this.connection.setAutoCommit(true);
                }
            }
            finally {
                if(resultSet != null){
                    resultSet.close();
                }
                if(statement != null){
                    statement.close();
                }
            }
        }
        catch (Exception ex){
            this.logger.error("释放资源异常", ex);
        }
        finally {
            this.statement = null;
            this.resultSet = null;
            this.columnNames = null;
        }
    }

    /**
     * 获取当前游标指向的行
     *
     * @return
     */
    @Override
    @SneakyThrows
    public IRow nextRow(){
        try{
            // For a feature class the row is built as a Feature, so callers of nextRow still get
            // the geometry set as the feature's shape.
            if(table instanceof IFeatureClass){
                return (IRow)this.nextFeature();
            }

            // A null return is the end-of-cursor signal once the result set is exhausted.
            if(!this.resultSet.next()){
                return null;
            }

            IRow row = new Row(this.table, this.table == null ? null : this.table.getOidFieldName(), this.fields);
            int colNum = this.columnNames.size();
            for(int i = 1; i <= colNum; ++i){
                IField field = this.fields.findField(this.columnNames.get(i - 1));
                if(field != null){
                    // Shape columns are read as text and converted by the workspace; every other
                    // column is stored as the driver's Java object.
                    if(field.getFieldType() == FieldType.Shape){
                        //几何特殊处理
                        String shape = this.resultSet.getString(i);
                        IGeometry geometry = this.pgWorkspace.toGeometry(shape);
                        row.setValue(field.getName(), geometry);
                    }
                    else{
                        row.setValue(field.getName(), this.resultSet.getObject(i));
                    }
                }
            }

            return row;
        }catch (SQLException ex){
            throw ex;
        }
    }

    /**
     * 根据游标行更新记录
     *
     * @param row
     * @return
     */
    @Override
    @SneakyThrows
    public boolean updateRow(IRow row){
        try{
            for(int i = 1; i <= this.columnNames.size(); ++i){
                String columnName = this.columnNames.get(i - 1);
                // Every column except the OID is written back; the comparison ignores case, so
                // OBJECTID and objectid both count as the key.
                if(!columnName.equalsIgnoreCase(this.table.getOidFieldName())){
                    IField field = row.getFields().findField(columnName);
                    if(field.getFieldType() == FieldType.Shape){
                        IGeometry geometry = (IGeometry)row.getValue(field.getName());
                        // A null geometry, or one that prepareGeometry turns into null, is written
                        // as SQL NULL.
                        if(geometry == null){
                            this.resultSet.updateNull(i);
                            continue;
                        }

                        //自动转换类型
                        geometry = this.prepareGeometry(this.featureClass, geometry);
                        if(geometry == null){
                            this.resultSet.updateNull(i);
                        }
                        else{
                            // Geometries are converted with the cursor's srid before being
                            // written.
                            this.resultSet.updateObject(i, this.pgWorkspace.toPgGeometry(geometry, this.srid));
                        }
                    }
                    else{
                        this.resultSet.updateObject(i, toDbValue(field.getFieldType(), row.getValue(columnName)));
                    }
                }
            }
            // This sends the changes for the row the cursor was last moved to; before any advance,
            // or after an advance returned null, there is no current row and JDBC raises an error.
            this.resultSet.updateRow();

            return true;
        }catch (SQLException ex){
            throw ex;
        }
    }

    /**
     * 删除当前游标行
     *
     * @return
     */
    @Override
    @SneakyThrows
    public boolean deleteRow(){
        try {
            // Deletes the row at the current cursor position, under the same positioning rule as
            // updateRow.
            this.resultSet.deleteRow();
            return true;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * 获取当前游标指向的要素
     *
     * @return
     */
    @Override
    @SneakyThrows
    public IFeature nextFeature(){
        try{
            if(!this.resultSet.next()){
                return null;
            }

            IFeature feature = null;
            if(this.featureClass != null){
                feature = new Feature(this.featureClass, this.featureClass.getOidFieldName(),
                        this.featureClass.getShapeFieldName(), this.fields);
            }
            else{
                // Without a feature class the feature carries no OID or shape field name.
                feature = new Feature(null, null, null, this.fields);
            }

            int colNum = this.columnNames.size();
            for(int i = 1; i <= colNum; ++i){
                IField field = this.fields.findField(this.columnNames.get(i - 1));
                if(field != null){
                    // Only Shape columns go to setGeometry; if the result held several, the last
                    // one read becomes the feature's geometry.
                    if(field.getFieldType() == FieldType.Shape) {
                        //几何特殊处理
                        String shape = this.resultSet.getString(i);
                        IGeometry geometry = this.pgWorkspace.toGeometry(shape);
                        feature.setGeometry(geometry);
                    }
                    else{
                        feature.setValue(field.getName(), this.resultSet.getObject(i));
                    }
                }
            }

            return feature;
        }catch (SQLException ex){
            throw ex;
        }
    }

    /**
     * 根据游标要素更新记录
     *
     * @param feature
     * @return
     */
    @Override
    public boolean updateFeature(IFeature feature){
        // Without a feature class nothing is written and false is returned.
        if(this.featureClass == null){
            return false;
        }

        return this.updateRow(feature);
    }

    @Override
    public boolean deleteFeature() {
        return this.deleteRow();
    }
}
