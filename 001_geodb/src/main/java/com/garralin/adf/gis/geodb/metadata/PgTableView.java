/*
 * Represents a PostgreSQL view as a read-only table. The view SQL, the feature type and the field
 * set are each loaded on first use from information_schema.views, geometry_columns or a zero-row
 * query, then cached in fields. delete and updateView drop or recreate the view and update the
 * metadata catalog inside one workspace transaction, rolling back and wrapping any failure.
 * Querying goes through searchRow, which returns a PgCursor. Every field-editing and row-writing
 * method overridden here throws UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * postgresql 视图的实现类
 */
class PgTableView extends PgTable implements ITable, ITableView
{
	private final static Logger log = LoggerFactory.getLogger(PgTableView.class);

	/**
	 * Cached view SQL; null or empty means it is read from the database on the next
	 * getDefinitionSql call.
	 */
	protected String definitionSql;

	/**
	 * Cached feature type; null means it has not yet been worked out.
	 */
	protected FeatureType featureType = null;

	/**
	 * 构造体
	 *
	 * @param workspace
	 * @param name
	 * @param aliasName
	 */
	protected PgTableView(IFeatureWorkspace workspace, String name, String aliasName)
    {
		super(workspace, name, aliasName);

		this.type = GeoDatasetType.TableView;
		// The cast throws ClassCastException for any workspace that is not a PostgresWorkspace.
		this.workspace = (PostgresWorkspace)workspace;
	}

	//region ITableView接口
	@Override
	public String getDefinitionSql() {
		if(this.definitionSql == null || this.definitionSql.length() == 0){
			//从视图信息元数据中获取视图定义SQL
			String sql = "select view_definition from information_schema.views where table_schema=? and table_name=?";
			// If no row matches, definitionSql stays null and the lookup is repeated on the next
			// call.
			Object o = this.workspace.queryScalar(sql, this.tableName.schemaName, this.tableName.name);
			if(o != null){
				this.definitionSql = o.toString();
			}
		}
		return this.definitionSql;
	}

	protected void setDefinitionSql(String definitionSql){
		this.definitionSql = definitionSql;
	}

	@Override
	public FeatureType getFeatureType() {
		if(this.featureType == null){
			//先查找几何字段
			String shapeFieldName = null;
			// Loaded fields are used if present; otherwise the first geometry column registered
			// for this view in geometry_columns is used.
			if(this.fields != null){
				for(IField field : this.fields){
					if(field.getFieldType() == FieldType.Shape){
						shapeFieldName = field.getName();
						break;
					}
				}
			}
			else{
				//在数据库进行查询
				String sql = "select f_geometry_column from geometry_columns where f_table_schema=? and f_table_name=? limit 1";
				shapeFieldName = (String)this.workspace.queryScalar(sql, this.tableName.schemaName, this.tableName.name);
			}

			// With no geometry column, for example a view of plain attributes, the type becomes
			// Unknown and is cached like any other result.
			if(shapeFieldName != null && (!shapeFieldName.isEmpty())){
				//查找要素类型
				GeometryType gt = this.workspace.getGeometryTypeOf(this.tableName.schemaName, this.tableName.name, shapeFieldName);
				this.featureType = FeatureType.getByGeometryType(gt);
			}
			else{
				this.featureType = FeatureType.Unknown;
			}
		}
		return this.featureType;
	}

	protected void setFeatureType(FeatureType featureType){
		this.featureType = featureType;
	}

	@Override
	public boolean delete() {
        try {
            // Dropping the view and removing its metadata share one transaction, so a failure in
            // either leaves both in place.
            workspace.beginTransaction();

			//删除视图
            if(this.workspace.tableExists(this.getFullName())){
                // The drop runs only if the view exists, so metadata for a view already missing
                // from the database is still removed.
                String dropView = "drop view  " + this.tableName.getQualifiedName();
                this.workspace.excuteSql(dropView);
            }

			//删除注册信息
            workspace.metaCatalog.deleteDatasetMeta(this);

            workspace.commitTransaction();
        }catch (Exception ex){
            workspace.rollbackTransaction();
            throw new RuntimeException("删除视图" + this.getFullName() + "失败", ex);
		}
		return true;
	}

	@Override
	public Long getDataSize() {
		// Always reports 0 for a view.
		return 0L;
	}

	@Override
	public boolean updateView(String definitionSql) {
        // Kept so the cached SQL can be put back if recreating the view fails.
        String oldDefinitionSql = this.definitionSql;
        try {
            workspace.beginTransaction();

            //修改视图SQL
            String drop = "drop view  " + this.tableName.getQualifiedName();
            // The view is dropped and created again rather than altered in place, so the new SQL
            // may change its columns freely.
            String create = "CREATE VIEW " + this.tableName.getQualifiedName() + " AS " + definitionSql;
            workspace.excuteSql(drop);
            workspace.excuteSql(create);
            this.definitionSql = definitionSql;
            // Clearing these caches makes getFields and getFeatureType reload from the new view
            // definition.
            this.fields = null;
            this.featureType = null;

            //更新注册信息
            workspace.metaCatalog.setDatasetInfo(this, definitionSql);

            workspace.commitTransaction();
        }catch (Exception ex){
            workspace.rollbackTransaction();
            // Only the SQL is restored; fields and featureType may already be null and are simply
            // reloaded on next use.
            this.definitionSql = oldDefinitionSql;
            throw new RuntimeException("修改视图" + this.getName() + "失败", ex);
        }

		return true;
	}
	//endregion

	//region ITable接口

	/**
	 * 获取OID字段名
	 *
	 * @return
	 */
    @Override
    public String getOidFieldName() {
        // A view carries no OID field, so rows read from it have no OID field name.
        return null;
    }

	/**
	 * 获取字段集合
	 * @return
	 */
	@Override
	public IFields getFields() {
		if (this.fields == null) {
			// The 1=2 condition returns no rows, leaving only the result metadata needed to read
			// column names and types.
			String sql = "select * from " + this.tableName.getQualifiedName() + " where 1=2";
			List<IField> fieldList = new ArrayList<>();

			PreparedStatement readerStmt = null;
			ResultSet rs = null;
			try {
				readerStmt = this.workspace.getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				rs = readerStmt.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				for (int i = 1; i <= columnCount; ++i) {
					int typeID = rsmd.getColumnType(i);
					FieldType fieldType = this.workspace.convertFieldType(typeID);
					String colName = rsmd.getColumnName(i);

					if(fieldType == FieldType.Shape){
						//几何字段的处理
						String cmd = "select * from geometry_columns where f_table_schema=? and f_table_name=? " +
								"and f_geometry_column=? limit 1";

						Map<String, Object> map =  this.workspace.queryOne(cmd,
								this.tableName.schemaName, this.tableName.name, colName);
						// A geometry column with no entry in geometry_columns is kept as a plain
						// field of Shape type.
						if(map != null){
							String geometryTypeName = map.get("type").toString();
							String strCoordinateDimension = map.get("coord_dimension").toString();
							int srid = (int)map.get("srid");

							GeometryType geometryType = this.workspace.toGeometryType(geometryTypeName);
							CoordinateType coordinateType = this.workspace.toCoordinateType(geometryTypeName, strCoordinateDimension);
							GeometryField geometryField = new GeometryField();
							geometryField.setFieldType(FieldType.Shape);
							geometryField.setName(colName);
							geometryField.setAliasName(colName);
							geometryField.setPhysicalName(colName);
							geometryField.setGeometryType(geometryType);
							geometryField.setCoordinateType(coordinateType);

							// An srid such as 4326 gets a spatial reference built for it, while 0
							// or less leaves it unset.
							if(srid > 0){
								geometryField.setSpatialReferenceSystem(SpatialReferenceSystemFunc.createSpatialReference(srid));
							}
							fieldList.add(geometryField);
						}
						else{
							//没有几何数据，按普通字段处理
							Field field = new Field(colName, colName, fieldType);
							field.setPhysicalName(colName);
							fieldList.add(field);
						}
					}
					else{
						Field field = new Field(colName, colName, fieldType);
						field.setPhysicalName(colName);
						fieldList.add(field);
					}
				}
				this.fields = new Fields(fieldList);
			} catch (SQLException ex) {
				// The failing SQL is logged and the error rethrown unchecked with the driver's
				// message.
				log.error(String.format("执行sql异常：%s", sql));
				throw new RuntimeException("字段获取异常：" + ex.getMessage(), ex);
			} finally {
				// The result set and then the statement are closed whether or not the read
				// succeeded.
				this.workspace.closeObject(rs);
				this.workspace.closeObject(readerStmt);
			}
		}
		return this.fields;
	}

	/**
	 * 增加字段
	 * @param field
	 * @return
	 */
	@Override
	public boolean addField(IField field) {
		// The view's columns come from its SQL, which updateView replaces; each field-editing
		// method here throws.
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 修改字段
	 * @param oldName
	 * @param field
	 * @return
	 */
	@Override
	public boolean alterField(String oldName, IField field) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 修改字段别名
	 * @param name
	 * @param aliasName
	 * @return
	 */
	@Override
	public boolean alterFieldAliasName(String name, String aliasName) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 删除字段
	 * @param name
	 * @return
	 */
	@Override
	public boolean deleteField(String name) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 属性查询
	 * @param queryFilter
	 * @return
	 */
	@Override
	public ICursor searchRow(IQueryFilter queryFilter) {
		// Queries run through PgCursor with this view as the table.
		return new PgCursor(this.workspace, this, queryFilter);
	}

	/**
	 * 行插入操作
	 * @return
	 */
	@Override
	public ICursor insertRow() {
		// Among the row methods overridden here, only searchRow works; insert, update, delete,
		// lookup and row creation all throw.
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public ICursor batchInsertRow() {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public ICursor updateRow(IQueryFilter queryFilter) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 按要素id删除行
	 * @param rowId
	 * @return
	 */
	@Override
	public boolean deleteRow(Object rowId) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 按查询条件删除行
	 * @param queryFilter
	 * @return
	 */
	@Override
	public long deleteRow(IQueryFilter queryFilter) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 按要素ID获取行
	 * @param oid
	 * @return
	 */
	@Override
	public IRow getRow(Object oid) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	/**
	 * 创建行
	 * @return
	 */
	@Override
	public IRow createRow() {
		throw new UnsupportedOperationException("不支持的操作");
	}
	//endregion
}
