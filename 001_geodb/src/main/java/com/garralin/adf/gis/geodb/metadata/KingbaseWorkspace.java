/*
 * Adapts the PostgreSQL workspace to a Kingbase server: besides the driver, URL scheme, COPY
 * cursor and KBobject geometry values, it checks the server's major version after connecting.
 * Below 12 it sets legacyCatalog, and the catalog methods then query Kingbase's sys_ tables
 * themselves instead of deferring to PostgresWorkspace. relationExists, getRowEstimate and
 * getTotalSize use sys_ objects on every version. The flag is only set in afterConnected; until
 * that runs, the methods take the inherited path.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.util.HexStrUtil;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.kingbase8.util.KBobject;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Kingbase数据库的工作空间
 *
 */
public class KingbaseWorkspace extends PostgresWorkspace {
    /**
     * True when the connected server's major version is below 12; chooses between the sys_ catalog
     * queries in this class and the inherited ones.
     */
    private boolean legacyCatalog = false;

    /**
     * 构造函数
     *
     * @param workspaceFactory 工作空间工厂
     * @param url              连接字符串
     * @param userName         用户名
     * @param password         密码
     * @param options          打开选项
     */
    public KingbaseWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);
    }

    /**
     * 构造函数
     *
     * @param workspaceFactory 工作空间工厂
     * @param connection       数据库连接
     * @param url              连接字符串
     * @param userName         用户名
     * @param options          打开选项
     */
    public KingbaseWorkspace(IWorkspaceFactory workspaceFactory, Connection connection, String url, String userName, Map options) {
        super(workspaceFactory, connection, url, userName, options);
    }

    /**
     * 获取JDBC驱动类路径
     *
     * @return JDBC驱动类路径
     */
    @Override
    public String getDriverClassName() {
        return "com.kingbase8.Driver";
    }

    /**
     * 获取jdbc链接 url
     *
     * @return jdbc链接 url
     */
    @Override
    public String getJdbcUrl() {
        String url = "jdbc:kingbase8://" + this.url;
        if (options != null && options.size() > 0) {
            url = url + "?" + getConnectOptionsStr();
        }
        return url;
    }

    /**
     * 创建连接后被调用
     */
    @Override
    public void afterConnected() {
        try {
            // Reset on every call so a reconnect to a newer server clears it; if reading the
            // metadata fails it stays false and the inherited setup runs. Example: major version
            // 11 sets it, 12 leaves it false.
            this.legacyCatalog = false;
            if (connection.getMetaData().getDatabaseMajorVersion() < 12) {
                //版本低于12，使用旧版的路径查询方式
                this.legacyCatalog = true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (!legacyCatalog) {
            super.afterConnected();
        } else {
            // The legacy setup replaces super.afterConnected: it detects PostGIS from
            // sys_extension, then settles the meta-table schema, the search schemas and the
            // reserved words itself.
            hasPostGis = dataExist("select extname from sys_catalog.sys_extension where extname='postgis'");
            // Meta tables are tried in "public" first, then in the schema named after the user;
            // when neither can be ensured, the workspace stops using them.
            if (useMetaTable) {
                if (metaCatalog.ensureMetaTables("public")) {
                    this.currentSchema = "public";
                    this.useMetaTable = true;
                }else if(metaCatalog.ensureMetaTables(this.userName)){
                    this.currentSchema = this.userName;
                    this.useMetaTable = true;
                }else{
                    this.useMetaTable = false;
                }
            }
            try {
                // current_schemas(false) lists the search-path schemas without the implicit ones;
                // unnest yields one row per schema, and system schemas are then skipped.
                List<Map<String, Object>> list = queryList("SELECT unnest(current_schemas(false)) AS schema_name");
                // Clearing happens only after the query returns, so a failing query keeps the
                // previous entries.
                this.searchSchemas.clear();
                for (Map<String, Object> item : list) {
                    String schema = item.get("schema_name").toString();
                    if (!this.systemSchemas.contains(schema)) {
                        this.searchSchemas.add(schema);
                    }
                }
            }catch (Exception ex){
                log.error("搜索路径查询失败",ex);
            }
            try {
                // Keyed by url, so once the map holds an entry for this url the keyword query is
                // skipped; a null result becomes an empty list, and only keyword categories R, T
                // and C are kept.
                reservedWords.computeIfAbsent(this.url,
                        m -> Optional.ofNullable(queryList("SELECT word FROM sys_get_keywords() WHERE catcode IN ('R', 'T', 'C')")).orElseGet(ArrayList::new).
                                stream().map(x->x.get("word").toString()).collect(Collectors.toList())
                );
            }catch (Exception ex){
                log.error("系统保留字查询失败",ex);
            }
        }
    }


    /**
     * 克隆工作空间
     *
     * @return 克隆的工作空间
     */
    @Override
    public IFeatureWorkspace clone() {
        return this.workspaceFactory.openWorkspace(this.url, this.userName, this.password, this.options);
    }

    /**
     * 获取服务器上的数据库名称列表
     *
     * @return 数据库名称列表
     */
    @Override
    public List<String> getDatabaseNames() {
        if (legacyCatalog) {
            // Lists databases that are not templates and accept connections, sorted by name.
            return queryList("select datname from sys_database where datistemplate='f' and datallowconn='t' order by datname").
                    stream().map(x -> x.get("datname").toString()).collect(Collectors.toList());
        } else {
            return super.getDatabaseNames();
        }
    }

    /**
     * 获取Schema名称列表
     *
     * @return Schema名称列表
     */
    @Override
    public List<String> getSchemaNames() {
        if (legacyCatalog) {
            // Keeps schemas the current user has USAGE on, drops every name starting with "pg" and
            // information_schema, and puts the current schema first by giving it sort key -1 while
            // the others sort by oid.
            return queryList("select nspname as schema_name from sys_catalog.sys_namespace N where has_schema_privilege(current_user, nspname, 'USAGE') and nspname not like 'pg%' and nspname not like 'information_schema' order by case when nspname = current_schema then -1::bigint else N.oid::bigint end").
                    stream().map(x -> x.get("schema_name").toString()).collect(Collectors.toList());
        } else {
            return super.getSchemaNames();
        }
    }

    /**
     * 查询元数据
     *
     * @param schemaName 空间名称，为空时查询所有
     * @param tableName  表名称，为空时查询所有
     * @param ignoreCase 是否忽略大小写
     * @return 列表
     */
    @Override
    protected List<Map<String, Object>> queryTableRecords(String schemaName, String tableName, boolean ignoreCase) {
        String sql;
        if (legacyCatalog) {
            // all_tables unions information_schema.tables with materialized views from sys_class
            // (relkind 'm') owned by userName; the table branch skips pg* and information_schema
            // schemas and names starting gw_, sde_, keyset_ or amd_ or containing $, where '!'
            // makes the underscore literal.
            List<Object> params = new ArrayList<>();
            //查询基础表和视图以及物化视图
            sql = "WITH all_tables AS (SELECT table_schema,table_name,table_type FROM information_schema.tables WHERE has_schema_privilege(current_user, table_schema, 'USAGE') AND table_schema not like 'pg%' and table_schema not like 'information_schema' AND table_name not like 'gw!_%' escape '!' AND table_name not like 'sde!_%' escape '!' AND table_name not like '%$%' AND table_name not like 'keyset!_%' escape '!' AND table_name not like 'amd!_%' escape '!' UNION (SELECT n.nspname AS table_schema,c.relname AS table_name,'MATERIALIZED VIEW' AS table_type FROM sys_class c JOIN sys_namespace n ON n.oid = c.relnamespace WHERE c.relkind = 'm' and sys_get_userbyid(c.relowner)=?)) SELECT * FROM all_tables";
            // userName fills the first ?, the owner check of the materialized-view branch; later
            // parameters must follow the order of the appended ? marks.
            params.add(userName);
            if (hasPostGis) {
                // Each row gains its geometry_columns entry, or nulls when there is none; a table
                // with two geometry columns yields two rows.
                sql += " LEFT JOIN geometry_columns on table_schema=geometry_columns.f_table_schema AND table_name=geometry_columns.f_table_name";
            }
            if (schemaName != null) {
                sql += " WHERE table_schema=?";
                params.add(schemaName);
            }
            if (tableName != null) {
                // Example: schema "public", table "Roads", ignoreCase true gives "WHERE
                // table_schema=? AND lower(table_name)=?" with params [userName, "public",
                // "roads"].
                if (schemaName != null){
                    sql += " AND";
                }else{
                    sql += " WHERE";
                }
                if (ignoreCase) {
                    sql += " lower(table_name)=?";
                    params.add(tableName.toLowerCase());
                } else {
                    sql += " table_name=?";
                    params.add(tableName);
                }
            }
            sql += " ORDER BY table_name";
            return queryList(sql, params.toArray());
        } else {
            return super.queryTableRecords(schemaName, tableName, ignoreCase);
        }
    }

    /**
     * 获取主键字段名
     *
     * @param schema  空间名称
     * @param relName 对象名称
     * @return 主键字段名
     */
    @Override
    protected String getPrimaryKeyColumn(String schema, String relName) {
        if (this.legacyCatalog) {
            String sql = """
SELECT sys_attribute.attname as column_name FROM sys_constraint
INNER JOIN sys_class ON sys_constraint.conrelid = sys_class.oid
INNER JOIN sys_namespace ON sys_namespace.oid = sys_class.relnamespace
INNER JOIN sys_attribute ON sys_attribute.attrelid = sys_class.oid AND sys_attribute.attnum = any(sys_constraint.conkey)
WHERE sys_namespace.nspname=? and sys_class.relname=? AND sys_constraint.contype = 'p'""";
            List<Map<String, Object>> records = this.queryList(sql,schema,relName);
            // Only a single-column key is returned; no key, or a composite key of two or more
            // columns, gives null.
            if (records!=null && records.size()==1) {
                return records.get(0).get("column_name").toString();
            }
            return null;
        } else {
            return super.getPrimaryKeyColumn(schema, relName);
        }
    }

    /**
     * 判断对象是否存在
     * @param schema 空间名称
     * @param relName 对象名称
     * @return 是否存在
     */
    @Override
    protected boolean relationExists(String schema,String relName){
        // Matches any relation kind in sys_class with that name in that schema, on every server
        // version.
        return this.dataExist("SELECT 1 FROM sys_class c JOIN sys_namespace n ON c.relnamespace = n.oid where n.nspname = ? and relname=?", schema,relName);
    }

    /**
     * 获取表的行数估算，无法获取时返回-1
     * @return 行数
     */
    @Override
    protected Long getRowEstimate(String schema,String tableName) {
        Object obj = this.queryScalar("SELECT reltuples FROM sys_class c JOIN sys_namespace n ON c.relnamespace = n.oid WHERE n.nspname = ? AND c.relname = ?",schema,tableName);
        if (obj != null) {
            // reltuples is parsed as a float and truncated, e.g. "1234.0" gives 1234; above 2^24 a
            // float can't hold every integer, so 16777217 reads as 16777216.
            return Float.valueOf(obj.toString()).longValue();
        }
        return -1L;
    }

    /**
     * 获取表的占用空间
     * @return 占用空间大小
     */
    @Override
    protected Long getTotalSize(String schema,String tableName) {
        // Only the table name is double-quoted, keeping its case: schema public and table Roads
        // are passed as public."Roads" and cast to regclass.
        Object obj = this.queryScalar("select sys_total_relation_size(?::regclass)", schema + ".\"" + tableName + "\"");
        if (obj != null) {
            return Long.valueOf(obj.toString());
        }
        return 0L;
    }

    @Override
    protected ICursor createCursor(ITable table) {
        // Inserts on tables of this workspace go through the Kingbase COPY path.
        return new KingbaseCopyCursor(this, table);
    }

    @SneakyThrows
    @Override
    protected Object toPgGeometry(IGeometry geom, int srid) {
        // Null or empty geometries map to null; others become EWKB bytes with srid, hex-encoded
        // inside a KBobject typed geometry.
        if (geom == null || (geom.isEmpty())) {
            return null;
        }
        KBobject g = new KBobject();
        g.setType("geometry");
        g.setValue(HexStrUtil.bytesToHexStr(geom.toEWkb(srid)));
        return g;
    }
}
