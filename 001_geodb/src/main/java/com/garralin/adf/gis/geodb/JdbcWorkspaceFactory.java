/*
 * Picks and opens a concrete JDBC workspace for a DataSource, going by the URL its connection
 * reports. It also holds optional pool settings that subclasses copy into their workspaces.
 * openWorkspace strips "jdbc:", takes the text up to the next colon as the database type and
 * splits any query string into an ordered argument map. It then passes the open connection to the
 * PostgreSQL, Kingbase, Oracle or Highgo factory. The pool setters return the factory for
 * chaining, and a null setting means the workspace default applies.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.oracle.OracleWorkspaceFactory;
import com.garralin.adf.gis.geodb.postgresql.HighgoWorkspaceFactory;
import com.garralin.adf.gis.geodb.postgresql.KingbaseWorkspaceFactory;
import com.garralin.adf.gis.geodb.postgresql.PgWorkspaceFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import lombok.SneakyThrows;

public abstract class JdbcWorkspaceFactory implements IWorkspaceFactory{

    /**
     * Null means not configured; initPoolParams then leaves the workspace default in place.
     */
    protected Integer poolMaxActive;
    protected Integer poolInitialSize;
    protected Integer poolMinIdle;
    protected Integer poolMaxWait;
    protected Boolean poolTestOnBorrow;

    /**
     * 自动根据datasource识别数据源类型并打开数据
     * @param dataSource
     * @return
     */
    @SneakyThrows
    public static JdbcWorkspace openWorkspace(DataSource dataSource) {

        Connection conn = null;
        String userName;
        try {
            conn =  dataSource.getConnection();
            DatabaseMetaData metaData = conn.getMetaData();
            userName = metaData.getUserName();
            String sourceUrl = metaData.getURL();
            sourceUrl = sourceUrl.substring("jdbc:".length());
            int idx = sourceUrl.indexOf(":");
            // The type is everything between "jdbc:" and the next colon. A URL with no further
            // colon makes indexOf return -1 and substring throw, and the catch then closes the
            // connection and rethrows.
            String dbType = sourceUrl.substring(0, idx);
            //工作空间url
            String url = sourceUrl.substring(dbType.length() + 1);
            Map argMap = null;
            // The query part is always removed; arguments are parsed only when it is non-empty.
            if(url.contains("?")){
                idx = url.indexOf("?");
                String argString = url.substring(idx + 1);
                //拆分内部参数
                if(!argString.isEmpty()){
                    String[] arrStr = argString.split("&");
                    argMap = new LinkedHashMap();
                    for (String arg : arrStr) {
                        // The limit of 2 keeps any "=" inside a value, and a key with no "=" maps
                        // to "".
                        String[] arg1 = arg.split("=", 2);
                        argMap.put(arg1[0], arg1.length>1?arg1[1]:"");
                    }
                }
                url = url.substring(0, idx);
            }
            //兼容没带//的url
            if(url.startsWith("//")){
                url = url.substring(2);
            }
            String dbType_pg = "postgresql";
            String dbType_oracle = "oracle";
            String dbType_mysql = "mysql";
            String dbType_kingBase = "kingbase";
            String dbType_highGo = "highgo";
            String dbType_sqlite = "sqlite";

            //不同数据源不同解析方式
            if(dbType.equals(dbType_pg)){
                //注意，url已跳过jdbc:前缀
                JdbcWorkspace jdbcWorkspace = new PgWorkspaceFactory().openWorkspace(conn, url, userName, argMap);
                return jdbcWorkspace;
            }else if(dbType.contains(dbType_kingBase)){
                JdbcWorkspace jdbcWorkspace = new KingbaseWorkspaceFactory().openWorkspace(conn, url, userName, argMap);
                return jdbcWorkspace;
            }else if(dbType.equals(dbType_oracle)){
                //注意，仅支持thin，不支持oci
                url = url.substring(url.indexOf("@") + 1);
                // The url has been cut to what follows "@"; for example, "thin:@host:1521:orcl"
                // becomes "host:1521:orcl".
                JdbcWorkspace jdbcWorkspace = new OracleWorkspaceFactory().openWorkspace(conn, url, userName, argMap);
                return jdbcWorkspace;
            }else if(dbType.equals(dbType_highGo)){
                JdbcWorkspace jdbcWorkspace = new HighgoWorkspaceFactory().openWorkspace(conn, url, userName, argMap);
                return jdbcWorkspace;
            }
            // Reached only by types matching none of the four branches above.
            conn.close();
            throw new RuntimeException("不支持的数据源类型："+dbType);
        } catch (Exception throwables) {
            if(conn != null){
                try {
                    conn.close();
                } catch (SQLException closeEx) {
                    throwables.addSuppressed(closeEx);
                }
            }
            throw throwables;
        }
    }

    protected abstract JdbcWorkspace openWorkspace(Connection conn, String url, String userName, Map args);

    /**
     * Creating a workspace is not supported and always throws.
     */
    @Override
    public IFeatureWorkspace createWorkspace(String url, String userName, String password, Map options) {
        throw new UnsupportedOperationException("不支持创建postgresql数据库");
    }

    /**
     * 初始化连接池配置，默认值+参数 综合
     * @param jdbcWorkspace
     */
    protected void initPoolParams(JdbcWorkspace jdbcWorkspace){
        // Copies this factory's pool settings into the workspace; the workspace setters skip
        // nulls, so its defaults remain. The settings take effect only if copied before the pool
        // for that workspace's key is first built.
        jdbcWorkspace.setPoolMaxActive(poolMaxActive);
        jdbcWorkspace.setPoolInitialSize(poolInitialSize);
        jdbcWorkspace.setPoolMinIdle(poolMinIdle);
        jdbcWorkspace.setPoolMaxWait(poolMaxWait);
        jdbcWorkspace.setPoolTestOnBorrow(poolTestOnBorrow);
    }

    public Integer getPoolMaxActive() {
        return poolMaxActive;
    }

    /**
     * Returns this factory so the settings can be chained.
     */
    public IWorkspaceFactory setPoolMaxActive(Integer poolMaxActive) {
        this.poolMaxActive = poolMaxActive;
        return this;
    }

    public Integer getPoolInitialSize() {
        return poolInitialSize;
    }

    public IWorkspaceFactory setPoolInitialSize(Integer poolInitialSize) {
        this.poolInitialSize = poolInitialSize;
        return this;
    }

    public Integer getPoolMinIdle() {
        return poolMinIdle;
    }

    public IWorkspaceFactory setPoolMinIdle(Integer poolMinIdle) {
        this.poolMinIdle = poolMinIdle;
        return this;
    }

    public Boolean getPoolTestOnBorrow() {
        return poolTestOnBorrow;
    }

    public Integer getPoolMaxWait() {
        return poolMaxWait;
    }

    public IWorkspaceFactory setPoolMaxWait(Integer poolMaxWait) {
        this.poolMaxWait = poolMaxWait;
        return this;
    }

    public IWorkspaceFactory setPoolTestOnBorrow(Boolean poolTestOnBorrow) {
        this.poolTestOnBorrow = poolTestOnBorrow;
        return this;
    }
}
