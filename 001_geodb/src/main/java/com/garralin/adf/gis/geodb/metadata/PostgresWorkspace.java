/*
 * Lists, opens and creates PostgreSQL tables, views, feature classes and composite datasets.
 * Lookups read either the metadata catalog kept by PgMetadataManager or, when that catalog is
 * absent, information_schema, pg_catalog and PostGIS geometry_columns. afterConnected must run
 * once the connection is up: it sets hasPostGis, useMetaTable and currentSchema, loads the search
 * path and caches reserved words, and every later lookup branches on those values. Creation
 * methods build CREATE TABLE or CREATE VIEW text from IFields through toColumnDefinition, run it
 * in a transaction, and record the new object's metadata before committing. Query helpers turn an
 * IQueryFilter into a WHERE clause with PostGIS ST_ predicates and convert geometry values between
 * PostGIS JDBC objects and IGeometry.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.LicChecker;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IGroupDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.IPgWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.RegisterDatasetParams;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.ISpatialFilter;
import com.garralin.adf.gis.geodb.filter.SpatialRelationType;
import com.garralin.adf.gis.geodb.postgresql.PgWorkspaceFactory;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.atlas.license.authorize.LicenseCheck;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.postgis.jdbc.PGgeometry;
import net.postgis.jdbc.geometry.Geometry;
import net.postgis.jdbc.geometry.binary.BinaryParser;
import net.postgis.jdbc.geometry.binary.BinaryWriter;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Relies on JdbcWorkspace for the connection, the queryList/queryScalar/dataExist/excuteSql
 * helpers and the begin/commit/rollback transaction calls, and adds the PostgreSQL-specific SQL on
 * top.
 */
public class PostgresWorkspace extends JdbcWorkspace implements IPgWorkspace {
    /**
     * Schema probed first for the metadata tables; also the starting value of currentSchema before
     * afterConnected runs.
     */
    protected static final String DEFAULT_SCHEMA = "public";
    /**
     * Set by afterConnected from pg_extension. When true, table listings LEFT JOIN
     * geometry_columns, so base tables with a geometry column become feature classes, and field
     * queries read geometry type, dimension and SRID per column.
     */
    protected boolean hasPostGis = false;
    /**
     * Read by afterConnected: if false there, the metadata tables are never probed. If true, it is
     * turned off when neither public nor the login user's schema holds them, and every open/list
     * method then falls back to the system catalogs.
     */
    protected boolean useMetaTable = true;
    /**
     * Schema in which afterConnected found the metadata tables: public first, otherwise the schema
     * named after the login user.
     */
    protected String currentSchema = DEFAULT_SCHEMA;
    /**
     * Created in both constructors with this workspace, so it shares the connection and must not
     * be used before a connection exists.
     */
    protected PgMetadataManager metaCatalog;
    /**
     * Non-system schemas from current_schemas(false), in search-path order. toQualifiedRef walks
     * them to place names given without a schema prefix. Cleared and refilled on each
     * afterConnected.
     */
    protected List<String> searchSchemas = new ArrayList<>();
    /**
     * Excluded from search-path resolution, getSchemaNames and queryTableRecords. Those two
     * queries also drop any schema whose name starts with pg.
     */
    protected List<String> systemSchemas = new ArrayList<String>() {{
        add("information_schema");
        add("dbe_perf");
        add("dbe_pldebugger");
        add("dbe_pldeveloper");
        add("dbe_sql_util");
    }};
    /**
     * 不作为数据集读取的系统表
     */
    protected List<String> systemTables = new ArrayList<String>() {{
        //postgis的内部表
        add("spatial_ref_sys");

        add("geography_columns");
        add("geometry_columns");
        add("pointcloud_columns");
        add("raster_columns");
        add("raster_overviews");


        //ArcGIS自带的元数据表
        add("dbtune");
        add("gdb_itemrelationships");
        add("gdb_itemrelationshiptypes");
        add("gdb_items");
        add("gdb_itemtypes");
        add("gdb_replicalog");
        add("gdb_tables_last_modified");
        add("spatial_ref_sys");
        add("st_geometry_columns");
        add("st_spatial_references");
    }};
    /**
     * 校验数据集名称
     */
    protected static Pattern namePattern;
    /**
     * Postgres保留关键字，通过pg_get_keywords()读取，按类别R、T、C，也就是reserved、type or function、columnname，按连接地址缓存
     */
    protected static final Map<String, List<String>> reservedWords;

    static {
        // Runs once at class load. Locking LicenseCheck.class serializes the check with any other
        // code that locks the same monitor.
        synchronized (LicenseCheck.class) {
            LicenseCheck.isValid(LicChecker.EnumModule.modGIS.value);
        }
        // First character must be an ASCII letter, underscore or a CJK ideograph in the
        // u4e00–u9fa5 range; later characters may also be digits. Examples: "road_2" and "_x"
        // match, while "2road" and "my-road" do not. isValidName adds the length cap.
        namePattern = Pattern.compile("^[a-zA-Z_\\u4e00-\\u9fa5][a-zA-Z0-9_\\u4e00-\\u9fa5]*$");
        // A static, concurrent map shared by every workspace instance. Keyed by url, so workspaces
        // opened on the same server reuse one keyword list, and computeIfAbsent in afterConnected
        // fills each key at most once.
        reservedWords = new ConcurrentHashMap<>();
    }

    /**
     * Opens its own connection later from the url and credentials. A non-empty options map makes
     * getJdbcUrl append a query string.
     */
    public PostgresWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);
        this.metaCatalog = new PgMetadataManager(this);
    }

    /**
     * Wraps an already opened connection instead of opening one.
     */
    public PostgresWorkspace(IWorkspaceFactory workspaceFactory, Connection conn, String url, String userName, Map options) {
        super(workspaceFactory, conn, url, userName, options);
        this.metaCatalog = new PgMetadataManager(this);
    }

    @Override
    public String getDriverClassName() {
        return "org.postgresql.Driver";
    }

    @Override
    public String getJdbcUrl() {
        String strUrl = "jdbc:postgresql://" + this.url;
        if (this.options != null && this.options.size() > 0) {
            strUrl += ("?" + this.getConnectOptionsStr());
        }
        return strUrl;
    }

    @Override
    public void setUseMetaTable(boolean useMetaTable) {
        this.useMetaTable = useMetaTable;
    }

    @Override
    public void afterConnected() {
        // Must come first: queryTableRecords and queryFieldList build different SQL depending on
        // this flag.
        this.hasPostGis = this.dataExist("select extname from pg_catalog.pg_extension where extname='postgis'");

        //获取sde表
        if (this.useMetaTable) {
            // Tries public first and then the login user's schema; the first schema where
            // ensureMetaTables succeeds becomes currentSchema.
            if (this.metaCatalog.ensureMetaTables(DEFAULT_SCHEMA)) {
                currentSchema = DEFAULT_SCHEMA;
                this.useMetaTable = true;
            } else if (this.metaCatalog.ensureMetaTables(this.userName)) {
                currentSchema = this.userName;
                this.useMetaTable = true;
            } else {
                // Neither schema has the metadata tables, so every dataset lookup from here on
                // reads the database catalogs directly.
                this.useMetaTable = false;
            }
        }

        //获取搜索路径
        try {
            // With false, current_schemas leaves out implicit schemas such as pg_catalog, so only
            // explicit search_path entries remain, in order.
            List<Map<String, Object>> schemas = this.queryList("SELECT unnest(current_schemas(false)) AS schema_name");
            this.searchSchemas.clear();
            for (Map<String, Object> mapSchema : schemas) {
                String schemaName = mapSchema.get("schema_name").toString();
                if (this.systemSchemas.contains(schemaName)) {//跳过系统库
                    continue;
                }
                this.searchSchemas.add(schemaName);
            }
        } catch (Exception ex) {
            // If the query fails, searchSchemas is left as it was before. It may then be empty,
            // and toQualifiedRef passes unprefixed names on unchanged.
            log.error("搜索路径查询失败", ex);
        }

        //获取保留关键字
        try {
            // Only the first workspace for a given url runs the query. Categories R, T and C are
            // reserved, type-or-function and column-name keywords; toColumnDefinition quotes any
            // column whose lower-case name is in this list. A null result caches an empty list. A
            // thrown exception stores nothing, so the next connection retries.
            this.reservedWords.computeIfAbsent(this.url, (key) -> Optional.ofNullable(this.queryList("SELECT word FROM pg_get_keywords() WHERE catcode IN ('R', 'T', 'C')")).orElseGet(ArrayList::new)
                    .stream().map(x -> x.get("word").toString()).collect(Collectors.toList()));
        } catch (Exception ex) {
            log.error("系统保留字查询失败", ex);
        }
    }

    @Override
    public IFeatureWorkspace clone() {
        // Opens a separate workspace through a new factory with the same url, credentials and
        // options. It has its own connection, so it shares no open transaction with this one.
        return new PgWorkspaceFactory().openWorkspace(this.url, this.userName, this.password, this.options);
    }

    @Override
    public List<String> getDatabaseNames() {
        // Skips template databases and those with connections disabled, sorted by name.
        List<Map<String, Object>> kvs = this.queryList("select datname from pg_database where datistemplate='f' and datallowconn='t' order by datname");
        return kvs.stream().map(x -> x.get("datname").toString()).collect(Collectors.toList());
    }

    @Override
    public List<String> getSchemaNames() {
        // Lists schemas the current user may use, skipping names starting with pg and the
        // systemSchemas entries. The ORDER BY puts current_schema first (key -1) and the rest in
        // ascending oid order.
        String strSql = "select nspname as schema_name from pg_catalog.pg_namespace N where has_schema_privilege(current_user, nspname, 'USAGE') and nspname not like 'pg%' and nspname not in ("
                + this.systemSchemas.stream().map(x -> "'" + x + "'").collect(Collectors.joining(",")) + ") order by case when nspname = current_schema then -1::bigint else N.oid::bigint end";
        List<Map<String, Object>> kvs = this.queryList(strSql);
        return kvs.stream().map(x -> x.get("schema_name").toString()).collect(Collectors.toList());
    }

    @Override
    public void synchronize(String schemaName) {
        // A fresh PgMetadataSync is built on every call and holds no state between calls.
        PgMetadataSync sync = new PgMetadataSync(this);
        sync.syncSchema(schemaName);
    }

    @Override
    public void synchronize(RegisterDatasetParams params) {
        PgMetadataSync sync = new PgMetadataSync(this);
        sync.registerDataset(params);
    }

    @Override
    public void synchronizeDataset(String name) {
        PgMetadataSync sync = new PgMetadataSync(this);
        // Resolves the name through the metadata catalog first, then through the database
        // catalogs, by way of openGeoDataset.
        IGeoDataset dsParent = this.openGeoDataset(name);
        if (dsParent != null) {
            // For container datasets the container itself is not re-read; only each child table or
            // class is synchronized.
            if (dsParent.getType() == GeoDatasetType.FeatureDataset ||
                    dsParent.getType() == GeoDatasetType.MosaicDataset ||
                    dsParent.getType() == GeoDatasetType.GroupDataset) {
                if (dsParent.getSubsets() != null) {
                    for (IGeoDataset ds : dsParent.getSubsets()) {
                        PgTableRef ref = new PgTableRef(ds);
                        sync.getDataset(ref.schemaName, ref.lowerName);
                    }
                }
            } else {
                PgTableRef ref = new PgTableRef(dsParent);
                sync.getDataset(ref.schemaName, ref.lowerName);
            }
        } else {
            // The name resolved to nothing, so it is synchronized as a raw table reference.
            PgTableRef ref = new PgTableRef(name, false);
            sync.getDataset(ref.schemaName, ref.lowerName);
        }
    }

    @Override
    public void synchronize() {
        PgMetadataSync sync = new PgMetadataSync(this);
        sync.syncAll();
    }

    @Override
    public List<IGeoDataset> getDatasets(String schemaName, GeoDatasetType... fts) {
        // With metadata tables present the catalog answers directly and the type filter is applied
        // there.
        if (this.useMetaTable) {
            return this.metaCatalog.listSchemaDatasets(schemaName, fts);
        }

        //在内部表不存在的情况则读取pg的信息表
        List<IGeoDataset> list = this.buildDatasetList(schemaName);
        // A null or empty type list returns every dataset found in the schema.
        if (fts == null || fts.length == 0) {
            return list;
        }
        return list.stream().filter(x -> Arrays.asList(fts).contains(x.getType())).collect(Collectors.toList());
    }

    /**
     * Throws when no connection is open. A dotted name must match both schema and lower-cased
     * table name. A bare name matches a table of that name in any schema, ignoring case.
     */
    protected boolean tableExists(String tableName) {
        if (this.connection != null) {
            if (tableName.contains(".")) {
                PgTableRef ref = new PgTableRef(tableName, true);
                Object result = super.queryScalar("select table_name from information_schema.tables where lower(table_name)=? and table_schema =?", ref.lowerName, ref.schemaName);
                if (result != null) {
                    return true;
                }
            } else {
                Object result = super.queryScalar("select table_name from information_schema.tables where lower(table_name)=?", tableName.toLowerCase());
                if (result != null) {
                    return true;
                }
            }
            return false;
        } else {
            throw new RuntimeException("连接未打开！");
        }
    }

    protected boolean columnExists(String tableName, String fieldName) {
        if (this.connection != null) {
            PgTableRef ref = new PgTableRef(tableName, true);
            // Schema and table name are compared exactly against the PgTableRef values; only the
            // column name is compared case-insensitively.
            return super.dataExist("SELECT * FROM information_schema.COLUMNS where table_schema=? and table_name=? and lower(column_name)=?", ref.schemaName, ref.lowerName, fieldName.toLowerCase());
        } else {
            throw new RuntimeException("连接未打开！");
        }
    }

    @Override
    public List<IGeoDataset> getDatasets() {
        if (this.useMetaTable) {
            // A null schema lists tables of every visible schema.
            return this.metaCatalog.listAllDatasets();
        } else {
            return this.buildDatasetList(null);
        }
    }

    @Override
    public List<IGeoDataset> getDatasets(GeoDatasetType... fts) {
        if (this.useMetaTable) {
            // The type filter is applied by the metadata catalog.
            return this.metaCatalog.listDatasetsByType(fts);
        } else {
            //在内部表不存在的情况则读取pg的信息表
            List<IGeoDataset> list = this.buildDatasetList(null);
            // Only null skips filtering here; an empty array filters out every dataset.
            if (fts == null) {
                return list;
            }
            return list.stream().filter(x -> Arrays.asList(fts).contains(x.getType())).collect(Collectors.toList());
        }
    }

    @Override
    public List<String> getDatasetNames(GeoDatasetType eType) {
        return null;
    }

    @Override
    public boolean datasetExist(String name) {
        // A name counts as existing if it is either registered in the metadata catalog or present
        // as a physical table.
        if (this.useMetaTable && this.metaCatalog.datasetExists(name)) {
            return true;
        }
        return this.tableExists(name);
    }

    @Override
    public IGeoDataset openGeoDataset(String name) {
        IGeoDataset ds = null;
        if (this.useMetaTable) {
            // Even in metadata mode, a name that is not registered falls back to the physical
            // table lookup, which also loads fields.
            ds = this.metaCatalog.getDatasetByName(name);
        }
        if (ds == null) {
            ds = this.openDatasetByName(name);
        }
        return ds;
    }

    @Override
    public ICursor excuteQuerySql(String sql) {
        // Runs without bind parameters. The varargs overload below passes its values through to
        // PgCursor.
        return new PgCursor(this, sql, null);
    }

    @Override
    public ICursor excuteQuerySql(String sql, Object... parameters) {
        return new PgCursor(this, sql, parameters);
    }

    @Override
    public IFeatureDataset openFeatureDataset(String name) {
        if (this.useMetaTable) {
            // Feature datasets exist only as metadata entries, so without the metadata tables
            // there is nothing to open and null is returned.
            return (IFeatureDataset) this.metaCatalog.findDataset(GeoDatasetType.FeatureDataset, name);
        }
        return null;
    }

    /**
     * Synchronized on the workspace, so concurrent calls cannot interleave their transactions on
     * the shared connection. It writes only a metadata row; no physical table is created for a
     * feature dataset.
     */
    @Override
    public synchronized IFeatureDataset createFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
        try {
            beginTransaction();
            // Passing true asks PgTableRef to split and qualify the name; the parsed name becomes
            // both name and alias.
            PgTableRef ref = new PgTableRef(name, true);

            //创建要素集对象，并保存
            PgFeatureDataset plainDataset = new PgFeatureDataset(this, ref.name, ref.name);
            plainDataset.setFullName(ref.fullName);
            plainDataset.setSpatialReferenceSystem(spatialReferenceSystem);

            this.metaCatalog.saveDatasetMeta(plainDataset);

            commitTransaction();
            return plainDataset;
        } catch (Exception ex) {
            // Rollback runs before rethrowing. Only unchecked exceptions can reach this block, so
            // the rethrow needs no throws clause.
            rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public IFeatureClass openFeatureClass(String name) {
        IGeoDataset ds = null;
        if (this.useMetaTable) {
            // Lookup is by type: a registered dataset of another type with the same name is not
            // returned here, and the physical lookup is tried instead.
            ds = this.metaCatalog.findDataset(GeoDatasetType.FeatureClass, name);
        }
        if (ds == null) {
            ds = this.openDatasetByName(name);
        }
        // A physical table without a geometry column resolves to a plain table and yields null.
        if (ds instanceof IFeatureClass) {
            return (IFeatureClass) ds;
        }
        return null;
    }

    @Override
    public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType ftType, String shpFieldName, String subtypeName) {
        // Creates the class at top level, with no parent dataset.
        return this.createFeatureClassWithParent(name, fields, ftType, shpFieldName, subtypeName, null);
    }

    /**
     * 创建要素类，并建立与指定的要素集父对象的关联
     *
     * @param name          要素类短名或全名
     * @param fields        要素类的字段集
     * @param ftType        要素类类型
     * @param shpFieldName  几何字段名
     * @param subtypeName   子类型字段名
     * @param parentDataset 所属的父级数据集，可为空
     * @return 矢量对象
     */
    protected IFeatureClass createFeatureClassWithParent(String name, IFields fields, FeatureType ftType, String shpFieldName, String subtypeName,
                                                         IGeoDataset parentDataset) {
        // A bare name is placed in the first search-path schema where the user may create objects.
        PgTableRef ref = this.toQualifiedRef(name);
        String fullName = ref.schemaName + "." + ref.name;

        //如果指定了要素集（要素集对象为空则以name解析为全名来创建）
        String strParentPlainName = null;
        if (parentDataset != null) {
            PgTableRef dsRef = new PgTableRef(parentDataset);
            // A parent dataset overrides the schema, so the new class always lives in its parent's
            // schema, whatever prefix the name carried.
            fullName = dsRef.schemaName + "." + ref.name;
            strParentPlainName = dsRef.name;
        }

        // Checked before the transaction starts, so a duplicate name fails without touching the
        // database.
        if (this.datasetExist(fullName)) {
            throw new RuntimeException(name + "已存在");
        }

        //寻找oid字段
        IField oidField = Arrays.stream(fields.toArray()).filter(x -> x.getFieldType() == FieldType.OID)
                .findFirst().orElse(null);
        // The first field of type OID becomes the SERIAL primary key; a field list without one is
        // rejected.
        if (oidField == null) {
            throw new RuntimeException("不包含oid字段！");
        }

        //寻找几何字段
        GeometryField geoField = (GeometryField) Arrays.stream(fields.toArray()).filter(x -> x.getName().equalsIgnoreCase(shpFieldName))
                .findFirst().orElse(null);
        // The match is by name, ignoring case, and the cast means the matched field must be a
        // GeometryField or a ClassCastException is thrown.
        if (geoField == null) {
            throw new RuntimeException("不包含几何字段！");
        }

        // 保存对象，并记录元数据
        try {
            // 创建要素类
            beginTransaction();
            // DDL and the metadata row share one transaction, so a failure in either rolls both
            // back together.
            IFeatureClass featureClass = createShapeTable(fullName, fields, ftType, oidField, geoField, subtypeName, strParentPlainName);

            // 保存元数据
            this.metaCatalog.saveDatasetMeta(featureClass);

            //提交事务
            commitTransaction();
            return featureClass;
        } catch (Exception ex) {
            rollbackTransaction();
            throw ex;
        }
    }

    /**
     * 创建PG中的要素类表
     *
     * @param fullName      表全名
     * @param allFields     初始化字段集
     * @param featureType   要素类型
     * @param oidField      oid字段
     * @param geoField      几何字段
     * @param subtypeName   子类字段名称
     * @param strParentName 父级要素集名称
     * @return 要素类对象
     */
    protected IFeatureClass createShapeTable(String fullName, IFields allFields, FeatureType featureType, IField oidField, GeometryField geoField,
                                             String subtypeName, String strParentName) {
        // The column is always declared as the generic GEOMETRY type plus a dimension suffix. The
        // specific geometry type is kept only on the returned object and its metadata, not in the
        // column type.
        String strGeometryTypeName = "GEOMETRY";
        // An unknown feature type is derived from the geometry field's type.
        if (featureType == FeatureType.Unknown) {
            featureType = FeatureType.getByGeometryType(geoField.getGeometryType());
        }

        // Example: CoordinateType.Z with SRID 4326 gives the column definition "shape
        // geometry(GEOMETRYZ,4326)" for a geometry field named shape. Plain XY keeps "GEOMETRY".
        if (geoField.getCoordinateType() == CoordinateType.ZM) {
            strGeometryTypeName += "ZM";
        } else if (geoField.getCoordinateType() == CoordinateType.Z) {
            strGeometryTypeName += "Z";
        } else if (geoField.getCoordinateType() == CoordinateType.M) {
            strGeometryTypeName += "M";
        }

        // 空间参考没有srid时，从spatial_ref_sys中查找匹配的srid
        int srid = 0;
        // A null spatial reference leaves SRID 0. A reference whose SRID is 0 is matched against
        // spatial_ref_sys by WKT or PROJ text, and querySridOf returns 0 again when there is no
        // match.
        if (geoField.getSpatialReferenceSystem() != null) {
            srid = geoField.getSpatialReferenceSystem().getSrid();
            if (srid == 0) {
                srid = this.querySridOf(geoField.getSpatialReferenceSystem());
            }
        }

        PgTableRef ref = new PgTableRef(fullName, true);
        String shortName = ref.lowerName;
        fullName = ref.fullName;
        // Validation uses the lower-cased short name, so letter case does not affect the rule.
        if (!this.isValidName(shortName)) {
            throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", ref.name));
        }

        //创建表
        StringBuilder sb = new StringBuilder();
        // The oid column comes first as SERIAL PRIMARY KEY, so the database assigns its values;
        // the geometry column comes second.
        sb.append("CREATE TABLE " + fullName + "(\n");
        sb.append(oidField.getName() + " SERIAL PRIMARY KEY,\n");
        sb.append(String.format("%s geometry(%s,%s),\n", geoField.getName(), strGeometryTypeName, srid));

        //添加非空间/非oid字段
        for (IField field : allFields) {
            // Both special fields are already written above and are skipped here by name, ignoring
            // case.
            if (field.getName().equalsIgnoreCase(oidField.getName())
                    || field.getName().equalsIgnoreCase(geoField.getName())) {
                continue;
            }
            // toColumnDefinition also rewrites length, scale and sometimes physicalName on each
            // field. Because the same field objects are stored on the returned class, those
            // normalized values are what callers see.
            sb.append(toColumnDefinition(field) + ",\n");
        }
        // Every column line ends with ",\n", so the character at length-2 is the last comma.
        // Removing it leaves valid column-list syntax before the closing parenthesis.
        sb.deleteCharAt(sb.length() - 2);
        sb.append(")");
        this.excuteSql(sb.toString());

        PgFeatureClass plainFeatureClass = new PgFeatureClass(this, ref.name, ref.name, featureType);
        plainFeatureClass.setFullName(fullName);
        // No extent is known for a new, empty table.
        plainFeatureClass.setExtent((IEnvelope) null);
        plainFeatureClass.setSpatialReferenceSystem2(geoField.getSpatialReferenceSystem());
        plainFeatureClass.setOidFieldName(oidField.getName());
        plainFeatureClass.setShapeFieldName(geoField.getName());
        plainFeatureClass.setGeometryType(geoField.getGeometryType());
        plainFeatureClass.setCoordinateType(geoField.getCoordinateType());
        // Tolerance is derived from the field's spatial reference.
        plainFeatureClass.setTolerance(PgSpatialRefMetadata.computeTolerance(geoField.getSpatialReferenceSystem()));
        plainFeatureClass.setParentDatasetName(strParentName);
        plainFeatureClass.setSubTypeFieldName(subtypeName);
        plainFeatureClass.setFields(allFields);
        return plainFeatureClass;
    }

    @Override
    public ITable openTable(String name) {
        IGeoDataset ds = null;
        if (this.useMetaTable) {
            ds = this.metaCatalog.findDataset(GeoDatasetType.Table, name);
        }
        if (ds == null) {
            ds = this.openDatasetByName(name);
        }
        if (ds instanceof ITable) {
            return (ITable) ds;
        }
        return null;
    }

    @Override
    public ITable createTable(String name, IFields fields) {
        if (this.datasetExist(name)) {
            throw new RuntimeException(name + "已存在");
        }

        // The OID field is optional here. Without one, the table gets no SERIAL primary key and
        // the PgTable has a null oid field name.
        try {
            beginTransaction();

            //创建表并保存元数据
            ITable table = this.createPlainTable(name, fields,
                    Arrays.stream(fields.toArray()).filter(x -> x.getFieldType() == FieldType.OID)
                            .findFirst().orElse(null), null);
            this.metaCatalog.saveDatasetMeta(table);

            commitTransaction();
            return table;
        } catch (Exception ex) {
            rollbackTransaction();
            throw ex;
        }
    }

    /**
     * 在PG中创建表
     *
     * @param name          名称
     * @param allFields     字段集
     * @param objectIDField oid字段
     * @param parentDs      父级数据集
     * @return 表对象
     */
    protected ITable createPlainTable(String name, IFields allFields, IField objectIDField, IGeoDataset parentDs) {
        // The existence check in createTable uses the raw name, while the table is created under
        // the qualified name resolved here.
        PgTableRef ref = this.toQualifiedRef(name);
        String strFullName = ref.fullName;

        String strParentPlainName = null;
        //如果指定了所属的要素集
        if (parentDs != null) {
            // With a parent, the table goes into the parent's schema under the lower-cased short
            // name, and the parent's name is recorded on the table.
            PgTableRef parentRef = new PgTableRef(parentDs);
            strFullName = parentRef.schemaName + "." + ref.lowerName;
            strParentPlainName = parentRef.name;
        }

        // The error message shows the name as passed, while validation runs on its lower-cased
        // short form.
        if (!this.isValidName(ref.lowerName)) {
            throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", name));
        }

        //创建表结构
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + strFullName + "(\n");
        // Written first as SERIAL PRIMARY KEY and then skipped in the loop below by
        // case-insensitive name.
        if (objectIDField != null) {
            sb.append(objectIDField.getName() + " SERIAL PRIMARY KEY,\n");
        }

        //添加非oid字段
        for (IField field : allFields) {
            if (objectIDField != null && field.getName().equalsIgnoreCase(objectIDField.getName())) {
                continue;
            }
            sb.append(this.toColumnDefinition(field) + ",\n");
        }
        // Removes the trailing comma of the last column line, as in createShapeTable.
        sb.deleteCharAt(sb.length() - 2);
        sb.append(")");

        //执行创建表的语句
        this.excuteSql(sb.toString());

        //创建表对象
        PgTable table = new PgTable(this, ref.name, ref.name);
        // The full name may carry the parent's schema, while the name and alias keep the parsed
        // short name.
        table.setFullName(strFullName);
        table.setOidFieldName(objectIDField == null ? null : objectIDField.getName());
        table.setFields(allFields);
        table.setParentDatasetName(strParentPlainName);
        return table;
    }

    @Override
    public ITableView openTableView(String name) {
        IGeoDataset ds = null;
        if (this.useMetaTable) {
            ds = this.metaCatalog.findDataset(GeoDatasetType.TableView, name);
        }
        if (ds == null) {
            ds = this.openDatasetByName(name);
        }
        if (ds instanceof ITableView) {
            return (ITableView) ds;
        }
        return null;
    }

    @Override
    public ITableView createTableView(String name, String sql) {
        // Name validation runs before the existence check, so an invalid name never reaches the
        // database.
        PgTableRef ref = this.toQualifiedRef(name);
        String shortName = ref.lowerName;
        String fullName = ref.fullName;

        if (!this.isValidName(shortName)) {
            throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", name));
        }

        if (this.datasetExist(name)) {
            throw new RuntimeException(name + "已存在");
        }

        try {
            // The view's SQL text is appended after AS exactly as given, and the same text is
            // stored as the view's definition.
            beginTransaction();

            //创建表视图
            this.excuteSql("CREATE VIEW " + fullName + " AS " + sql);

            //创建表视图对象并保存元数据
            PgTableView pgView = new PgTableView(this, ref.name, ref.name);
            pgView.setFullName(fullName);
            pgView.setDefinitionSql(sql);

            this.metaCatalog.saveDatasetMeta(pgView);
            commitTransaction();
            return pgView;
        } catch (Exception ex) {
            rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public IMosaicDataset openMosaicDataset(String name) {
        if (this.useMetaTable) {
            // Like feature datasets, mosaic datasets exist only as metadata and return null
            // without it.
            return (IMosaicDataset) this.metaCatalog.findDataset(GeoDatasetType.MosaicDataset, name);
        }
        return null;
    }

    @Override
    public IMosaicDataset createMosaicDataset(String name, IFields exFields, ISpatialReferenceSystem spatialReferenceSystem, int nBandCount, PixelDataType nPixelDataType) {
        // Creates the mosaic's metadata entry plus three physical tables in one transaction: a
        // polygon catalog class, a boundary polygon class and a plain table. All three share the
        // mosaic's schema.
        PgTableRef ref = this.toQualifiedRef(name);
        String shortName = ref.lowerName;
        String fullName = ref.fullName;

        if (!this.isValidName(shortName)) {
            throw new IllegalArgumentException(String.format("[%s]名称只能包含大小写字母、数字、下划线、中文，且不以数字开头，长度小于63", name));
        }

        try {
            beginTransaction();

            //创建镶嵌数据对象并保存
            PgMosaicDataset plainDataset = new PgMosaicDataset(this, ref.name, ref.name);
            // The mosaic object itself is stored only as metadata; its content lives in the child
            // tables created below.
            plainDataset.setFullName(fullName);
            plainDataset.setSpatialReferenceSystem(spatialReferenceSystem);

            //编目中的固定字段包括：
            Field objectIdField = new Field("objectid", "objectid", FieldType.OID);
            // This oid field and this geometry field instances are reused by the catalog, boundary
            // and plain tables. Each create call writes them as the SERIAL key and the geometry
            // column rather than through toColumnDefinition.
            GeometryField shpField = new GeometryField("Shape", "Shape", GeometryType.Polygon, spatialReferenceSystem);
            IFields fields = new Fields();
            fields.addField(objectIdField);
            fields.addField(shpField);
            fields.addField(new Field("raster", "raster", FieldType.String, 2000));
            fields.addField(new Field("name", "name", FieldType.String, 512));
            fields.addField(new Field("minps", "minps", FieldType.Double));
            fields.addField(new Field("maxps", "maxps", FieldType.Double));
            fields.addField(new Field("lowps", "lowps", FieldType.Double));
            fields.addField(new Field("highps", "highps", FieldType.Double));
            fields.addField(new Field("category", "category", FieldType.Int));
            fields.addField(new Field("tag", "tag", FieldType.String, 20));
            fields.addField(new Field("groupname", "groupname", FieldType.String, 50));
            fields.addField(new Field("productname", "productname", FieldType.String, 50));
            fields.addField(new Field("centerx", "centerx", FieldType.Double));
            fields.addField(new Field("centery", "centery", FieldType.Double));
            fields.addField(new Field("sorder", "sorder", FieldType.Int));
            fields.addField(new Field("zorder", "zorder", FieldType.Int));
            fields.addField(new Field("typeid", "typeid", FieldType.Int));
            fields.addField(new Field("itemts", "itemts", FieldType.Double));
            fields.addField(new Field("uri", "uri", FieldType.Blob));
            fields.addField(new Field("urihash", "urihash", FieldType.String, 1024));
            fields.addField(new Field("rasterdata", "rasterdata", FieldType.Blob));
            fields.addField(new Field("datasize", "datasize", FieldType.Long));

            //将额外可扩展的字段也一并添加进来
            if (exFields != null) {
                // Extra fields are appended after the fixed catalog fields. A name equal to a
                // fixed field's name is written as a second column of the same name.
                for (IField field : exFields) {
                    fields.addField(field);
                }
            }

            // 编目（面状）
            String catalogFullName = ref.schemaName + ".GWMD_" + ref.name + "_CAT";
            // Example: mosaic "dem" in schema public gives catalog table public.GWMD_dem_CAT.
            // FeatureType.Unknown is resolved from the field's Polygon geometry type, and the
            // mosaic name is recorded as the parent.
            IFeatureClass catalogFeatureClass = this.createShapeTable(catalogFullName, fields, FeatureType.Unknown, objectIdField, shpField, "", ref.name);

            // 边界（被编目的外缘）多边形要素
            String boundaryFullName = ref.schemaName + ".GWMD_" + ref.name + "_BND";
            IFields boundaryFields = new Fields();
            boundaryFields.addField(objectIdField);
            boundaryFields.addField(shpField);
            // The boundary class holds only the oid and geometry columns.
            IFeatureClass boundaryFeatureClass = this.createShapeTable(boundaryFullName, boundaryFields, FeatureType.Unknown, objectIdField, shpField, "", ref.name);

            //创建ART表
            String artFullName = ref.schemaName + ".GWMD_" + ref.name + "_ART";
            IFields artFields = new Fields();
            artFields.addField(objectIdField);
            artFields.addField(new Field("typename", "typename", FieldType.String, 50));
            artFields.addField(new Field("rastertype", "rastertype", FieldType.Blob));
            artFields.addField(new Field("description", "description", FieldType.String, 50));
            artFields.addField(new Field("firstadd", "firstadd", FieldType.DateTime));
            artFields.addField(new Field("lastadd", "lastadd", FieldType.DateTime));
            artFields.addField(new Field("lastsync", "lastsync", FieldType.DateTime));
            // Passing the mosaic as parent puts this table in the mosaic's schema, with a
            // lower-cased short name.
            ITable artPlainTable = this.createPlainTable(artFullName, artFields, objectIdField, plainDataset);

            plainDataset.setCatalogClass(catalogFeatureClass);
            plainDataset.setBoundaryClass(boundaryFeatureClass);

            // The raster description starts with a resolution of -1.0 on both axes and a no-data
            // value of 0.0 for every band.
            RasterInfo rasterInfo = new RasterInfo();
            rasterInfo.setBandCount(nBandCount);
            rasterInfo.setPixelDataType(nPixelDataType);
            rasterInfo.setXResolution(-1.0);
            rasterInfo.setYResolution(-1.0);
            rasterInfo.setHasInvalidValue(true);
            // Sized from the band count but never below 1: nBandCount 3 gives three entries, while
            // 0 or a negative count gives one.
            rasterInfo.setInvalidValue(new Double[(nBandCount > 0 ? nBandCount : 1)]);
            Arrays.fill(rasterInfo.getInvalidValue(), 0.0);
            // The initial extent is built from PgGeomMetadata's UNSET_MAX and UNSET_MIN constants,
            // not from real coordinates.
            rasterInfo.setExtent(GeometryFunc.createEnvelope(PgGeomMetadata.UNSET_MAX,
                    PgGeomMetadata.UNSET_MAX, PgGeomMetadata.UNSET_MIN, PgGeomMetadata.UNSET_MIN));
            rasterInfo.setSpatialReferenceSystem(spatialReferenceSystem);
            plainDataset.setRasterInfo(rasterInfo);

            // The child list is fixed as catalog, boundary, plain table, and cannot be modified
            // afterwards.
            List<IGeoDataset> datasets = Collections.unmodifiableList(Arrays.asList(new IGeoDataset[]{catalogFeatureClass, boundaryFeatureClass, artPlainTable}));
            plainDataset.setSubsets(datasets);
            // Metadata is saved once, after all three tables exist, in the same transaction as
            // their DDL.
            this.metaCatalog.saveDatasetMeta(plainDataset);
            commitTransaction();
            return plainDataset;
        } catch (Exception ex) {
            rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public IGroupDataset openGroupDataset(String name) {
        if (this.useMetaTable) {
            return (IGroupDataset) this.metaCatalog.findDataset(GeoDatasetType.GroupDataset, name);
        }
        return null;
    }

    @Override
    public IGroupDataset createGroupDataset(String name, String aliasName) {
        try {
            beginTransaction();
            PgTableRef ref = this.toQualifiedRef(name);
            // The alias is taken from the parameter rather than from the parsed name. Group
            // datasets get only a metadata row.
            PgGroupDataset dataset = new PgGroupDataset(this, ref.name, aliasName);
            dataset.setFullName(ref.fullName);

            this.metaCatalog.saveDatasetMeta(dataset);

            commitTransaction();
            return dataset;
        } catch (Exception ex) {
            rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public FieldType convertFieldType(int nSqlDataType) {
        FieldType eType = super.convertFieldType(nSqlDataType);
        // Only a type the parent could not map is reconsidered. 1111 is java.sql.Types.OTHER,
        // which the PostgreSQL driver reports for non-standard column types such as PostGIS
        // geometry, and those are read as shapes.
        if (eType == FieldType.Unknown) {
            if (nSqlDataType == 1111)
                eType = FieldType.Shape;
        }
        return eType;
    }

    protected ICursor createCursor(ITable table) {
        return new JdbcCopyCursor(this, table);
    }

    protected boolean relationExists(String schemaName, String relName) {
        // Matches any relation kind (table, view, index, sequence and so on) by exact schema and
        // name.
        return this.dataExist("SELECT 1 FROM pg_class c JOIN pg_namespace n ON c.relnamespace = n.oid where n.nspname = ? and relname=?", schemaName, relName);
    }

    protected Long getRowEstimate(String schemaName, String relName) {
        // reltuples is a planner estimate stored as a float. Its text is parsed as a Float and
        // truncated to a long, and -1 is returned when no such relation exists.
        Object val = this.queryScalar("SELECT reltuples FROM pg_class c JOIN pg_namespace n ON c.relnamespace = n.oid WHERE n.nspname = ? AND c.relname = ?", schemaName, relName);
        if (val != null) {
            return Float.valueOf(val.toString()).longValue();
        }
        return -1L;
    }

    /**
     * Builds the pg_total_relation_size argument by formatting, with the table name double-quoted.
     * Example: "public" and "roads" give 'public."roads"'. A null result returns 0.
     */
    protected Long getTotalSize(String schemaName, String relName) {
        //通过pg_total_relation_size('public."sde_rel"')来获取得到数据大小
        Object val = this.queryScalar(String.format("select pg_total_relation_size('%s.\"%s\"')", schemaName, relName));
        if (val != null) {
            return Long.valueOf(val.toString());
        }
        return 0L;
    }

    protected boolean hasCreatePrivilege(String schemaName ) {
        // In the two-argument form, has_schema_privilege checks the current user's CREATE right on
        // the named schema.
        Object value = this.queryScalar("SELECT has_schema_privilege(?, 'CREATE')", schemaName);
        return Boolean.TRUE.equals(value);
    }

    /**
     * 从缺省的搜索路径中定位schemaName，返回带全路径的引用对象
     *
     * @param name 短名或者包含schema前缀的全名
     * @return 表引用
     */
    protected PgTableRef toQualifiedRef(String name) {
        // A name with no dot, or one that starts with a dot, is resolved through the search path.
        // The first schema where the user may create objects wins. If none qualifies, the name is
        // passed on unchanged.
        if (name.indexOf(".") <= 0) {
            for (String schema : searchSchemas) {
                //找一个可创建的，返回
                if (this.hasCreatePrivilege(schema)) {
                    return new PgTableRef(schema + "." + name, true);
                }
            }
        }
        return new PgTableRef(name, true);
    }

    protected boolean isValidName(String name) {
        // Besides the pattern, the name must be at most 63 characters, PostgreSQL's identifier
        // limit. Example: a 64-letter name fails even though every character is allowed.
        if (!namePattern.matcher(name).matches()) {
            return false;
        }
        if (name.length() > 63) {
            return false;
        }
        return true;
    }

    /**
     * 字段对象转化为PG建表语句里的字段定义
     *
     * @param field 字段对象
     * @return 建表语句
     */
    protected String toColumnDefinition(IField field) {
        String fieldName = field.getName();
        // An existing physical name is trimmed and always double-quoted, so its exact case and
        // spelling are kept in the DDL.
        if (field.getPhysicalName() != null && !field.getPhysicalName().isEmpty()) {
            fieldName = "\"" + field.getPhysicalName().trim() + "\"";
        } else {
            //关键字或不合规名称的列，强制添加双引号
            if (this.reservedWords.getOrDefault(this.url, new ArrayList<>()).contains(field.getName().toLowerCase())
                    || !this.isValidName(field.getName())) {
                field.setPhysicalName(field.getName().trim());
                fieldName = "\"" + field.getName().trim() + "\"";
            }
        }

        //按字段类型生成列定义
        String str;
        // Each branch also rewrites the field's length and scale to match the database column.
        // Unsupported types, including OID and Shape, reach the default branch and throw.
        switch (field.getFieldType()) {
            case Short:
                // The lengths 16, 32, 64, 24 and 53 are the binary precisions information_schema
                // reports for int2, int4, int8, float4 and float8. A field created here therefore
                // reads back from queryFieldList with the same length.
                field.setLength(16);
                field.setScale(null);
                str = fieldName + " int2";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                // A numeric default is written unquoted, and only when NumberUtils.isCreatable
                // accepts it. Example: "5" gives " DEFAULT 5", while "abc" is dropped without
                // error.
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 &&
                        NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    str += (" DEFAULT " + field.getDefaultValue().toString());
                }
                break;
            case Int:
                field.setLength(32);
                field.setScale(null);
                str = fieldName + " int4";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 &&
                        NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    str += (" DEFAULT " + field.getDefaultValue().toString());
                }
                break;
            case Long:
                field.setLength(64);
                field.setScale(null);
                str = fieldName + " int8";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 &&
                        NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    str += (" DEFAULT " + field.getDefaultValue().toString());
                }
                break;
            case Float:
                field.setLength(24);
                field.setScale(null);
                str = fieldName + " float4";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 &&
                        NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    str += (" DEFAULT " + field.getDefaultValue().toString());
                }
                break;
            case Double:
                field.setLength(53);
                field.setScale(null);
                str = fieldName + " float8";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 &&
                        NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    str += (" DEFAULT " + field.getDefaultValue().toString());
                }
                break;
            case Boolean:
                field.setLength(1);
                field.setScale(null);
                str = fieldName + " bool";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    // Boolean.parseBoolean accepts only "true" in any case. "TRUE" gives DEFAULT
                    // 't', while "1" or "yes" give DEFAULT 'f'.
                    boolean isBool = Boolean.parseBoolean(field.getDefaultValue().toString());
                    if (isBool) {
                        str += " DEFAULT 't'";
                    } else {
                        str += " DEFAULT 'f'";
                    }
                }
                break;
            case Byte:
                // A length of 1 or more becomes char(n); a null or smaller length gives bare char.
                if (field.getLength() != null && field.getLength() >= 1) {
                    str = fieldName + String.format(" char(%d)", field.getLength());
                } else {
                    str = fieldName + " char";
                }
                field.setScale(null);
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    str += (" DEFAULT " + this.toSqlLiteral(this.trimAffix(field.getDefaultValue().toString(), "'")));
                }
                break;
            case String:
                if (field.getLength() != null && field.getLength() >= 1) {
                    str = fieldName + String.format(" varchar(%d)", field.getLength());
                } else {
                    str = fieldName + " varchar";
                }
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                // Unlike the other types, an empty default is still written, as DEFAULT ''. One
                // outer quote is stripped from each end and inner quotes are doubled. Example:
                // "'it's'" gives DEFAULT 'it''s'.
                if (field.getDefaultValue() != null) {
                    str += (" DEFAULT " + this.toSqlLiteral(this.trimAffix(field.getDefaultValue().toString(), "'")));
                }
                break;
            case DateTime:
                field.setLength(6);
                field.setScale(null);
                str = fieldName + " timestamp(6)";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    // Only the exact text NULL becomes an unquoted DEFAULT NULL. Any other text is
                    // written as a quoted literal for the database to cast.
                    if (field.getDefaultValue().toString().equals("NULL")) {
                        str += " DEFAULT NULL";
                    } else {
                        str += (" DEFAULT " + this.toSqlLiteral(this.trimAffix(field.getDefaultValue().toString(), "'")));
                    }
                }
                break;
            case Blob:
                // Binary columns get length 0 and never a default.
                field.setLength(0);
                field.setScale(null);
                str = fieldName + " bytea";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                break;
            case Text:
                field.setLength(0);
                field.setScale(null);
                str = fieldName + " text";
                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0) {
                    str += (" DEFAULT " + this.toSqlLiteral(this.trimAffix(field.getDefaultValue().toString(), "'")));
                }
                break;
            case Decimal:
                // Precision and scale are written only when the length is at least 1 and the scale
                // is non-null and at least 0. Example: length 10 and scale 2 give numeric(10,2),
                // while a missing scale gives bare numeric.
                if (field.getLength() == null || field.getLength() < 1 ||
                        field.getScale() == null || field.getScale() < 0) {
                    str = fieldName + " numeric";
                } else {
                    str = fieldName + String.format(" numeric(%d,%d)", field.getLength(), field.getScale());
                }

                if (!field.getNullable()) {
                    str += " NOT NULL";
                }
                if (field.getDefaultValue() != null && field.getDefaultValue().toString().length() > 0 &&
                        NumberUtils.isCreatable(field.getDefaultValue().toString())) {
                    str += (" DEFAULT " + field.getDefaultValue().toString());
                }
                break;
            default:
                throw new RuntimeException(field.getName() + "不支持的字段类型：" + field.getFieldType());
        }
        return str;
    }

    /**
     * Removes at most one affix from each end. Example: "''a''" becomes "'a'", and a lone "'"
     * becomes an empty string because the end check runs on what remains.
     */
    protected String trimAffix(String str, String affix) {
        String val = str;
        if (val.startsWith(affix)) {
            val = val.substring(affix.length());
        }
        if (val.endsWith(affix)) {
            val = val.substring(0, val.length() - affix.length());
        }
        return val;
    }

    private String toSqlLiteral(String value) {
        // Wraps the value in single quotes and doubles every quote inside it, so "O'Hara" becomes
        // 'O''Hara'.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * 通过PostgreSQL元数据表：spatial_ref_sys查询sr对应的srid
     *
     * @param sref 空间参考系统对象
     * @return srid，未找到时返回0
     */
    private int querySridOf(ISpatialReferenceSystem sref) {
        // Matches on either the WKT or the PROJ text. queryScalar takes one value from the result,
        // so any of several matching rows may supply the SRID.
        Object obj = this.queryScalar(String.format("select srid from spatial_ref_sys where srtext=? or proj4text=?"),
                sref.getWkt(), sref.exportToProj4());
        if (obj != null) {
            return Integer.parseInt(obj.toString());
        } else {
            // With no match the caller ends up with SRID 0, meaning no spatial reference is set on
            // the column.
            log.error("spatial_ref_sys中未找对应的空间参考：\n" + sref.getWkt() + "\n", sref.exportToProj4());
        }
        return 0;
    }

    /**
     * A null filter, blank subfields or "*" expand to every field of the table. Fields with a
     * physical name are double-quoted; because queryFieldList sets a physical name on every column
     * it reads, catalog-loaded tables get all their columns quoted. Any other subfields text is
     * used verbatim.
     */
    protected String getSelectColumns(ITable table, IQueryFilter filter) {
        String strColumns;
        if (filter == null || filter.getSubFields() == null || filter.getSubFields().trim().length() == 0 ||
                filter.getSubFields().trim().equals("*")) {
            List<String> cols = new ArrayList<>();
            for (IField field : table.getFields()) {
                //有物理名的字段使用带双引号的物理名
                if (field.getPhysicalName() != null && !field.getPhysicalName().isEmpty()) {
                    cols.add("\"" + field.getPhysicalName() + "\"");
                } else {
                    cols.add(field.getName());
                }
            }
            strColumns = String.join(",", cols);
        } else {
            strColumns = filter.getSubFields();
        }
        return strColumns;
    }

    @Override
    public String getWhereClause(ITable table, IQueryFilter filter) {
        // Returns an empty string, not " where ", when there is no filter, so callers can append
        // it unconditionally.
        if (filter == null) {
            return "";
        }
        String strWhere = "";
        if (filter.getWhereClause() != null && filter.getWhereClause().trim().length() > 0) {
            strWhere = filter.getWhereClause();
        }

        //添加空间过滤条件
        if (filter instanceof ISpatialFilter && ((ISpatialFilter) filter).getGeometry() != null) {
            // The spatial part applies only when the filter is an ISpatialFilter carrying a
            // geometry.
            ISpatialFilter spFilter = (ISpatialFilter) filter;
            String strShapeFieldName = spFilter.getGeometryField();
            IField shpField = null;
            int nSrid = 0;
            // An explicitly named geometry field must exist and be a GeometryField, or the query
            // fails. Its own spatial reference supplies the SRID.
            if (strShapeFieldName != null && strShapeFieldName.trim().length() != 0) {
                shpField = table.getFields().findField(strShapeFieldName);
                if (!(shpField instanceof GeometryField)) {
                    throw new RuntimeException(strShapeFieldName + "几何字段不存在");
                } else {
                    GeometryField geoField = (GeometryField) shpField;
                    if (geoField.getSpatialReferenceSystem() != null) {
                        nSrid = geoField.getSpatialReferenceSystem().getSrid();
                    }
                }
            } else {
                // For tables that are not feature classes, the first GeometryField in field order
                // is used.
                if (table.getType() != GeoDatasetType.FeatureClass) {
                    for (IField field : table.getFields()) {
                        if (field instanceof GeometryField) {
                            shpField = field;
                            GeometryField geoField = (GeometryField) field;
                            if (geoField.getSpatialReferenceSystem() != null) {
                                nSrid = geoField.getSpatialReferenceSystem().getSrid();
                            }
                            break;
                        }
                    }
                } else {
                    // For feature classes, the declared shape field is used, and the SRID comes
                    // from the class's spatial reference. Both fall back to 0 when none is set.
                    IFeatureClass fc = (IFeatureClass) table;
                    shpField = table.getFields().findField(fc.getShapeFieldName());
                    if (fc.getSpatialReferenceSystem() != null) {
                        nSrid = fc.getSpatialReferenceSystem().getSrid();
                    }
                }
            }
            // If no geometry field is found, the spatial condition is silently left out and only
            // the attribute clause applies.
            if (shpField != null) {
                // The attribute clause is parenthesized so that OR inside it cannot bind across
                // the appended spatial condition.
                if (strWhere != null && strWhere.trim().length() > 0) {
                    strWhere = String.format("(%s) and ", strWhere);
                }

                // Multiple relations are OR-ed. Example: attribute "a>1" with Intersects and
                // Touches gives "(a>1) and (ST_Intersects(...) or ST_Touches(...))".
                if (spFilter.getSpatialRels() != null && spFilter.getSpatialRels().length > 0) {
                    List<String> spatialRels = new ArrayList<>();
                    for (SpatialRelationType spRel : spFilter.getSpatialRels()) {
                        // Overlaps is never sent as ST_Overlaps. It is rewritten as
                        // intersects-and-not-touches, which also counts containment and equality
                        // as matches.
                        if (spRel == SpatialRelationType.Overlaps) {
                            //overlap按相交且不接触处理
                            String strOverlaps = this.buildSpatialPredicate(SpatialRelationType.Intersects,
                                    spFilter.getGeometry().toWkt(), nSrid, shpField);
                            strOverlaps = String.format("(%s and not %s)", strOverlaps, this.buildSpatialPredicate(SpatialRelationType.Touches,
                                    spFilter.getGeometry().toWkt(), nSrid, shpField));
                            spatialRels.add(strOverlaps);
                        } else {
                            String strWheres = this.buildSpatialPredicate(spRel, spFilter.getGeometry().toWkt(), nSrid, shpField);
                            spatialRels.add(strWheres);
                        }
                    }
                    strWhere = strWhere + String.format("(%s)", String.join(" or ", spatialRels));
                } else {
                    if (spFilter.getSpatialRel() == SpatialRelationType.Overlaps) {
                        //overlap按相交且不接触处理
                        String strOverlaps = this.buildSpatialPredicate(SpatialRelationType.Intersects,
                                spFilter.getGeometry().toWkt(), nSrid, shpField);
                        strOverlaps = String.format("(%s and not %s)", strOverlaps, this.buildSpatialPredicate(SpatialRelationType.Touches,
                                spFilter.getGeometry().toWkt(), nSrid, shpField));
                        strWhere = strWhere + strOverlaps;
                    } else {
                        String strWheres = this.buildSpatialPredicate(spFilter.getSpatialRel(), spFilter.getGeometry().toWkt(), nSrid, shpField);
                        strWhere = strWhere + strWheres;
                    }
                }
            }
        }
        // The keyword is added only when some condition exists, with a leading space so the result
        // can follow a table name directly.
        if (strWhere != null && strWhere.trim().length() > 0) {
            strWhere = " where " + strWhere;
        }
        return strWhere;
    }

    /**
     * 构建空间查询在PG里的条件语句
     *
     * @param spRel      空间条件
     * @param strRefWkt  参考对象wkt
     * @param nSrid      参考对象的空间参考
     * @param shpField   几何字段
     * @return 空间条件语句
     */
    private String buildSpatialPredicate(SpatialRelationType spRel, String strRefWkt, int nSrid, IField shpField) {
        // The query geometry is the first argument and the column the second, so Contains selects
        // rows whose geometry lies inside the query geometry, and Within selects rows that contain
        // it. The WKT is embedded in single quotes inside st_geomfromtext.
        String funcName = "";
        switch (spRel) {
            case Equals:
                funcName = "ST_Equals";
                break;
            case Intersects:
                funcName = "ST_Intersects";
                break;
            case Contains:
                funcName = "ST_Contains";
                break;
            case Crosses:
                funcName = "ST_Crosses";
                break;
            case Disjoint:
                funcName = "ST_Disjoint";
                break;
            case Overlaps:
                funcName = "ST_Overlaps";
                break;
            case Touches:
                funcName = "ST_Touches";
                break;
            case Within:
                funcName = "ST_Within";
                break;
            default:
                throw new RuntimeException("不支持的空间关系：" + spRel);
        }
        // A physical name is double-quoted, keeping the column name's exact case as done in
        // getSelectColumns.
        String physicalShpName = shpField.getName();
        if (shpField.getPhysicalName() != null && !shpField.getPhysicalName().isEmpty()) {
            physicalShpName = "\"" + shpField.getPhysicalName() + "\"";
        }
        return String.format("%s(st_geomfromtext('%s',  %d),  %s)", funcName, strRefWkt, nSrid,
                physicalShpName);
    }

    protected IGeometry toGeometry(Object value) {
        // Byte arrays are read as binary geometry and strings as hex-encoded binary. PostGIS JDBC
        // objects are re-serialized with BinaryWriter first. Null maps to null, and any other
        // value type throws.
        if (value != null) {
            if (value instanceof byte[]) {
                return GeometryFunc.createGeometry((byte[]) value);
            } else if (value instanceof String) {
                return GeometryFunc.createGeometryFromHex((String) value);
            } else if (value instanceof PGgeometry) {
                PGgeometry pgGeom = (PGgeometry) value;
                // This clears the SRID on the geometry held by the passed PGgeometry itself,
                // before it is written to binary.
                pgGeom.getGeometry().setSrid(0);
                BinaryWriter writer = new BinaryWriter();
                byte[] buffer = writer.writeBinary(pgGeom.getGeometry());
                return GeometryFunc.createGeometry(buffer);
            } else {//其他未考虑的数据类型，继续扩展
                throw new RuntimeException("不支持的几何对象：" + value.getClass().getName());
            }
        }
        return null;
    }

    protected Object toPgGeometry(IGeometry geometry, int sride) {
        // Null or empty geometries map to null, so the stored column value becomes SQL NULL.
        if (geometry == null || geometry.isEmpty()) {
            return null;
        }

        BinaryParser parser = new BinaryParser();
        // The geometry is written as EWKB carrying the given SRID, then parsed into a PostGIS JDBC
        // object for binding.
        Geometry pggeom = parser.parse(geometry.toEWkb(sride));
        return new PGgeometry(pggeom);
    }

    /**
     * 查询schema下的所有表
     *
     * @param schemaName schema名，null时查询所有户名下的表
     * @param tableName  表名，null时查询schema下的所有表
     * @param ignoreCase 是否忽略大小写
     *
     * @return 表的信息
     */
    protected List<Map<String, Object>> queryTableRecords(String schemaName, String tableName, boolean ignoreCase) {
        // Combines information_schema.tables with materialized views owned by the login user.
        // information_schema does not list materialized views, hence the UNION over pg_class
        // relkind 'm'. Names starting with gw_, sde_, keyset_ or amd_, or containing $, are
        // excluded. The ! escape makes _ literal in those patterns.
        String strSql = "WITH all_tables AS (SELECT table_schema,table_name,table_type FROM information_schema.tables " +
                "WHERE has_schema_privilege(current_user, table_schema, 'USAGE') AND table_schema not like 'pg%'" +
                " and table_schema not in (" + this.systemSchemas.stream().map(x -> "'" + x + "'").collect(Collectors.joining(",")) + ") AND table_name not like 'gw!_%' escape '!'" +
                " AND table_name not like 'sde!_%' escape '!' AND table_name not like '%$%' AND table_name not like 'keyset!_%' escape '!'" +
                " AND table_name not like 'amd!_%' escape '!' UNION (SELECT n.nspname AS table_schema,c.relname AS table_name,'MATERIALIZED VIEW' AS table_type FROM pg_class c" +
                " JOIN pg_namespace n ON n.oid = c.relnamespace WHERE c.relkind = 'm' and pg_get_userbyid(c.relowner)=?))" +
                " SELECT * FROM all_tables";
        // The LEFT JOIN adds f_geometry_column, type, coord_dimension and srid. A table with two
        // geometry columns therefore appears in two rows.
        if (this.hasPostGis) {
            strSql = strSql + " LEFT JOIN geometry_columns on table_schema=geometry_columns.f_table_schema AND table_name=geometry_columns.f_table_name";
        }

        List<Object> paras = new ArrayList<>();
        // The owner parameter of the materialized-view branch is always bound first; the schema
        // and table values follow in the order their clauses are appended.
        paras.add(this.userName);
        if (schemaName != null) {
            strSql += " WHERE table_schema=?";
            paras.add(schemaName);
        }
        if (tableName != null) {
            if (schemaName != null) {
                strSql += " AND";
            } else {
                strSql += " WHERE";
            }
            // Case-insensitive matching can return several rows, for example both roads and Roads.
            // openDatasetByName picks among them.
            if (ignoreCase) {
                strSql += " lower(table_name)=?";
                paras.add(tableName.toLowerCase());
            } else {
                strSql += " table_name=?";
                paras.add(tableName);
            }
        }
        // Callers that fall back to the first row rely on this ordering.
        strSql += " ORDER BY table_name";

        return this.queryList(strSql, paras.toArray());
    }

    private List<IGeoDataset> buildDatasetList(String strSchema) {
        List<IGeoDataset> list = new ArrayList<>();
        // Fields are not loaded here, so listing stays to one catalog query. Datasets come back
        // without field structure.
        List<Map<String, Object>> kvs = queryTableRecords(strSchema, null, false);
        for (Map<String, Object> kv : kvs) {
            String strSchemaName = kv.get("table_schema").toString();
            String strTableName = kv.get("table_name").toString();
            String strTableType = kv.get("table_type").toString();
            String fullName = strSchemaName + "." + strTableName;

            try {
                // System tables are skipped by bare name, in any schema.
                if (this.systemTables.contains(strTableName)) {//跳过系统表
                    continue;
                }
                IGeoDataset ds = this.buildDataset(kv, false);
                if (ds != null) {
                    list.add(ds);
                }
            } catch (Exception ex) {
                // A table that fails to build is logged and left out, so one bad table does not
                // abort the listing.
                log.error(fullName + "读取失败", ex);
            }
        }
        return list;
    }

    /**
     * 构建pg表对应的空间数据对象
     *
     * @param kv         表相关数据信息
     * @param bLoadField 是否加载字段结构信息
     * @return 空间数据对象
     */
    protected IGeoDataset buildDataset(Map<String, Object> kv, boolean bLoadField) {
        String strSchemaName = kv.get("table_schema").toString();
        String strTableName = kv.get("table_name").toString();
        String strTableType = kv.get("table_type").toString();
        String fullName = strSchemaName + "." + strTableName;

        // VIEW, MATERIALIZED VIEW and BASE TABLE are the only table types mapped; any other type
        // returns null and is skipped by callers. Views never get fields loaded here.
        if (strTableType.equals("VIEW")) {
            PgTableView plainTableView = new PgTableView(this, strTableName, strTableName);
            plainTableView.setFullName(fullName);
            return plainTableView;
        } else if (strTableType.equals("MATERIALIZED VIEW")) {
            PgMaterializedView plainTableView = new PgMaterializedView(this, strTableName, strTableName);
            plainTableView.setFullName(fullName);
            return plainTableView;
        } else if (strTableType.equals("BASE TABLE")) {
            // Without PostGIS, every base table is a plain table, even if it has geometry-like
            // columns.
            if (this.hasPostGis) {
                // No joined geometry_columns row means the table has no registered geometry
                // column, so it becomes a plain table.
                if (kv.get("f_geometry_column") == null) {
                    PgTable plainTable = new PgTable(this, strTableName, strTableName);
                    plainTable.setFullName(fullName);
                    if (bLoadField) {
                        List<IField> fields = this.queryFieldList(strSchemaName, strTableName, plainTable);
                        plainTable.setFields(new Fields(fields));

                        IField objectIdField = fields.stream().filter(x -> x.getFieldType() == FieldType.OID)
                                .findFirst().orElse(null);
                        plainTable.setOidFieldName(objectIdField == null ? null : objectIdField.getName());
                    }
                    return plainTable;
                } else {
                    String strGeometryField = kv.get("f_geometry_column").toString();
                    String strGeomType = kv.get("type") == null ? null : kv.get("type").toString();
                    String strCoordDimension = kv.get("coord_dimension").toString();
                    // The cast requires srid to arrive as an Integer. The SRID is kept only as a
                    // number here; no spatial reference object is built.
                    int nSrid = (int) (kv.get("srid"));

                    // Example: type "MULTIPOLYGON" with coord_dimension 2 gives MultiPolygon, the
                    // matching feature type, and XY coordinates.
                    GeometryType gType = this.toGeometryType(strGeomType);
                    FeatureType ftType = FeatureType.getByGeometryType(gType);
                    CoordinateType coordType = this.toCoordinateType(strGeomType, strCoordDimension);
                    PgFeatureClass plainFeatureClass = new PgFeatureClass(this, strTableName, strTableName, ftType);
                    plainFeatureClass.setFullName(fullName);
                    plainFeatureClass.setGeometryType(gType);
                    plainFeatureClass.setCoordinateType(coordType);
                    plainFeatureClass.setShapeFieldName(strGeometryField);
                    plainFeatureClass.srid = nSrid;
                    if (bLoadField) {
                        List<IField> fields = this.queryFieldList(strSchemaName, strTableName, plainFeatureClass);
                        plainFeatureClass.setFields(new Fields(fields));
                        IField objectIdField = fields.stream().filter(x -> x.getFieldType() == FieldType.OID)
                                .findFirst().orElse(null);
                        plainFeatureClass.setOidFieldName(objectIdField == null ? null : objectIdField.getName());
                    }
                    return plainFeatureClass;
                }
            } else {
                PgTable plainTable = new PgTable(this, strTableName, strTableName);
                plainTable.setFullName(fullName);
                if (bLoadField) {
                    List<IField> fields = this.queryFieldList(strSchemaName, strTableName, plainTable);
                    plainTable.setFields(new Fields(fields));
                    IField objectIdField = fields.stream().filter(x -> x.getFieldType() == FieldType.OID)
                            .findFirst().orElse(null);
                    plainTable.setOidFieldName(objectIdField == null ? null : objectIdField.getName());
                }
                return plainTable;
            }
        }
        return null;
    }

    protected IGeoDataset openDatasetByName(String name) {
        // name可为表名或schema.表名
        String strTableName = name;
        String strSchemaName = null;
        Map<String, Object> kvMatch = null;
        // Splits at the first dot, so "public.roads" gives schema public and table roads. A name
        // starting with a dot is treated as a bare table name.
        int nIdx = name.indexOf(".");
        if (nIdx > 0) {
            strSchemaName = name.substring(0, nIdx);
            strTableName = name.substring(nIdx + 1);
        }

        // Matching ignores case, and a bare name may match tables in several schemas.
        List<Map<String, Object>> kvs = queryTableRecords(strSchemaName, strTableName, true);
        if (kvs.size() > 0) {
            for (Map<String, Object> kv : kvs) {
                // An exact-case match is preferred. Otherwise the first row by table name wins, so
                // without a schema the chosen schema depends on row order.
                if (kv.get("table_name").toString().equals(strTableName)) {
                    kvMatch = kv;
                    break;
                }
            }
            if (kvMatch == null) {
                kvMatch = kvs.get(0);
            }
            return this.buildDataset(kvMatch, true);
        }
        return null;
    }

    /**
     * 查询字段信息，几何字段使用GeometryField表示，主键字段设置为OID类型
     *
     * @param strSchemaName schema名
     * @param tableName     表名
     * @param table         字段所属的表对象
     * @return 字段列表
     */
    protected List<IField> queryFieldList(String strSchemaName, String tableName, ITable table) {
        PreparedStatement st = null;
        ResultSet rs = null;
        List<IField> list = new ArrayList<>();
        try {
            // 列出字段名称、类型
            String strSql = "SELECT\n" +
                    "\tcol.table_schema,\n" +
                    "\tcol.table_name,\n" +
                    "\tcol.ordinal_position,\n" +
                    "\tcol.column_name,\n" +
                    "\tcol.data_type,\n" +
                    "\tcol.udt_name,\n" +
                    "\tcol.character_maximum_length,\n" +
                    "\tcol.numeric_precision,\n" +
                    "\tcol.numeric_scale,\n" +
                    "\tcol.datetime_precision,\n" +
                    "\tcol.is_nullable,\n" +
                    "\tcol.column_default \n" +
                    "FROM information_schema.columns col\n WHERE col.table_schema = ? and col.table_name = ? \n ORDER BY col.ordinal_position";

            // The PostGIS variant joins geometry_columns per column, adding dimension, SRID and
            // geometry type. The alias geoemtry_type is the column name read back below, so the
            // two must stay spelled alike.
            if (this.hasPostGis) {//直接获取PG里面的几何信息
                strSql = "SELECT\n" +
                        "\tcol.table_schema,\n" +
                        "\tcol.table_name,\n" +
                        "\tcol.ordinal_position,\n" +
                        "\tcol.column_name,\n" +
                        "\tcol.data_type,\n" +
                        "\tcol.udt_name,\n" +
                        "\tcol.character_maximum_length,\n" +
                        "\tcol.numeric_precision,\n" +
                        "\tcol.numeric_scale,\n" +
                        "\tcol.datetime_precision,\n" +
                        "\tcol.is_nullable,\n" +
                        "\tcol.column_default,\n" +
                        "\tgeo_col.coord_dimension,geo_col.srid,geo_col.type as geoemtry_type \n" +
                        "FROM information_schema.columns col left join geometry_columns geo_col on col.table_schema=geo_col.f_table_schema and col.table_name=geo_col.f_table_name and col.column_name=geo_col.f_geometry_column\n" +
                        " WHERE col.table_schema = ? and col.table_name = ? \n ORDER BY col.ordinal_position";
            }

            // Forward-only, read-only statement. Both rs and st are closed in the finally block
            // even on failure.
            st = this.getConnection().prepareStatement(strSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            st.setObject(1, strSchemaName);
            st.setObject(2, tableName);
            rs = st.executeQuery();
            while (rs.next()) {
                String fldName = rs.getString("column_name");
                String dataType = rs.getString("data_type");
                // Custom types such as geometry report USER-DEFINED, so the underlying type name
                // is used instead.
                if ("USER-DEFINED".equalsIgnoreCase(dataType)) {//自定义类型
                    dataType = rs.getString("udt_name");
                }
                FieldType fldType = toFieldType(dataType);
                Field field;
                if (fldType == FieldType.Shape) {
                    // getInt returns 0 for SQL NULL, so a missing dimension becomes "0" and maps
                    // to XY, and a missing SRID leaves the spatial reference unset.
                    String strGeomType = rs.getString("geoemtry_type");
                    String strCoordDimension = String.valueOf(rs.getInt("coord_dimension"));
                    int nSrid = rs.getInt("srid");

                    GeometryType gType = toGeometryType(strGeomType);
                    CoordinateType coordType = this.toCoordinateType(strGeomType, strCoordDimension);
                    GeometryField geoField = new GeometryField();
                    field = geoField;
                    geoField.setGeometryType(gType);
                    geoField.setCoordinateType(coordType);
                    if (nSrid > 0) {
                        ISpatialReferenceSystem sref = SpatialReferenceSystemFunc.createSpatialReference(nSrid);
                        geoField.setSpatialReferenceSystem(sref);
                    }
                    //对于Feature对象的几何字段，使用表空间对象信息赋值
                    if (table instanceof IFeatureClass) {
                        // For a feature class's declared shape field, the class's own geometry
                        // type, coordinate type and spatial reference replace those read from the
                        // catalog.
                        IFeatureClass featureClass = (IFeatureClass) table;
                        if (fldName.equalsIgnoreCase(featureClass.getShapeFieldName())) {
                            geoField.setFieldType(FieldType.Shape);
                            geoField.setGeometryType(featureClass.getGeometryType());
                            geoField.setCoordinateType(featureClass.getCoordinateType());
                            geoField.setSpatialReferenceSystem(featureClass.getSpatialReferenceSystem());
                        }
                    }
                } else {
                    field = new Field();
                }
                // Set for both branches here. The OID type is applied afterwards, once the primary
                // key is known.
                field.setFieldType(fldType);
                field.setName(fldName);
                field.setAliasName(fldName);
                // information_schema reports YES or NO here, and the driver reads that text as a
                // boolean.
                field.setNullable(rs.getBoolean("is_nullable"));
                field.setPhysicalName(fldName);

                Object defaultValue = rs.getObject("column_default");
                if (defaultValue != null) {
                    String strDefaultValue = defaultValue.toString();
                    // Sequence defaults from SERIAL columns (nextval...) and explicit NULL
                    // defaults are dropped, so they never reach toColumnDefinition.
                    if (strDefaultValue.toUpperCase().startsWith("NEXTVAL")
                            || strDefaultValue.toUpperCase().startsWith("NULL")) {
                        defaultValue = null;
                    } else {
                        // Example: "'O''Brien'::character varying" becomes O'Brien. A default
                        // without a cast suffix, such as 0 or now(), is kept unchanged as the
                        // original object.
                        int pos = strDefaultValue.lastIndexOf("::");
                        if (pos > 0) {//去掉PG的后缀，如默认值为'0'::city_type，则去掉后面的类型限制
                            strDefaultValue = strDefaultValue.substring(0, pos);
                            defaultValue = this.trimAffix(strDefaultValue, "'").replace("''", "'");
                        }
                    }
                }

                field.setDefaultValue(defaultValue);
                String charMaxLength = rs.getString("character_maximum_length");
                String numberScale = rs.getString("numeric_scale");
                String numberPrecision = rs.getString("numeric_precision");
                String datePrecision = rs.getString("datetime_precision");
                // Later sources overwrite earlier ones. varchar(50) gives 50, int4 gives precision
                // 32, timestamp(6) gives 6, and text, having none of them, falls through to 0
                // below.
                if (charMaxLength != null) {
                    field.setLength(Integer.valueOf(charMaxLength));
                }
                if (numberPrecision != null) {
                    field.setLength(Integer.valueOf(numberPrecision));
                }
                if (datePrecision != null) {
                    field.setLength(Integer.valueOf(datePrecision));
                }
                if (field.getLength() == null) {
                    field.setLength(0);
                }
                // Integer columns report a scale of 0 here, while toColumnDefinition sets null for
                // them.
                field.setScale(numberScale == null ? null : Integer.valueOf(numberScale));
                list.add(field);
            }

            //设置objectID
            if (list.size() > 0) {
                // Only a single-column primary key marks an OID field; composite keys leave every
                // field with its catalog type.
                String strOidField = this.getPrimaryKeyColumn(strSchemaName, tableName);
                if (strOidField != null) {
                    for (IField field : list) {
                        // The comparison is case-sensitive, against the attribute name as stored
                        // in pg_attribute.
                        if (field.getName().equals(strOidField)) {
                            field.setFieldType(FieldType.OID);
                            break;
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException("查询字段信息失败", ex);
        } finally {
            // Closing happens on success and failure; a SQLException is rethrown wrapped in a
            // RuntimeException.
            this.closeObject(rs);
            this.closeObject(st);
        }
        return list;
    }

    protected FieldType toFieldType(String udtName) {
        String strName = udtName.toLowerCase();
        FieldType fldType = FieldType.Unknown;
        // Accepts both SQL-standard data_type names and udt_name values, for example integer and
        // int4, compared in lower case.
        if (strName.equals("smallint") || strName.equals("int2")) {
            fldType = FieldType.Short;
        } else if (strName.equals("integer") || strName.equals("int4")) {
            fldType = FieldType.Int;
        } else if (strName.equals("bigint") || strName.equals("int8")) {
            fldType = FieldType.Long;
        } else if (strName.contains("character") || strName.equals("varchar") || strName.equals("name")) {
            fldType = FieldType.String;
        } else if (strName.contains("date")) {
            fldType = FieldType.DateTime;
        } else if (strName.contains("time with")) {
            // The time with check covers both time with time zone and time without time zone,
            // since the latter contains that text. Both become DateTime, as do date and every
            // timestamp variant.
            fldType = FieldType.DateTime;
        } else if (strName.contains("timestamp")) {
            fldType = FieldType.DateTime;
        } else if (strName.contains("bytea")) {
            fldType = FieldType.Blob;
        } else if (strName.equals("real") || strName.equals("float4")) {
            fldType = FieldType.Float;
        } else if (strName.contains("double") || strName.equals("float8")) {
            fldType = FieldType.Double;
        } else if (strName.contains("geometry")) {
            fldType = FieldType.Shape;
        } else if (strName.contains("text")) {
            fldType = FieldType.Text;
        } else if (strName.contains("boolean")) {
            fldType = FieldType.Boolean;
        } else if (strName.contains("numeric")) {
            fldType = FieldType.Decimal;
        } else {//未支持的类型
            // Unmapped types are logged and returned as Unknown; toColumnDefinition rejects
            // Unknown if such a field is later written to DDL.
            log.error("不支持的字段类型：" + strName);
        }
        return fldType;
    }

    protected String getPrimaryKeyColumn(String schemaName, String tableName) {
        List<Map<String, Object>> kvs = this.queryList("SELECT pg_attribute.attname as column_name FROM pg_constraint\n" +
                "INNER JOIN pg_class ON pg_constraint.conrelid = pg_class.oid\n" +
                "INNER JOIN pg_namespace ON pg_namespace.oid = pg_class.relnamespace\n" +
                "INNER JOIN pg_attribute ON pg_attribute.attrelid = pg_class.oid AND pg_attribute.attnum = any(pg_constraint.conkey)\n" +
                "WHERE pg_namespace.nspname=? and pg_class.relname=? AND pg_constraint.contype = 'p'", schemaName, tableName);
        // Returns a column only when the key has exactly one column; no key or a composite key
        // gives null.
        if (kvs != null && kvs.size() == 1) {
            return kvs.get(0).get("column_name").toString();
        } else {
            return null;
        }
    }

    protected GeometryType getGeometryTypeOf(String schemaName, String tableName, String shpFieldName) {
        try {
            // Samples the first row only: an empty table or a NULL first geometry gives Unknown,
            // as does any query error, which is logged.
            Object obj = this.queryScalar(String.format("select geometrytype(\"%s\") from %s.\"%s\" limit 1", shpFieldName,
                    schemaName, tableName));
            if (obj != null) {
                return this.toGeometryType(obj.toString().toUpperCase());
            }
            return GeometryType.Unknown;
        } catch (Exception ex) {
            log.error(schemaName + "." + tableName + "获取集合类型异常", ex);
            return GeometryType.Unknown;
        }
    }

    protected GeometryType toGeometryType(String strGeometryType) {
        // The generic GEOMETRY type, in any case, and null both map to Unknown.
        if ("GEOMETRY".equalsIgnoreCase(strGeometryType)) {//未限定具体类型的几何字段
            return GeometryType.Unknown;
        }

        if (strGeometryType != null) {
            // The remaining checks are case-sensitive and expect upper case. MULTILINESTRING and
            // MULTIPOLYGON are tested before their single forms because contains would also match
            // them. MULTILINESTRING maps to Polyline, and POINTM maps to Point.
            if (strGeometryType.startsWith("MULTIPOINT")) {
                return GeometryType.MultiPoint;
            } else if (strGeometryType.startsWith("POINT")) {
                return GeometryType.Point;
            } else if (strGeometryType.contains("MULTILINESTRING")) {
                return GeometryType.Polyline;
            } else if (strGeometryType.contains("LINESTRING")) {
                return GeometryType.LineString;
            } else if (strGeometryType.contains("LINEARRING")) {
                return GeometryType.LinearRing;
            } else if (strGeometryType.contains("MULTIPOLYGON")) {
                return GeometryType.MultiPolygon;
            } else if (strGeometryType.contains("POLYGON")) {
                return GeometryType.Polygon;
            }
        }
        return GeometryType.Unknown;
    }

    protected CoordinateType toCoordinateType(String strGeometryType, String strCoordDimension) {
        // A dimension of 3 means M when the type name ends in M, as with POINTM, and Z otherwise.
        // 4 means ZM, and anything else, including "0", means XY. The dimension text must be
        // non-null.
        if (strCoordDimension.equals("3") && strGeometryType != null && strGeometryType.endsWith("M")) {
            return CoordinateType.M;
        } else if (strCoordDimension.equals("3")) {
            return CoordinateType.Z;
        } else if (strCoordDimension.equals("4")) {
            return CoordinateType.ZM;
        }
        return CoordinateType.XY;
    }
}
