/*
 * Keeps one pooled JdbcTemplate for each MySQL connection identity and runs catalogue and metadata
 * queries through it. Every query method calls getDaoObject, which calls startConnectionPool. That
 * method builds a HikariCP pool the first time it sees a given set of connection params, user and
 * password, and caches it in dbConnections. checkConnectionString is a separate probe that uses a
 * one-off DriverManager connection and never touches the cache. destroyConnectionPool runs at bean
 * shutdown through @PreDestroy, closing every cached pool and emptying the map.
 */
package com.garralin.ns.kjgh.db;

import com.garralin.ns.kjgh.entity.db.MyDataSource;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.annotation.PreDestroy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Service;

/**
 * @desc mysql数据库操作
 */
@Service("DatasourceMysql")
public class DatasourceMysql implements IDatasource {
    Logger logger = LoggerFactory.getLogger(DatasourceMysql.class);
    /**
     * Both the probe and the pool put this prefix in front of ds.getConnParams() to build the JDBC
     * URL, so connParams must supply the rest of the URL after the protocol.
     */
    private final String jdbcProtocol = "jdbc:mysql://";
    private final String jdbcDriver = "com.mysql.jdbc.Driver";


    /**
     * 连接池集合
     */
    private ConcurrentHashMap<String, JdbcTemplate> dbConnections = new ConcurrentHashMap<String, JdbcTemplate>();

    @Override
    @PreDestroy
    public void destroyConnectionPool() {
        // The cast holds because startConnectionPool is the only code that puts into the map, and
        // it always wraps a HikariDataSource.
        for (String ms : dbConnections.keySet()) {
            ((HikariDataSource) dbConnections.get(ms).getDataSource()).close();
        }
        // Once the map is emptied, a later getDaoObject builds a fresh pool instead of handing
        // back a closed one.
        dbConnections.clear();
    }

    /**
     * 判断连接是否可用
     *
     * @param ds
     * @return
     */
    @Override
    public boolean checkConnectionString(MyDataSource ds) {
        // The connection comes straight from DriverManager, not from a pool. Any failure is
        // rethrown as a RuntimeException, so the method either returns true or throws and never
        // returns false.
        Connection conn = null;
        try {
            Class.forName(jdbcDriver);
            conn = DriverManager.getConnection(jdbcProtocol + ds.getConnParams(), ds.getUsername(), ds.getPwd());
            String sql = "select 1";
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
            ResultSet rs = stmt.getResultSet();
            rs.close();
            stmt.close();
        } catch (Exception e) {
            logger.error("mysql数据源错误", e);
            throw new RuntimeException("mysql数据源错误" + ds.getConnParams(), e);
        } finally {
            // Errors from closing are swallowed so they cannot replace the probe's outcome or
            // exception.
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * 打开增加到连接池
     *
     * @param ds
     * @return
     */
    @Override
    public boolean startConnectionPool(MyDataSource ds) {
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        // The key is params, user and password joined with no separator. getDaoObject has to build
        // exactly the same string to find the template.
        String key = connString + dbuser + dbpwd;
        // This lock-free fast path serves the common case where the pool already exists.
        if (dbConnections.containsKey(key))
            return true;

        try {
            // The key is checked again under the lock. Two threads that both miss the fast path
            // then build only one pool, and the second one returns here.
            synchronized (dbConnections) {
                if (dbConnections.containsKey(key))
                    return true;
                Class.forName(jdbcDriver);
                HikariDataSource dataSource = new HikariDataSource();
                dataSource.setDriverClassName(jdbcDriver);
                dataSource.setJdbcUrl(jdbcProtocol + connString);

                dataSource.setUsername(dbuser);
                dataSource.setPassword(dbpwd);
                dataSource.setMaximumPoolSize(50);
                String sql = "select 1";
                dataSource.setConnectionTestQuery(sql);
                JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
                // The probe query makes Hikari open a connection right away. If it fails, the
                // exception jumps past the put, so an unreachable source is never cached.
                jdbcTemplate.queryForRowSet(sql);
                dbConnections.put(key, jdbcTemplate);
            }
        } catch (Exception e) {
            logger.error("关系数据库数据源错误", e);
            throw new RuntimeException("关系数据库无法连接" + connString, e);
        }
        return true;
    }

    /**
     * 获取jdbcTemplate
     *
     * @param ds
     * @return
     */
    @Override
    public JdbcTemplate getDaoObject(MyDataSource ds) {
        // If startConnectionPool returns without throwing, the key is in the map, so the get below
        // returns a non-null template.
        startConnectionPool(ds);
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        String key = connString + dbuser + dbpwd;
        return dbConnections.get(key);
    }

    @Override
    public List<DataInfo> getDataInfos(MyDataSource ds) {
        List<DataInfo> dataInfos = new ArrayList<>();
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        // The schema is the connection's current database, so the database named in ds chooses which
        // tables are listed. One DataInfo holding a single table is produced per row.
        String sql = "SELECT a.TABLE_NAME FROM information_schema.tables a where a.TABLE_TYPE='BASE TABLE' and a.TABLE_SCHEMA = DATABASE()";
        // For example, if the current database holds tables a and b, the result is two DataInfo
        // objects, one holding "a" and one holding "b". Views are left out by the BASE TABLE
        // filter.
        SqlRowSet rowset = jdbcTemplate.queryForRowSet(sql);
        String tableName = "";
        DataInfo dataInfo = null;
        while (rowset.next()) {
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

    @Override
    public List<GdbDatasource> queryGdbDatasource(MyDataSource ds) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);

        //1 读取数据源信息
        String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey, a.f_attribute as linkParam from tbdm_databases a where a.f_dbtype=5";

        // BeanPropertyRowMapper matches the column aliases (id, name, dsKey, linkParam) to
        // GdbDatasource properties by name, so renaming an alias breaks that mapping.
        List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbDatasource.class));
        return results;
    }

    @Override
    public List<GdbItem> queryGdbItems(MyDataSource myDataSourceInfo) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(myDataSourceInfo);

        //2 读取所有要素类
        String sql = "select a.f_id as id, a.f_name as tablename, a.f_aliasname as aliasname, b.f_featuretype as featureType " +
                ",b.f_geometrytype as geometryType" +
                ",b.f_featuredatasetid as featuredatasetid " +
                "  from tbdm_tables a, tbgdb_featureclasses b " +
                " where a.f_isexist =1 and a.f_id = b.f_datasetid " +
                "   and b.f_featuretype = 1 " +
                "   and a.f_datasourcekey = ?" +
                "  order by a.f_id";

        // The ? is bound to the data source's dsKey. A row appears only when the tbdm_tables entry
        // has f_isexist = 1 and its feature-class row, joined through f_datasetid, has
        // f_featuretype = 1.
        List<GdbItem> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbItem.class), myDataSourceInfo.getDsKey());
        return results;
    }

    @Override
    public List<GdbFeatureDataset> queryGdbFeatureDataset(MyDataSource ds) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);

        //3 读取要素集
        String sql = "select a.f_id as id, a.f_name as name, a.f_aliasname as aliasname,a.f_datasourcekey as datasouceKey " +
                "  from tbgdb_featuredataset a " +
                "  where a.f_isexist =1 " +
                "  and a.f_datasourcekey = ? " +
                "  order by a.f_id";

        // The dataset rows are limited to existing entries for this dsKey and sorted by f_id.
        List<GdbFeatureDataset> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbFeatureDataset.class), ds.getDsKey());
        return results;
    }

    @Override
    public List<GdbField> queryGdbField(MyDataSource ds, long datasetid) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);

        //4. 读这个要素类的所有字段
        String sql = String.format("select a.f_id as id,a.f_tableid as tableId,a.f_name as fldName,a.f_aliasname as aliasname,a.f_length as fldLength,a.f_fieldtypeid as fldType " +
                " from tbdm_fields a where a.f_tableid=%d order by a.f_id", datasetid);

        List<GdbField> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbField.class));
        return results;
    }

    @Override
    public GdbDatasource queryGdbDatasourceByKey(MyDataSource ds) {
        GdbDatasource datasource = null;
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey,a.f_dbtype as dbType, a.f_attribute as linkParam from tbdm_databases a " +
                " where f_key=?";
        List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbDatasource.class), ds.getDsKey());
        // Only the first row matching f_key is returned. The result is null when nothing matches.
        if (results.size() > 0)
            datasource = results.get(0);
        return datasource;
    }

    @Override
    public List<Map<String, String>> DoSql(String sql, Object[] objs, MyDataSource ds, List<String> cols) throws Exception {
        return null;
    }

    @Override
    public String GetDifference(MyDataSource ds, String Shape, String wkt, String layerName, int srid) throws Exception {
        return "";
    }

    @Override
    public Double GetArea(MyDataSource ds, String differWkt, String wkt, int srid, double sourceArea) throws Exception {
        return 0.0;
    }

}
