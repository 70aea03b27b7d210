/*
 * Serves a PostgreSQL data source in two ways. Catalog lookups go through per-source Hikari pools
 * wrapped in JdbcTemplate, cached in a concurrent map keyed by connection string, user and
 * password. DoSql, GetDifference and GetArea each open and close their own DriverManager
 * connection. getDaoObject calls startConnectionPool first, which probes the source with a one-off
 * connection before building and caching a pool, so each catalog query needs only a MyDataSource.
 * GetDifference fetches intersecting shapes from PostGIS and subtracts their union from the input
 * with JTS, and GetArea scales a known area by the ratio of two PostGIS areas.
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean named DatasourcePostgresql.
 */
@Service("DatasourcePostgresql")
public class DatasourcePostgresql implements IDatasource {

    Logger logger = LoggerFactory.getLogger(DatasourcePostgresql.class);
    /**
     * connParams is appended directly after this scheme, so it must hold the rest of the URL, such
     * as host, port and database.
     */
    private final String jdbcProtocol = "jdbc:postgresql://";
    private final String jdbcDriver = "org.postgresql.Driver";

    /**
     * One identifier part: an unquoted name that starts with a letter or underscore and continues
     * with letters, digits, underscores or dollar signs, or a double-quoted name in which a
     * literal quote is written twice.
     */
    private static final String IDENTIFIER_PART = "(?:[\\p{L}_][\\p{L}\\p{N}_$]*|\"(?:[^\"]|\"\")+\")";
    /**
     * Accepts one or more parts joined by dots, so public.parcels and "My Layer" match while
     * parcels; drop does not.
     */
    private static final Pattern SQL_IDENTIFIER =
        Pattern.compile(IDENTIFIER_PART + "(?:\\." + IDENTIFIER_PART + ")*");

    //数据库连接池
    private ConcurrentHashMap<String, JdbcTemplate> dbConnections = new ConcurrentHashMap<>();

    @Override
    @PreDestroy
    public void destroyConnectionPool() {
        for (String ms: dbConnections.keySet()) {
            ((HikariDataSource)dbConnections.get(ms).getDataSource()).close();
        }
        // Clearing after closing makes a later getDaoObject build a fresh pool instead of
        // returning a closed one.
        dbConnections.clear();

    }

    /**
     * Never returns false: a failed driver load, connection or query is logged and rethrown as a
     * RuntimeException carrying the connection parameters.
     */
    @Override
    public boolean checkConnectionString(MyDataSource ds) {
        Connection conn = null;
        try
        {
            Class.forName(jdbcDriver);
            conn = DriverManager.getConnection(jdbcProtocol + ds.getConnParams(),
                ds.getUsername(), ds.getPwd());
            String sql = "select 1";
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
            ResultSet rs = stmt.getResultSet();
            rs.close();
            stmt.close();

            return true;
        }catch (Exception e)
        {
            logger.error("postgresql数据源错误",e);
            throw new RuntimeException("postgresql数据源错误"+ds.getConnParams(),e);
        }finally {
            // The probe connection is closed whatever happened, and an error while closing is
            // ignored so it cannot replace the result or the original exception.
            try {
                if(conn!=null)
                    conn.close();
            }catch (Exception e){}
        }
    }

    /**
     * Returns true or throws; the key joins connection parameters, user and password with
     * semicolons, so the same server reached with another account gets its own pool.
     */
    @Override
    public boolean startConnectionPool(MyDataSource ds) {
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        String key = connString + ";" + dbuser+";"+dbpwd;
        // Fast path outside the lock for a source that already has a pool.
        if(dbConnections.containsKey(key))
            return true;
        try
        {
            // The probe throws on failure, so this branch is taken whenever it returns.
            if(checkConnectionString(ds))
            {
                // Second check under the lock: two threads that both missed the fast path would
                // otherwise each build a pool for the same key.
                synchronized (dbConnections)
                {
                    if(dbConnections.containsKey(key))
                        return true;
                    Class.forName(jdbcDriver);
                    HikariDataSource dataSource = new HikariDataSource();
                    dataSource.setDriverClassName(this.jdbcDriver);
                    dataSource.setJdbcUrl(jdbcProtocol + connString);
                    dataSource.setUsername(dbuser);
                    dataSource.setPassword(dbpwd);
                    String sql = "select 1";
                    dataSource.setConnectionTestQuery(sql);
                    // At most 25 pooled connections per distinct key.
                    dataSource.setMaximumPoolSize(25);
                    JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
                    // Runs the test query through the new pool before the template is put in the
                    // map, so a pool that cannot answer is never stored.
                    jdbcTemplate.queryForRowSet(sql);
                    dbConnections.put(key, jdbcTemplate);
                }
            }
            return true;
        }catch (Exception e)
        {
            logger.error("关系数据库数据源错误",e);
            // Any failure, including the probe's own RuntimeException, is wrapped again with this
            // message and the connection parameters.
            throw new RuntimeException("关系数据库无法连接"+connString,e);
        }
    }

    /**
     * Starts the pool if needed and rebuilds the same key to fetch it; because startConnectionPool
     * throws on failure, a normal return means a template was stored under this key.
     */
    @Override
    public JdbcTemplate getDaoObject(MyDataSource ds){
        this.startConnectionPool(ds);
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        String key = connString + ";" + dbuser+";"+dbpwd;
        return dbConnections.get(key);
    }

    @Override
    public List<DataInfo> getDataInfos(MyDataSource ds) {
        List<DataInfo> dataInfos = new ArrayList<>();
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);

        // Lists only tables of the public schema, sorted by name.
        String sql = "select tablename from pg_tables a where a.schemaname='public' order by tablename";

        SqlRowSet rowset = jdbcTemplate.queryForRowSet(sql);
        String tableName = "";
        DataInfo dataInfo = null;

        while (rowset.next())
        {
            tableName = rowset.getString(1);
            // Each table gets its own DataInfo holding just that one name, so the list has one
            // entry per table and is empty when the schema has none.
            dataInfo = new DataInfo();
            dataInfo.addTable(tableName);

            dataInfos.add(dataInfo);
        }

        return dataInfos;
    }

    /**
     * Returns null for every name on this data source.
     */
    @Override
    public DataInfo getDataInfo(MyDataSource ds, String dataname) {
        return null;
    }

    @Override
    public List<GdbDatasource> queryGdbDatasource(MyDataSource ds)
    {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        // Only catalog rows with f_dbtype 6 are read; PostgreSQL folds the unquoted aliases to
        // lower case, such as dskey, and BeanPropertyRowMapper still matches them to properties
        // like dsKey because it compares lower-cased names.
        String sql="select " +
                    "a.f_id as id," +
                    "a.f_name as name," +
                    "a.f_key as dsKey, " +
                    "a.f_attribute as linkParam " +
                    "from tbdm_databases a where a.f_dbtype=6";

        List<GdbDatasource> results=jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbDatasource.class));

        return results;
    }

    @Override
    public List<GdbItem> queryGdbItems(MyDataSource ds)
    {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);

        // Joins table entries to their feature classes, keeping existing tables whose feature type
        // is 1 and whose data source key equals ds.getDsKey(), bound as the only parameter.
        String sql="select " +
                "a.f_id as id, " +
                "a.f_name as tablename, " +
                "a.f_aliasname as aliasname, " +
                "b.f_featuretype as featureType " +
                ",b.f_geometrytype as geometryType" +
                ",b.f_featuredatasetid as featuredatasetid " +
                "  from tbdm_tables a, tbgdb_featureclasses b " +
                " where a.f_isexist =1 " +
                "   and a.f_id = b.f_datasetid " +
                "   and b.f_featuretype = 1 " +
                "   and a.f_datasourcekey = ? " +
                "  order by a.f_id";

        // Properties not selected, such as type and layerType, keep GdbItem's starting values of 2
        // and 0.
        List<GdbItem> results=jdbcTemplate.query(sql,new BeanPropertyRowMapper(GdbItem.class),ds.getDsKey());
        return results;
    }

    @Override
    public List<GdbFeatureDataset> queryGdbFeatureDataset(MyDataSource ds)
    {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        String sql="select " +
                "a.f_id as id, " +
                "a.f_name as name, " +
                "a.f_aliasname as aliasname," +
                "a.f_datasourcekey as datasouceKey " +
                "  from tbgdb_featuredataset a " +
                "  where a.f_isexist =1 " +
                "  and a.f_datasourcekey = ? "+
                "  order by a.f_id";
        List<GdbFeatureDataset> results = jdbcTemplate.query(sql,new BeanPropertyRowMapper(GdbFeatureDataset.class),ds.getDsKey());
        return results;
    }

    @Override
    public List<GdbField> queryGdbField(MyDataSource ds, long datasetid)
    {
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);

        // datasetid is formatted with %d, so only a signed integer enters the SQL; it is compared
        // with f_tableid and the fields come back in id order.
        String sql=String.format("select " +
                "a.f_id as id," +
                "a.f_tableid as tableId," +
                "a.f_name as fldName," +
                "a.f_aliasname as aliasname," +
                "a.f_length as fldLength," +
                "a.f_fieldtypeid as fldType  " +
                " from tbdm_fields a " +
                "where a.f_tableid=%d order by a.f_id",datasetid);

        List<GdbField> results=jdbcTemplate.query(sql,new BeanPropertyRowMapper(GdbField.class));
        return results;
    }

    @Override
    public GdbDatasource queryGdbDatasourceByKey(MyDataSource ds)
    {
        GdbDatasource datasource = null;
        JdbcTemplate jdbcTemplate = this.getDaoObject(ds);
        // Looks up by ds.getDsKey() in f_key; unlike queryGdbDatasource this also reads dbType and
        // does not filter on it.
        String sql="select a.f_id as id,a.f_name as name," +
                "a.f_key as dsKey,a.f_dbtype as dbType, " +
                "a.f_attribute as linkParam " +
                "from tbdm_databases a  where f_key=?";

        List<GdbDatasource> results=jdbcTemplate.query(sql,new BeanPropertyRowMapper(GdbDatasource.class),ds.getDsKey());
        // Returns the first matching row, or null when none matches.
        if(results.size()>0)
        {
            datasource=results.get(0);
        }
        return datasource;
    }

    /**
     * Opens a new unpooled connection on every call. On failure it logs and rethrows as a
     * RuntimeException.
     */
    private Connection getConn(MyDataSource ds)
    {
        Connection conn = null;
        try
        {
            Class.forName(jdbcDriver);
            String url = jdbcProtocol + ds.getConnParams();
            conn = DriverManager.getConnection(url, ds.getUsername(), ds.getPwd());
            // The caller owns the returned connection and must close it, as DoSql, GetDifference
            // and GetArea do in their finally blocks.
            return conn;

        } catch (Exception ex)
        {
            logger.error("",ex);
            throw new RuntimeException("postgresql数据源错误"+ds.getConnParams(),ex);
        }
    }


    /**
     * Runs a parameterized query on a fresh connection. Each parameter is bound as a string
     * through toString, so objs may hold no null entries. Only the columns named in cols are read,
     * each keyed by its name. Any error is logged and rethrown.
     */
    @Override
    public List<Map<String, String>> DoSql(String sql, Object[] objs, MyDataSource ds, List<String> cols)
        throws Exception
    {
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet set = null;
        List<Map<String, String>> values = new ArrayList<>();
        try
        {
            con = getConn(ds);
            stmt = con.prepareStatement(sql);
            // Placeholders are 1-based, so objs[0] fills the first ?; an empty array binds
            // nothing.
            for (int i = 0; i < objs.length; i++)
            {
                stmt.setString(i + 1, objs[i].toString() );
            }
            set = stmt.executeQuery();
            while (set.next())
            {
                HashMap<String, String> map = new HashMap<>();
                // Each row map gets one entry per requested column, holding null where the value
                // is SQL NULL; an empty cols list yields one empty map per row.
                for (String col : cols)
                {
                    String value = set.getString(col);
                    map.put(col, value);

                }
                values.add(map);
            }
            return values;
        } catch (Exception ex)
        {
            logger.error("",ex);
            // The exception is rethrown unchanged after logging, unlike getConn, which wraps its
            // own failures.
            throw ex;
        } finally
        {
            // Closed in reverse order of opening: result set, statement, then connection.
            if (set != null)
            {
                set.close();
            }

            if (stmt != null)
            {
                stmt.close();
            }

            if (con != null)
            {
                con.close();
            }
        }
    }

    /**
     * Returns the part of wkt not covered by features of layerName whose Shape column intersects
     * it. It returns wkt unchanged when nothing intersects, and "" when wkt is fully covered. An
     * error is logged and rethrown.
     */
    @Override
    public String GetDifference(MyDataSource ds, String Shape, String wkt, String layerName, int srid) throws Exception
    {
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet set = null;
        try
        {
            // The :name tokens are textual placeholders replaced below, not JDBC parameters; only
            // :wkt becomes a ? bound at run time.
            String sql = "with t0 as\n" +
                " (select :shape\n" +
                "    from :table\n" +
                "   where st_intersects(:shape,\n" +
                "                           ST_GeomFromText(:wkt,:srid)) = 'TRUE'),\n" +
                "t1 as\n" +
                " (select  \n" +
                "         st_astext(:shape) \"WKT\"\n" +
                "    from t0)\n" +
                "select * from t1";
            Map<String,String> params = new HashMap<>(16);
            // Table and column names cannot be bound as parameters, so they are pasted in only
            // after checkIdentifier accepts them; a rejected name raises IllegalArgumentException,
            // which is logged and rethrown.
            params.put(":table",checkIdentifier(layerName));
            params.put(":shape",checkIdentifier(Shape));
            params.put(":wkt","?");
            // srid comes from an int, so only digits and a sign reach the SQL.
            params.put(":srid",String.valueOf(srid));

            // String.replace substitutes every occurrence, which covers the three uses of :shape;
            // no token is a prefix of another.
            for (Map.Entry<String,String> entry: params.entrySet()) {
                sql = sql.replace(entry.getKey(),entry.getValue());
            }

            con = getConn(ds);
            stmt = con.prepareStatement(sql);
            // The WKT is the single bound parameter, index 1, because :wkt was the only token
            // turned into a ?.
            stmt.setString(1,wkt);
            set = stmt.executeQuery();
            List<String> intersects = new ArrayList<>();

            while (set.next())
            {
                String value = set.getString(1);
                intersects.add(value);
            }

            // Starts as the input, so with no intersecting rows the WKT is returned as given,
            // without being parsed.
            String difference = wkt;
            if(intersects.size() > 0){
                WKTReader wktReader = new WKTReader();
                Geometry souGeo = wktReader.read(wkt);
                souGeo.setSRID(srid);
                Geometry difGeo = null;
                Geometry intGeo = null;
                // Folds all intersecting shapes into one geometry by successive unions, each
                // parsed from the st_astext output.
                for (String intersect : intersects) {
                    if(intGeo == null){
                        intGeo = wktReader.read(intersect);
                    }else{
                        intGeo = intGeo.union(wktReader.read(intersect));
                    }
                    intGeo.setSRID(srid);
                }

                // Example: the square POLYGON((0 0,10 0,10 10,0 10,0 0)) with one intersecting row
                // covering x from 0 to 5 leaves the square from x 5 to x 10.
                difGeo = souGeo.difference(intGeo);
                difGeo.setSRID(srid);
                // An empty difference means the intersecting shapes cover the whole input,
                // reported as "".
                if(difGeo == null || difGeo.isEmpty()){
                    difference = "";
                }else {
                    difference = difGeo.toText();
                }
            }
            return difference;
        } catch (Exception ex)
        {
            logger.error("",ex);
            throw ex;
        } finally
        {
            if (set != null)
            {
                set.close();
            }

            if (stmt != null)
            {
                stmt.close();
            }

            if (con != null)
            {
                con.close();
            }
        }
    }


    /**
     * Scales sourceArea by the ratio of the PostGIS areas of differWkt and wkt, both read in the
     * given SRID.
     */
    @Override
    public Double GetArea(MyDataSource ds,String differWkt, String wkt, int srid, double sourceArea) throws Exception
    {
        double area = 0.0;
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet set = null;
        try
        {
            con = getConn(ds);
            // sourceArea is appended as Java's text form of the double, such as 250.0; with areas
            // 40 and 100 and sourceArea 250 the query gives 40 * 250 / 100 = 100.
            String sql="select st_area(ST_GeomFromText(?,:srid)) * "+ sourceArea + "/ st_area(ST_GeomFromText(?,:srid))";
            // replace substitutes both :srid tokens.
            sql=sql.replace(":srid",String.valueOf(srid));
            stmt = con.prepareStatement(sql);
            stmt.setString(1,differWkt);
            stmt.setString(2,wkt);
            set = stmt.executeQuery();
            // area stays 0.0 when no row comes back.
            if (set.next())
            {
                area = set.getDouble(1);;
            }
            return area;
        } catch (Exception ex)
        {
            // Unlike DoSql and GetDifference, errors are not rethrown: any failure, including a
            // division by zero when wkt has zero area, is logged and reported as 0.0.
            logger.error("",ex);
            return 0.0;
        } finally
        {
            if (set != null)
            {
                set.close();
            }

            if (stmt != null)
            {
                stmt.close();
            }

            if (con != null)
            {
                con.close();
            }
        }
    }


    /**
     * Returns the name unchanged when it matches SQL_IDENTIFIER and throws
     * IllegalArgumentException for null or any other text.
     */
    private static String checkIdentifier(String name) {
        if (name == null || !SQL_IDENTIFIER.matcher(name).matches()) {
            throw new IllegalArgumentException("invalid identifier: " + name);
        }
        return name;
    }

    /**
     * Reads the CLOB line by line and joins the lines with no separator, so "a\nb" comes back as
     * "ab"; on any error it logs and returns null, and try-with-resources closes both readers.
     */
    private String clobToString(Clob clob) {
        try
        {
            try (Reader is = clob.getCharacterStream(); BufferedReader br = new BufferedReader(is))
            {
                String s;

                StringBuilder sb = new StringBuilder();
                while ((s = br.readLine()) != null)
                {
                    sb.append(s);
                }
                return sb.toString();
            }
        } catch (Exception ex)
        {
            logger.error("", ex);
            return null;
        }
    }
}
