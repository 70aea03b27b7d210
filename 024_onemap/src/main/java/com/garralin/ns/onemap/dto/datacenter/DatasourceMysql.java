/*
 * Spring service that turns a MyDataSource's connection parameters into pooled MySQL access and
 * runs table-listing and GDB metadata queries through it. startConnectionPool builds one c3p0 pool
 * per combination of connection params, user and password. It checks the pool with a test query
 * and caches it as a JdbcTemplate in dbConnections. getDaoObject calls startConnectionPool and
 * then reads the cache, and every query method gets its template from getDaoObject.
 * checkConnectionString instead opens a single unpooled connection for a one-off check, and
 * Spring's destroy callback closes and forgets all cached pools.
 */
package com.garralin.ns.onemap.dto.datacenter;

import com.garralin.ns.onemap.domain.datacenter.MyDataSource;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Service;

@Service("DatasourceMysql")
public class DatasourceMysql implements IDatasource {
    /**
     * Prefixed to MyDataSource.getConnParams(), so the params must hold the rest of a MySQL JDBC
     * URL, such as host:port/database.
     */
    private final String jdbcProtocol = "jdbc:mysql://";
    private final String jdbcDriver="com.mysql.jdbc.Driver";

    /**
     * One JdbcTemplate per key built from connection params, user and password; only
     * startConnectionPool adds entries, each backed by a ComboPooledDataSource, and the map is
     * shared by every caller of this bean.
     */
    private final ConcurrentHashMap<String, JdbcTemplate> dbConnections = new ConcurrentHashMap<String, JdbcTemplate>();
    Logger logger = LoggerFactory.getLogger(DatasourceMysql.class);

    /**
     * 连接池自动销毁
     */
    @Override
    @PreDestroy
    public void destroyConnectionPool() {
        // The cast holds because every cached template was created over a c3p0 pool; closing it
        // releases that pool's connections.
        for (String ms : dbConnections.keySet()) {
            ((ComboPooledDataSource) dbConnections.get(ms).getDataSource()).close();
        }
        // Clearing the map lets a later getDaoObject call build fresh pools instead of handing out
        // closed ones.
        dbConnections.clear();
    }

    /***
     * 验证数据源
     * @param ds
     * @return
     */
    @Override
    public boolean checkConnectionString(MyDataSource ds) {
        // Returns true or throws a RuntimeException carrying the connection params; it never
        // returns false.
        Connection conn = null;
        try {
            Class.forName(jdbcDriver);
            // A plain DriverManager connection, neither taken from nor added to the pool cache.
            conn = DriverManager.getConnection(
                    jdbcProtocol + ds.getConnParams(),
                    ds.getUsername(), ds.getPwd());
            String sql = "select 1";
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
            ResultSet rs = stmt.getResultSet();
            rs.close();
            stmt.close();
            return true;
        } catch (Exception e) {
            logger.error("mysql\u6570\u636e\u6e90\u9519\u8bef", e);
            throw new RuntimeException("mysql\u6570\u636e\u6e90\u9519\u8bef" + ds.getConnParams(), e);
        } finally {
            // Runs whether the check passed or failed; an error while closing is swallowed so it
            // cannot replace the result or the original exception.
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }
    }

    /***
     * 开启连接池
     * @param ds
     * @return
     */
    @Override
    public boolean startConnectionPool(MyDataSource ds) {
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        ds.getType();
        // The pieces are joined with no separator, so params h:3306/db, user u and password p give
        // the key h:3306/dbup; getDaoObject must build exactly the same string to find the entry.
        String key = connString + "" + dbuser + "" + dbpwd;
        // Lock-free fast path for the usual case where the pool already exists.
        if (dbConnections.containsKey(key))
            return true;
        try {
            synchronized (dbConnections) {
                // Checked again under the lock, so two threads asking for the same new key create
                // only one pool.
                if (dbConnections.containsKey(key))
                    return true;
                Class.forName(jdbcDriver);
                ComboPooledDataSource dataSource = new ComboPooledDataSource();
                dataSource.setDriverClass(jdbcDriver);
                dataSource.setJdbcUrl(jdbcProtocol + connString);
                dataSource.setUser(dbuser);
                dataSource.setPassword(dbpwd);
                // No pool sizes or idle settings are set here, so c3p0 defaults apply.
                JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
                //最后生成了连接池之后，执行一句sql。如果执行成功，则认为连接有效，如果不成功，则抛出异常，不认为是连接池
                String sql = "select 1";
                try {
                    jdbcTemplate.queryForRowSet(sql);
                } catch (RuntimeException e) {
                    // Closing before rethrowing keeps a pool that cannot connect from leaking;
                    // nothing is cached for the key, so the next call tries again.
                    dataSource.close();
                    throw e;
                }
                dbConnections.put(key, jdbcTemplate);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a missing driver class, a rejected driver setting or a failed
            // test query, is logged and rethrown as a RuntimeException carrying the connection
            // params.
            logger.error("\u5173\u7cfb\u6570\u636e\u5e93\u6570\u636e\u6e90\u9519\u8bef", e);
            throw new RuntimeException("\u5173\u7cfb\u6570\u636e\u5e93\u65e0\u6cd5\u8fde\u63a5" + connString, e);
        }
    }

    /**
     * Makes sure the pool exists, then looks it up with the same key. A failed start throws before
     * the lookup, so callers get an exception instead of a null template.
     */
    @Override
    public JdbcTemplate getDaoObject(MyDataSource ds) {
        startConnectionPool(ds);
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        JdbcTemplate jdbcTemplate=null;
        String key = connString + "" + dbuser + "" + dbpwd;
        jdbcTemplate = dbConnections.get(key);
        return jdbcTemplate;
    }

    /***
     * 获取所有的表
     * TODO 另外考虑到如果数据源非常的庞大的话，可能需要分页获取，这里还需要做一下优化
     * @param ds
     * @return
     */
    @Override
    public List<DataInfo> getDataInfos(MyDataSource ds) {
        List<DataInfo> dataInfos = new ArrayList<>();
        JdbcTemplate jdbcTemplate = getDaoObject(ds);
        // The schema is the current database of the source's connection. Only base tables are
        // listed, not views.
        String sql="SELECT a.TABLE_NAME FROM information_schema.tables a where a.TABLE_TYPE='BASE TABLE' and a.TABLE_SCHEMA = DATABASE()";
        SqlRowSet rowset = jdbcTemplate.queryForRowSet(sql);
        String tableName="";
        DataInfo dataInfo=null;
        // Builds one DataInfo per table, each holding a single table name; a schema with no tables
        // gives an empty list.
        while (rowset.next()){
            tableName = rowset.getString(1);
            dataInfo = new DataInfo();
            dataInfo.addTable(tableName);
            dataInfos.add(dataInfo);
        }
        return dataInfos;
    }

    @Override
    public DataInfo getDataInfo(MyDataSource ds, String dataname) {
        return null;
    }



    //region GDB代码
    /***
     * 查询GDB数据源列表
     * @param ds
     * @return
     */
    @Override
    public List<GdbDatasource> queryGdbDatasource(MyDataSource ds){
        //获取连接模板对象
        JdbcTemplate jdbcTemplate = getDaoObject(ds);
        //组建查询sql语句
        String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey, a.f_attribute as linkParam from tbdm_databases a where a.f_dbtype=5";

        // BeanPropertyRowMapper fills GdbDatasource properties from the column aliases, so each
        // alias must match a property name. Only records with f_dbtype 5 are listed.
        List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(GdbDatasource.class));
        return results;
    }

    /***
     * 根据数据源key查询要素类表
     * @param ds
     * @return
     */
    @Override
    public List<GdbItem> queryGdbItems(MyDataSource ds){
        //获取连接模板对象
        JdbcTemplate jdbcTemplate = getDaoObject(ds);
        //组建查询sql语句
        String sql = "select a.f_id as id, a.f_name as tablename, a.f_aliasname as aliasname, b.f_featuretype as featureType ,b.f_geometrytype as geometryType,b.f_featuredatasetid as featuredatasetid " +
                "  from tbdm_tables a, tbgdb_featureclasses b " +
                " where a.f_isexist =1 and a.f_id = b.f_datasetid   " +
                " and b.f_featuretype = 1   " +
                " and a.f_datasourcekey = ?  " +
                " order by a.f_id";

        // Joins table records with their feature classes and keeps existing ones of feature type
        // 1. The source's dsKey is bound to the ? placeholder, and rows come back in table-id
        // order.
        List<GdbItem> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(GdbItem.class), ds.getDsKey());
        return results;
    }

    /***
     * 根据数据源key查询要素数据集
     * @param ds
     * @return
     */
    @Override
    public List<GdbFeatureDataset> queryGdbFeatureDataset(MyDataSource ds){
        //获取连接模板对象
        JdbcTemplate jdbcTemplate = getDaoObject(ds);
        //组建查询sql语句
        String sql = "select a.f_id as id, a.f_name as name, a.f_aliasname as aliasname,a.f_datasourcekey as datasouceKey " +
                "  from tbgdb_featuredataset a  " +
                " where a.f_isexist =1  " +
                " and a.f_datasourcekey = ?  " +
                " order by a.f_id";

        // Existing feature datasets whose data-source key equals ds.getDsKey(), in id order.
        List<GdbFeatureDataset> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(GdbFeatureDataset.class), ds.getDsKey());
        return results;
    }

    /***
     * 根据表ID查询字段信息
     * @param ds
     * @return
     */
    @Override
    public List<GdbField> queryGdbField(MyDataSource ds,long datasetid){
        //获取连接模板对象
        JdbcTemplate jdbcTemplate = getDaoObject(ds);
        //组建查询sql语句
        String sql = String.format("select a.f_id as id,"+
                "a.f_tableid as tableId," +
                        "a.f_name as fldName," +
                        "a.f_aliasname as aliasname," +
                        "a.f_length as fldLength," +
                        "a.f_fieldtypeid as fldType " +
                " from tbdm_fields a" +
                " where a.f_tableid=%d" +
                " order by a.f_id", datasetid);

        // datasetid is written into the SQL through %d, so only a whole number can appear there.
        // It is matched against f_tableid, and the fields come back in id order.
        List<GdbField> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(GdbField.class));
        return results;
    }


    /***
     * 根据描述库metadatabase获取数据源信息
     * @param ds
     * @return
     */
    @Override
    public GdbDatasource queryGdbDatasourceByKey(MyDataSource ds){
        // Stays null when no record has the requested key.
        GdbDatasource datasource = null;
        //获取连接模板对象
        JdbcTemplate jdbcTemplate = getDaoObject(ds);
        //组建查询sql语句
        String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey,a.f_dbtype as dbType, a.f_attribute as linkParam from tbdm_databases a " +
                " where f_key=?";

        // Unlike queryGdbDatasource, this also maps dbType. With no ORDER BY, if several records
        // share the key, the database decides which one comes first and the rest are ignored.
        List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(GdbDatasource.class), ds.getDsKey());
        if(results.size()>0){
            datasource = results.get(0);
        }
        return datasource;
    }

    //endregion
}
