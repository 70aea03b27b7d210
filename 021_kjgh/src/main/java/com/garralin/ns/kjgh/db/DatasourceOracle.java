/*
 * Keeps pooled JdbcTemplates for Oracle connections and also runs spatial calculations with Oracle
 * Spatial and JTS. Metadata queries go through getDaoObject and startConnectionPool.
 * startConnectionPool first probes with checkConnectionString, then builds and caches a HikariCP
 * pool under a double-checked lock. DoSql, GetDifference and GetArea do not use the pool: each
 * call opens its own connection through getConn and closes it in a finally block. GetDifference
 * asks the database for the features that touch an input geometry and subtracts their union in
 * JTS. GetArea scales a known area by a ratio of areas that the database computes.
 */
package com.garralin.ns.kjgh.db;

import com.garralin.ns.kjgh.entity.db.MyDataSource;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.annotation.PreDestroy;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Service;

/**
 * @desc oracle数据库操作
 */
@Service("DatasourceOracle")
public class DatasourceOracle implements IDatasource {
    Logger logger = LoggerFactory.getLogger(DatasourceOracle.class);
    /**
     * The pooled URL is this prefix followed by ds.getConnParams().
     */
    private final String jdbcProtocol = "jdbc:oracle:thin:@//";
    private final String jdbcDriver = "oracle.jdbc.driver.OracleDriver";


    /**
     * 连接池集合
     */
    private ConcurrentHashMap<String, JdbcTemplate> dbConnections = new ConcurrentHashMap<String, JdbcTemplate>();

    @Override
    @PreDestroy
    public void destroyConnectionPool() {
        // Closes every cached Hikari pool and then empties the map, so later lookups build new
        // pools.
        for (String ms : dbConnections.keySet()) {
            ((HikariDataSource) dbConnections.get(ms).getDataSource()).close();
        }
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
        // This is a one-off DriverManager connection probed with "select 1 from dual". It returns
        // true or throws a RuntimeException, and the connection is closed in every case.
        Connection conn = null;
        try {
            Class.forName(jdbcDriver);
            conn = DriverManager.getConnection(jdbcProtocol + ds.getConnParams(), ds.getUsername(), ds.getPwd());
            String sql = "select 1 from dual";
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
            ResultSet rs = stmt.getResultSet();
            rs.close();
            stmt.close();
        } catch (Exception e) {
            logger.error("oracle数据源错误", e);
            throw new RuntimeException("oracle数据源错误" + ds.getConnParams(), e);
        } finally {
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
        // Semicolons separate the parts. For example, params "h:1521/svc", user "u" and password
        // "p" give the key "h:1521/svc;u;p". getDaoObject builds the same string.
        String key = connString + ";" + dbuser + ";" + dbpwd;
        if (dbConnections.containsKey(key))
            return true;

        try {

            // The probe runs before the lock, so it can repeat when callers race. A probe failure
            // is a RuntimeException that the catch below logs and wraps again with connString.
            if (checkConnectionString(ds)) {
                synchronized (dbConnections) {
                    // A second check under the lock means only one thread builds the pool for a
                    // key.
                    if (dbConnections.containsKey(key))
                        return true;
                    Class.forName(jdbcDriver);
                    HikariDataSource dataSource = new HikariDataSource();
                    dataSource.setDriverClassName(jdbcDriver);
                    dataSource.setJdbcUrl(jdbcProtocol + connString);

                    dataSource.setUsername(dbuser);
                    dataSource.setPassword(dbpwd);
                    // Each Oracle pool allows at most 25 connections.
                    dataSource.setMaximumPoolSize(25);
                    String sql = "select 1 from dual";
                    dataSource.setConnectionTestQuery(sql);
                    JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
                    // The warm-up query must succeed before the put, so a pool that cannot connect
                    // is never cached.
                    jdbcTemplate.queryForRowSet(sql);
                    dbConnections.put(key, jdbcTemplate);
                }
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
        // This makes sure the pool exists, then looks it up under the same semicolon-joined key.
        startConnectionPool(ds);
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        String key = connString + ";" + dbuser + ";" + dbpwd;
        return dbConnections.get(key);
    }

    @Override
    public List<DataInfo> getDataInfos(MyDataSource ds) {
        List<DataInfo> dataInfos = new ArrayList<>();
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        // Lists the current user's own tables that are valid, not temporary and not secondary.
        // Each name gets its own DataInfo.
        String sql = "select a.object_name  from user_objects a where a.object_type = 'TABLE' " +
                "and a.status='VALID' and a.temporary='N' and a.SECONDARY ='N' ";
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
        String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey, a.f_attribute as linkParam from tbdm_databases a where a.f_dbtype in(3,30,31) " +
                " order by a.f_id";

        // Rows are filtered to f_dbtype 3, 30 or 31 and sorted by f_id. The aliases map by name
        // onto GdbDatasource properties.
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

        // Returns only existing tables for this dsKey whose joined feature-class row has
        // f_featuretype = 1, in f_id order.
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

        // Returns the existing feature datasets for ds.getDsKey(), sorted by f_id.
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
        // Returns the first row whose f_key matches, or null when there is none.
        if (results.size() > 0)
            datasource = results.get(0);
        return datasource;
    }

    /**
     * Each call opens a new, unpooled connection, which the caller must close. On failure the
     * error is logged and rethrown as a RuntimeException. The URL uses "@" rather than the pooled "@//" form,
     * with a different driver class name.
     */
    private Connection getConn(MyDataSource ds) {
        Connection conn = null;
        try {
            Class.forName("oracle.jdbc.OracleDriver");
            String url = "jdbc:oracle:thin:@" + ds.getConnParams();
            conn = DriverManager.getConnection(url, ds.getUsername(), ds.getPwd());
            return conn;
        } catch (Exception ex) {
            logger.error("", ex);
            throw new RuntimeException("oracle数据源错误" + ds.getConnParams(), ex);
        }
    }

    @Override
    public List<Map<String, String>> DoSql(String sql, Object[] objs, MyDataSource ds, List<String> cols) throws Exception {
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet set = null;
        List<Map<String, String>> values = new ArrayList<>();
        try {
            con = this.getConn(ds);
            // nativeSQL turns any JDBC escape syntax into Oracle SQL before the statement is
            // prepared.
            sql = con.nativeSQL(sql);
            stmt = con.prepareStatement(sql);
            // Each argument is bound as a CLOB made from its toString(), with objs[i] going to
            // placeholder i + 1. The SQL must have exactly objs.length parameters, and no entry
            // may be null.
            for (int i = 0; i < objs.length; i++) {
                Clob clob = con.createClob();
                clob.setString(1, objs[i].toString());
                stmt.setClob(i + 1, clob);
            }
            set = stmt.executeQuery();
            // Each row becomes a map from each requested column name to its string value. Every
            // name in cols must therefore be a label in the select list.
            while (set.next()) {
                HashMap<String, String> map = new HashMap<>();
                for (String col : cols) {
                    String value = set.getString(col);
                    map.put(col, value);
                }
                values.add(map);
            }
            return values;
        } catch (Exception ex) {
            logger.error("", ex);
            // The original exception is rethrown unchanged after being logged.
            throw ex;
        } finally {
            // Resources are closed in reverse order of opening: result set, statement, then
            // connection.
            if (set != null)
                set.close();
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    /**
     * 计算wkt图形扣除图层中相交要素后的差集
     *
     * @return 差集wkt，无剩余时为空串
     */
    @Override
    public String GetDifference(MyDataSource ds, String Shape, String wkt, String layerName, int srid) throws Exception {
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet set = null;
        try {
            con = this.getConn(ds);
            // :table and :shape are replaced by plain text substitution below, and :wkt becomes
            // :Geometry, the only real bind marker. The query returns the WKT of the shape column
            // for every layer row that SDO_ANYINTERACT reports as touching the input geometry.
            String sql = "with t0 as\n" +
                    " (select :shape\n" +
                    "    from :table\n" +
                    "   where MDSYS.SDO_ANYINTERACT(:shape,\n" +
                    "                          MDSYS.SDO_GEOMETRY(:wkt,:srid)) = 'TRUE'),\n" +
                    "t1 as\n" +
                    " (select  \n" +
                    "         MDSYS.SDO_UTIL.TO_WKTGEOMETRY(:shape) \"WKT\"\n" +
                    "    from t0)\n" +
                    "select * from t1";
            // No key is a prefix of another, and no replacement value contains a key, so the
            // HashMap's iteration order cannot change the final SQL.
            Map<String, String> params = new HashMap<>(16);
            // Both the layer name and the shape column name pass through checkSqlName before they
            // are spliced into the SQL text.
            params.put(":table", checkSqlName(con, layerName));
            params.put(":shape", checkSqlName(con, Shape));
            params.put(":wkt", ":Geometry");
            params.put(":srid", String.valueOf(srid));
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sql = sql.replace(entry.getKey(), entry.getValue());
            }
            sql = con.nativeSQL(sql);
            stmt = con.prepareStatement(sql);
            // The input WKT is sent as a CLOB bound to the single :Geometry marker.
            Clob clob = con.createClob();
            clob.setString(1, wkt);

            stmt.setClob(1, clob);

            set = stmt.executeQuery();
            List<String> intersects = new ArrayList<>();
            while (set.next()) {
                String value = set.getString(1);
                intersects.add(value);
            }
            // When nothing in the layer touches the input, the input WKT is returned unchanged.
            String difference = wkt;
            if (intersects.size() > 0) {
                WKTReader wktReader = new WKTReader();
                Geometry souGeo = wktReader.read(wkt);
                souGeo.setSRID(srid);
                Geometry difGeo = null;
                Geometry intGeo = null;
                // The touching features are folded into one geometry by repeated union. The first
                // one seeds the fold.
                for (String intersect : intersects) {
                    if (intGeo == null)
                        intGeo = wktReader.read(intersect);
                    else
                        intGeo = intGeo.union(wktReader.read(intersect));
                    intGeo.setSRID(srid);
                }
                // For example, an input square from 0 to 10 on both axes, with one touching
                // feature covering x from 0 to 5, leaves the half from x = 5 to 10. If the
                // features cover the whole input, the result is an empty string.
                difGeo = souGeo.difference(intGeo);
                difGeo.setSRID(srid);
                if (difGeo != null && !difGeo.isEmpty())
                    difference = difGeo.toText();
                else
                    difference = "";

            }
            return difference;
        } catch (Exception ex) {
            logger.error("", ex);
            throw ex;
        } finally {
            if (set != null)
                set.close();
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    @Override
    public Double GetArea(MyDataSource ds, String differWkt, String wkt, int srid, double sourceArea) throws Exception {
        double area = 0;
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet set = null;

        try {
            con = this.getConn(ds);
            // :srid is replaced as text and sourceArea is concatenated as text. :wkt1 and :wkt2
            // stay as bind markers and are filled by position. The result is area(differWkt) ×
            // sourceArea ÷ area(wkt), with tolerance 0.05. For example, areas of 30 and 100 with
            // sourceArea 2 give 0.6.
            String sql = "select SDO_GEOM.SDO_AREA(MDSYS.SDO_GEOMETRY(:wkt1,:srid),0.05) * "+sourceArea+"/ SDO_GEOM.SDO_AREA(MDSYS.SDO_GEOMETRY(:wkt2,:srid),0.05) from dual";
            sql = sql.replace(":srid", String.valueOf(srid));
            sql = con.nativeSQL(sql);
            stmt = con.prepareStatement(sql);
            Clob clob1 = con.createClob();
            clob1.setString(1, differWkt);
            Clob clob2 = con.createClob();
            clob2.setString(1, wkt);
            stmt.setClob(1, clob1);
            stmt.setClob(2, clob2);
            set = stmt.executeQuery();
            // The area stays 0 when no row comes back. A failing step is logged and rethrown.
            if (set.next()) {
                area = set.getDouble(1);
            }

        } catch (Exception ex) {
            logger.error("", ex);
            throw ex;
        } finally {
            if (set != null)
                set.close();
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        }
        return area;
    }

    /**
     * Passes the name to Oracle's DBMS_ASSERT.QUALIFIED_SQL_NAME. That function raises an error
     * for a string that is not a valid qualified SQL name, which surfaces here as a SQLException.
     * Only an accepted name is returned, and it is returned unchanged.
     */
    private String checkSqlName(Connection con, String name) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("select DBMS_ASSERT.QUALIFIED_SQL_NAME(?) from dual")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
            }
        }
        return name;
    }

    private String clobToString(Clob clob) {
        try (Reader is = clob.getCharacterStream();
             BufferedReader br = new BufferedReader(is)) {
            StringBuilder sb = new StringBuilder();
            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception ex) {
            logger.error("", ex);
            return null;
        }
    }
}
