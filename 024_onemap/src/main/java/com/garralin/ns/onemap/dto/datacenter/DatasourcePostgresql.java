/*
 * Gives PostgreSQL access to data sources by keeping one c3p0-pooled JdbcTemplate per distinct
 * connection-parameters, user and password triple in a concurrent map. startConnectionPool creates
 * and caches each pool lazily, and getDaoObject, which every query method calls first, then reads
 * it back by the same key. The query methods read table names from pg_tables and catalog rows from
 * the tbdm_ and tbgdb_ tables, and BeanPropertyRowMapper maps each row into a DTO by column alias.
 * On container shutdown destroyConnectionPool closes every pool and empties the map, while
 * checkConnectionString tests credentials over a single unpooled connection without touching the
 * cache.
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

@Service("DatasourcePostgresql")
public class DatasourcePostgresql implements IDatasource {
    private final String jdbcProtocol = "jdbc:postgresql://";
    private final String jdbcDriver = "org.postgresql.Driver";
    Logger logger = LoggerFactory.getLogger(DatasourcePostgresql.class);
    // pools cached by "connParams;user;password"
    private ConcurrentHashMap<String, JdbcTemplate> dbConnections = new ConcurrentHashMap<String, JdbcTemplate>();

    /**
     * Runs at bean destruction; the cast holds because startConnectionPool is the only writer and
     * always stores a ComboPooledDataSource, and clearing the map afterwards lets a later
     * getDaoObject build a new pool instead of returning a closed one.
     */
    @Override
    @PreDestroy
    public void destroyConnectionPool() {
        for (String ms : dbConnections.keySet()) {
            ((ComboPooledDataSource) dbConnections.get(ms).getDataSource()).close();
        }
        dbConnections.clear();
    }

    /**
     * Never returns false: it either answers select 1 and returns true, or logs and rethrows the
     * failure as a RuntimeException carrying connParams, and in both cases the connection is
     * closed in finally with close errors ignored.
     */
    @Override
    public boolean checkConnectionString(MyDataSource ds) {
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

            return true;
        } catch (Exception e) {
            logger.error("postgresql数据源错误", e);
            throw new RuntimeException("postgresql数据源错误" + ds.getConnParams(), e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Double-checked creation: the unlocked containsKey is the fast path, and the recheck under
     * the map's lock stops two threads with the same key from both building a pool; connParams a,
     * user b and password c give key "a;b;c".
     */
    @Override
    public boolean startConnectionPool(MyDataSource ds) {
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        ds.getType();

        String key = connString + ";" + dbuser + ";" + dbpwd;
        if (dbConnections.containsKey(key))
            return true;
        try {
            synchronized (dbConnections) {
                if (dbConnections.containsKey(key))
                    return true;
                Class.forName(jdbcDriver);
                ComboPooledDataSource dataSource = new ComboPooledDataSource();
                dataSource.setDriverClass(jdbcDriver);
                dataSource.setJdbcUrl(jdbcProtocol + connString);
                dataSource.setUser(dbuser);
                dataSource.setPassword(dbpwd);
                JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
                String sql = "select 1";
                // The probe proves the pool can connect before it is cached; on failure the pool
                // is closed so nothing stays open, and the exception reaches the outer catch.
                try {
                    jdbcTemplate.queryForRowSet(sql);
                } catch (RuntimeException e) {
                    dataSource.close();
                    throw e;
                }
                // Reached only after the probe succeeds, so the map holds only pools that have
                // answered at least once.
                this.dbConnections.put(key, jdbcTemplate);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including driver loading, is wrapped with connString, so callers get an
            // unchecked exception and no false result.
            logger.error("关系数据库数据源错误", e);
            throw new RuntimeException("关系数据库无法连接" + connString, e);
        }
    }

    /**
     * The key must be built exactly as in startConnectionPool, or get returns null; since
     * startConnectionPool either caches the pool or throws, the lookup finds an entry.
     */
    @Override
    public JdbcTemplate getDaoObject(MyDataSource ds) {
        this.startConnectionPool(ds);

        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        String key = connString + ";" + dbuser + ";" + dbpwd;
        return this.dbConnections.get(key);
    }


    /**
     * Builds one DataInfo per table in the public schema, in name order, and returns an empty list
     * when the schema has no tables.
     */
    @Override
    public List<DataInfo> getDataInfos(MyDataSource ds) {
        List<DataInfo> dataInfos = new ArrayList<DataInfo>();
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql = "select tablename from pg_tables a where a.schemaname='public' order by tablename";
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


    /**
     * Filters on the MBTILES code (6); the aliases match GdbDatasource properties, and dbType
     * stays null because it is not selected.
     */
    @Override
    public List<GdbDatasource> queryGdbDatasource(MyDataSource ds) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey, a.f_attribute as linkParam from tbdm_databases a where a.f_dbtype="
                + DatasourceStorge.MBTILES;
        List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<GdbDatasource>(GdbDatasource.class));

        return results;
    }

    /**
     * Joins tables to feature classes on dataset id and keeps existing rows with feature type 1
     * for this source's dsKey, passed as a bind parameter.
     */
    @Override
    public List<GdbItem> queryGdbItems(MyDataSource ds) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql = "select a.f_id as id, a.f_name as tablename, a.f_aliasname as aliasname, b.f_featuretype as featureType ,b.f_geometrytype as geometryType,b.f_featuredatasetid as featuredatasetid "
                + " from tbdm_tables a, tbgdb_featureclasses b "
                + " where a.f_isexist =1 and a.f_id = b.f_datasetid "
                + "   and b.f_featuretype = 1 "
                + "   and a.f_datasourcekey = ?"
                + " order by a.f_id";
        List<GdbItem> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<GdbItem>(GdbItem.class), ds.getDsKey());

        return results;

    }

    /**
     * The alias datasouceKey must keep this spelling to match the GdbFeatureDataset property, or
     * the mapper leaves it unset.
     */
    @Override
    public List<GdbFeatureDataset> queryGdbFeatureDataset(MyDataSource ds) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql = "select a.f_id as id, a.f_name as name, a.f_aliasname as aliasname,a.f_datasourcekey as datasouceKey "
                + " from tbgdb_featuredataset a "
                + " where a.f_isexist =1 "
                + " and a.f_datasourcekey = ?"
                + " order by a.f_id";
        List<GdbFeatureDataset> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<GdbFeatureDataset>(GdbFeatureDataset.class), ds.getDsKey());

        return results;
    }

    /**
     * datasetid is written into the SQL as a decimal with %d, so 42 gives f_tableid=42.
     */
    @Override
    public List<GdbField> queryGdbField(MyDataSource ds, long datasetid) {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql = String.format("select a.f_id as id,a.f_tableid as tableId,a.f_name as fldName,a.f_aliasname as aliasname,a.f_length as fldLength,a.f_fieldtypeid as fldType "
                + " from tbdm_fields a where a.f_tableid=%d order by a.f_id", datasetid);
        List<GdbField> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<GdbField>(GdbField.class));

        return results;
    }

    /**
     * Returns the first row whose f_key equals the source's dsKey, or null when none matches.
     */
    @Override
    public GdbDatasource queryGdbDatasourceByKey(MyDataSource ds) {
        GdbDatasource datasource = null;
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey,a.f_dbtype as dbType, a.f_attribute as linkParam from tbdm_databases a "
                + " where f_key=?";
        List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<GdbDatasource>(GdbDatasource.class), ds.getDsKey());

        if (results.size() > 0) {
            datasource = results.get(0);
        }

        return datasource;
    }
}
