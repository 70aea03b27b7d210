/*
 * Spring service that turns a MyDataSource's connection parameters into pooled Oracle access and
 * runs table-listing and GDB metadata queries through it. startConnectionPool builds one sized,
 * idle-tested c3p0 pool per combination of connection params, user and password. It validates the
 * pool with a query on dual and caches it as a JdbcTemplate in dbConnections. getDaoObject calls
 * startConnectionPool and then reads that cache, and every query method gets its template from
 * getDaoObject. checkConnectionString uses a single unpooled connection instead, and Spring's
 * destroy callback closes and forgets all cached pools.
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

@Service("DatasourceOracle")
public class DatasourceOracle implements IDatasource {
    /**
     * With the thin driver's @// form, the connection params supply host:port/service, such as
     * h:1521/orcl.
     */
    private final String jdbcProtocol = "jdbc:oracle:thin:@//";
    private final String jdbcDriver = "oracle.jdbc.driver.OracleDriver";
    Logger logger = LoggerFactory.getLogger(DatasourceOracle.class);
    /**
     * One JdbcTemplate per key built from connection params, user and password; only
     * startConnectionPool adds entries, each over a ComboPooledDataSource, and the map is shared
     * by all callers of this bean.
     */
    private ConcurrentHashMap<String, JdbcTemplate> dbConnections = new ConcurrentHashMap<String, JdbcTemplate>();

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
        // Clearing the map lets a later getDaoObject call build fresh pools instead of returning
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
            // A one-off DriverManager connection, not taken from or added to the pool cache.
            conn = DriverManager.getConnection(
                    jdbcProtocol + ds.getConnParams(),
                    ds.getUsername(), ds.getPwd());
            // Oracle needs FROM dual to select a constant.
            String sql = "select 1 from dual";
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
            ResultSet rs = stmt.getResultSet();
            rs.close();
            stmt.close();
            return true;
        } catch (Exception e) {
            logger.error("oracle\u6570\u636e\u6e90\u9519\u8bef", e);
            throw new RuntimeException("oracle\u6570\u636e\u6e90\u9519\u8bef" + ds.getConnParams(), e);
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
     * 开启一个连接池
     * @param ds
     * @return
     */
    @Override
    public boolean startConnectionPool(MyDataSource ds) {
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        ds.getType();
        // Fields are joined with semicolons, so params h:1521/orcl, user u and password p give the
        // key h:1521/orcl;u;p; getDaoObject rebuilds the same string to read the entry back.
        String key = connString + ";" + dbuser + ";" + dbpwd;
        // Lock-free fast path when the pool already exists.
        if (dbConnections.containsKey(key))
            return true;
        try {
            synchronized (dbConnections) {
                // Rechecked under the lock, so concurrent first requests for one key build a
                // single pool.
                if (dbConnections.containsKey(key))
                    return true;
                Class.forName(jdbcDriver);
                //创建连接池实例
                ComboPooledDataSource dataSource = new ComboPooledDataSource();
                //设置连接池连接数据库所需的驱动
                dataSource.setDriverClass(jdbcDriver);
                //设置连接池连接数据库的URL
                dataSource.setJdbcUrl(jdbcProtocol + connString);
                //设置连接数据库的用户名
                dataSource.setUser(dbuser);
                //设置连接数据库的密码
                dataSource.setPassword(dbpwd);
                //设置连接池的最大连接数
                dataSource.setMaxPoolSize(60);
                //设置连接池的最大空闲时间,600秒内未使用则连接被丢弃
                dataSource.setMaxIdleTime(600);
                //每 600 秒检查所有连接池中的空闲连接。
                dataSource.setIdleConnectionTestPeriod(600);
                JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
                //最后生成了连接池之后，执行一句sql。如果执行成功，则认为连接有效，如果不成功，则抛出异常，不认为是连接池
                String sql = "select 1 from dual";
                try {
                    jdbcTemplate.queryForRowSet(sql);
                } catch (RuntimeException e) {
                    // A pool that fails the test query is closed so it does not leak, and nothing
                    // is cached, so a later call retries from scratch.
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
     * Makes sure the pool exists, then reads it back with the same key. A failed start throws
     * before the lookup, so callers see an exception, not a null template.
     */
    @Override
    public JdbcTemplate getDaoObject(MyDataSource ds) {
        startConnectionPool(ds);
        String connString = ds.getConnParams();
        String dbuser = ds.getUsername();
        String dbpwd = ds.getPwd();
        JdbcTemplate jdbcTemplate=null;
        String key = connString + ";" + dbuser + ";" + dbpwd;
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
        // Lists tables owned by the connecting user that are valid, not temporary and not
        // secondary.
        String sql = "select a.object_name  from user_objects a where a.object_type = 'TABLE' and a.status='VALID' and a.temporary='N' and a.SECONDARY ='N' ";
        SqlRowSet rowset = jdbcTemplate.queryForRowSet(sql);
        String tableName="";
        DataInfo dataInfo=null;
        // Builds one DataInfo per table, each holding a single table name; no matching tables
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
        String sql = String.format("select a.f_id as id,a.f_name as name,a.f_key as dsKey, a.f_attribute as linkParam from tbdm_databases a " +
                "where a.f_dbtype in(3,30,31) " +
                " order by a.f_id",ds.getDsKey());

        // Lists sources whose f_dbtype is 3, 30 or 31, in id order. BeanPropertyRowMapper maps
        // each column alias onto the GdbDatasource property of the same name.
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

        // datasetid is inserted through %d, so only a whole number reaches the SQL. It is matched
        // against f_tableid, and the fields come back in id order.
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

        // Also maps dbType, which queryGdbDatasource leaves out. With no ORDER BY, if several
        // records share the key, the database picks which comes first and the rest are dropped.
        List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(GdbDatasource.class), ds.getDsKey());
        if(results.size()>0){
            datasource = results.get(0);
        }
        return datasource;
    }

    //endregion
}
