/*
 * Supplies the shared JDBC side of a feature workspace. It borrows connections from pooled Druid
 * data sources, runs SQL with positional parameters, manages one manual transaction at a time, and
 * maps JDBC column types to field types. Subclasses supply the driver class name, the JDBC URL and
 * the where-clause builder. A workspace is built either from credentials, which leaves the
 * connection to be borrowed by open(), or from a connection that is already open. Every SQL method
 * prepares its statement on the connection field, so it needs an open connection first. Pools sit
 * in one static map keyed by getConnectionString(), so all instances with the same factory name,
 * user, password, URL and options share one pool.
 */
package com.garralin.adf.gis.geodb;

import com.alibaba.druid.pool.DataSourceNotAvailableException;
import com.alibaba.druid.pool.DruidDataSource;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JdbcWorkspace implements IFeatureWorkspace{

    /**
     * Built from getClass(), so log entries carry the concrete subclass name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /** 默认连接池配置*/
    private static Map<String, DruidDataSource> druidDataSources = new ConcurrentHashMap<>();
    /**
     * Pool defaults. The pool setters below overwrite them only with non-null values, and they are
     * read only when the pool for this connection string is first built.
     */
    protected int poolMaxActive = 200;
    protected int poolMaxWait = 30000;
    protected int poolInitialSize = 2;
    protected int poolMinIdle = 4;
    protected boolean poolTestOnBorrow = true;
    /**
     * Given to the pool as its validation query, which runs on borrow when poolTestOnBorrow is
     * true and while connections are idle.
     */
    public String poolValidationQuery = "select 'x'";

    protected IWorkspaceFactory workspaceFactory;
    protected String userName;
    protected String password;
    protected String url;
    protected Map options;
    /**
     * The single connection used by every SQL method. It is null until open() or the second
     * constructor sets it, and close() resets it to null.
     */
    protected Connection connection;
    /**
     * Set by beginTransaction and cleared by commit or rollback; getInTransaction also checks that
     * auto-commit is off.
     */
    protected boolean inTransaction = false;
    /**
     * In seconds, as for JDBC setQueryTimeout. Only createPreparedStatement applies it, and only
     * when it is positive, so 0 leaves the driver default.
     */
    protected int queryTimeout = 0;

    /**
     * Credentials form: no connection exists until open() borrows one from the pool.
     */
    public JdbcWorkspace(IWorkspaceFactory workspaceFactory,String url, String userName, String password, Map options)
    {
        this.workspaceFactory = workspaceFactory;
        this.userName = userName;
        this.password = password;
        this.url = url;
        this.options = options;
    }
    
    /**
     * Wraps a connection obtained elsewhere, such as the one JdbcWorkspaceFactory.openWorkspace
     * takes from a DataSource. The password is unknown here and stays null.
     */
    public JdbcWorkspace(IWorkspaceFactory workspaceFactory,Connection connection, String url, String userName, Map options)
    {
        this.workspaceFactory = workspaceFactory;
        this.userName = userName;
        this.password = null;
        this.url = url;
        this.options = options;
        this.connection = connection;
    }

    public Connection getConnection()
    {
        return this.connection;
    }

    @SneakyThrows
    protected Connection createConnection() {
        // The connection string doubles as the pool key, so a change in any of its parts leads to
        // a separate pool.
        String id = getConnectionString();
        DruidDataSource dataSource;
        dataSource = druidDataSources.get(id);
        // Unlocked fast path; getOrCreateDataSource checks the map again under a lock before
        // building anything.
        if (dataSource == null) {
            String dbUrl = getJdbcUrl();
            dataSource = getOrCreateDataSource(id, getDriverClassName(), dbUrl, this.userName, this.password);
        }
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
        } catch (DataSourceNotAvailableException e) {
            //移除缓存
            druidDataSources.remove(id);
            // The pool has just been dropped from the cache, so the next createConnection builds a
            // fresh one rather than reusing the broken pool. A failure while closing is only
            // logged, and the original exception is still thrown.
            try {
                dataSource.close();
            } catch (Exception e1) {
                log.error(getJdbcUrl() + "数据源关闭异常", e1);
                dataSource = null;
            }
            throw e;
        }
        return conn;
    }

    /**
     * Creates the pool at most once per key: the second lookup runs while holding the
     * JdbcWorkspace class lock, so threads that raced past the unlocked check in createConnection
     * find the pool the first thread cached. Pool sizes, wait time and test-on-borrow come from
     * this instance's fields. A later workspace with other pool settings but the same key reuses
     * the first pool unchanged.
     */
    @SneakyThrows
    private DruidDataSource getOrCreateDataSource(String id, String driverClassName, String dbUrl, String userName, String password) {
        DruidDataSource dataSource = null;
        try {
            synchronized (JdbcWorkspace.class) {
                dataSource = druidDataSources.get(id);
                if (dataSource == null) {
                    System.out.println("初始化连接" + dbUrl);
                    dataSource = new DruidDataSource();
                    dataSource.setDriverClassName(driverClassName);
                    dataSource.setUrl(dbUrl);
                    dataSource.setUsername(userName);
                    dataSource.setPassword(password);
                    dataSource.setAsyncInit(true);//支持多线程创建连接池
                    dataSource.setInitialSize(poolInitialSize);//初始连接池大小
                    dataSource.setMinIdle(poolMinIdle);//最小连接池数量
                    dataSource.setMaxActive(poolMaxActive);//最大连接池数量
                    dataSource.setPoolPreparedStatements(true);//是否缓存preparedStatement，也就是PSCache
                    dataSource.setMaxOpenPreparedStatements(100);
                    dataSource.setMaxWait(poolMaxWait);//获取连接时最大等待时间，单位毫秒。
                    dataSource.setKeepAlive(true);//连接池中的minIdle数量以内的连接保持连接
                    dataSource.setValidationQuery(poolValidationQuery);//测试连接是否正常使用。避免从数据库拿到了无效的连接
                    // 30 * 3000 evaluates to 90000 ms between eviction runs.
                    dataSource.setTimeBetweenEvictionRunsMillis(30 * 3000);//回收间隔
                    dataSource.setTestOnReturn(false);//归还连接时是否检测连接
                    dataSource.setTestOnBorrow(poolTestOnBorrow);//获取连接时是否检测连接
                    dataSource.setTestWhileIdle(true);//当connection进入连接池后，空闲期间检测连接可用性
                    // Together with zero connection-error retry attempts, these settings make the
                    // pool stop trying after a failed connection attempt rather than keep
                    // retrying. createConnection discards the pool when it then reports
                    // DataSourceNotAvailableException.
                    dataSource.setFailFast(true);//第一次失败后终止
                    dataSource.setBreakAfterAcquireFailure(true);//获取链接失败则直接失败
                    dataSource.setNotFullTimeoutRetryCount(-1);
                    dataSource.setConnectionErrorRetryAttempts(0);
                    // "stat" turns on Druid's statistics filter for this pool.
                    dataSource.setFilters("stat");
                    druidDataSources.put(id, dataSource);
                }
            }
        }catch (Exception ex)
        {
            throw ex;
        }
        return dataSource;
    }

    public abstract String getDriverClassName();

    public abstract String getJdbcUrl();

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Builds "key=value" pairs joined by "&" in the map's iteration order; for example, {ssl=true,
     * timeout=5} gives "ssl=true&timeout=5". Null or empty options give "".
     */
    protected String getConnectOptionsStr()
    {
        String connectOptionsStr ="";
        if (this.options != null && this.options.size()>0) {
            List<String> connectOptionsList = new ArrayList<String>();
            this.options.keySet().forEach(c -> {
                connectOptionsList.add(c + "=" + this.options.get(c));
            });
            connectOptionsStr = String.join("&", connectOptionsList);
        }
        return connectOptionsStr;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public void setQueryTimeout(int queryTimeout) {
        this.queryTimeout = queryTimeout;
    }

    /**
     * Each pool setter ignores null, so a value the factory never set (see
     * JdbcWorkspaceFactory.initPoolParams) keeps the default above.
     */
    public void setPoolMaxActive(Integer poolMaxActive) {
        if(poolMaxActive != null){
            this.poolMaxActive = poolMaxActive;
        }
    }

    public void setPoolInitialSize(Integer poolInitialSize) {
        if(poolInitialSize != null){
            this.poolInitialSize = poolInitialSize;
        }
    }

    public void setPoolMinIdle(Integer poolMinIdle) {
        if(poolMinIdle != null){
            this.poolMinIdle = poolMinIdle;
        }
    }

    public void setPoolMaxWait(Integer poolMaxWait) {
        if(poolMaxWait != null){
            this.poolMaxWait = poolMaxWait;
        }
    }

    public void setPoolTestOnBorrow(Boolean poolTestOnBorrow) {
        if(poolTestOnBorrow != null){
            this.poolTestOnBorrow = poolTestOnBorrow;
        }
    }

    @Override
    public String getConnectionString() {
        String connectionString = String.format("%s://%s:%s@%s",
                this.workspaceFactory.getName(),
                this.userName,
                this.password,
                this.url
        );
        if(this.options!=null && this.options.size()>0){
            connectionString+="?"+getConnectOptionsStr();
        }
        return connectionString;
    }

    @Override
    public IWorkspaceFactory getWorkspaceFactory() {
        return workspaceFactory;
    }

    /**
     * Gives false when there is no connection, and also when isClosed throws, after logging the
     * error.
     */
    @Override
    public boolean getOpened() {
        if(connection==null){
            return false;
        }else{
            try {
                return !connection.isClosed();
            } catch (SQLException e) {
                log.error("查看数据库连接异常",e);
                return false;
            }
        }
    }

    /**
     * Keeps a connection that is still open; otherwise it borrows a new one from the pool. If
     * isClosed itself throws, the old connection is abandoned and replaced. afterConnected runs
     * after every successful call, including when an open connection is reused. Pool errors
     * propagate from createConnection rather than turning into false.
     */
    @Override
    public boolean open() {
        boolean isOpen = false;
        if(this.connection!=null) {
            try {
                if(!connection.isClosed()){
                    //已经连接成功
                    isOpen = true;
                }else{
                    //重新连接
                    connection = createConnection();
                    isOpen = connection!=null;
                }
            } catch (SQLException e) {
                log.error("数据库重新连接异常",e);
                connection = createConnection();
                isOpen = connection!=null;
            }
        }else{
            connection = createConnection();
            isOpen = connection!=null;
        }
        if(isOpen){
            afterConnected();
        }
        return isOpen;
    }

    /**
     * Empty hook for subclasses, run after each successful open().
     */
    protected void afterConnected()
    {

    }

    /**
     * The field is cleared even if close fails, so a later open() borrows a fresh connection. For
     * a pooled connection, close returns it to the pool.
     */
    @Override
    public void close() {
        try {
            if(connection!=null){
                this.connection.close();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }finally {
            connection = null;
        }
    }

    @Override
    @SneakyThrows
    public IFeatureWorkspace clone() {
        throw new CloneNotSupportedException();
    }

    /**
     * True only while the flag set by beginTransaction is on and auto-commit is off. A null
     * connection, or a getAutoCommit that throws, gives false.
     */
    @Override
    public boolean getInTransaction() {
        try {
            if(connection==null){
                return false;
            } else {
                return inTransaction && !connection.getAutoCommit();
            }
        }catch (SQLException ex){
            log.error(ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Turns auto-commit off and sets the flag. With no connection it does nothing, and a second
     * call while a transaction is active throws instead of nesting.
     */
    @Override
    @SneakyThrows
    public void beginTransaction() {
        if(connection!=null) {
            if (getInTransaction()) {
                throw new RuntimeException("不能嵌套事务！");
            }
            try {
                connection.setAutoCommit(false);
                inTransaction = true;
            }catch (SQLException ex){
                throw ex;
            }
        }
    }

    /**
     * Commits, then turns auto-commit back on so later statements commit on their own, and clears
     * the flag. It throws when there is no connection.
     */
    @Override
    @SneakyThrows
    public void commitTransaction() {
        if(connection==null){
            throw new RuntimeException("事务未开启");
        }
        try {
            connection.commit();
            connection.setAutoCommit(true);
            inTransaction = false;
        }catch (SQLException ex){
            throw ex;
        }
    }

    /**
     * Needs an active transaction. It rolls back, then turns auto-commit back on and clears the
     * flag.
     */
    @Override
    @SneakyThrows
    public void rollbackTransaction() {
        if(!getInTransaction()){
            throw new RuntimeException("事务未开启");
        }
        try {
            connection.rollback();
            connection.setAutoCommit(true);
            inTransaction = false;
        }catch (SQLException ex){
            throw ex;
        }
    }

    /**
     * Runs one statement and returns the driver's update count. Unlike the query methods, it sets
     * no query timeout. The SQL is logged before a failure is rethrown, and the statement is
     * closed either way.
     */
    @Override
    @SneakyThrows
    public int excuteSql(String sql){
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            return ps.executeUpdate();
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(ps);
        }
    }

    /**
     * Binds parameters by position: array index 0 goes to JDBC index 1, and null values are bound
     * with setNull and Types.NULL. A null array means no parameters.
     */
    @Override
    @SneakyThrows
    public int excuteSql(String sql, Object... paramenters) {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            if(paramenters!=null){
                for (int i = 0; i < paramenters.length; i++) {
                    if(paramenters[i]==null){
                        ps.setNull(i+1, Types.NULL);
                    }else{
                        ps.setObject(i+1, paramenters[i]);
                    }
                }
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(ps);
        }
    }

    /**
     * Returns the first column of the first row, or null when there are no rows. That null looks
     * the same as a SQL NULL value.
     */
    @Override
    @SneakyThrows
    public Object queryScalar(String sql, Object... paramenters) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = createPreparedStatement(sql, paramenters);
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getObject(1);
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(rs);
            closeObject(ps);
        }
    }

    /**
     * Maps the first row by column name; later rows are ignored and an empty result gives null.
     * The map is a HashMap keyed by getColumnName, so column order is lost and a repeated name
     * keeps only its last column's value.
     */
    @Override
    @SneakyThrows
    public Map<String, Object> queryOne(String sql, Object... paramenters) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = createPreparedStatement(sql, paramenters);
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            Map<String, Object> item = new HashMap<>();
            ResultSetMetaData metaData = rs.getMetaData();
            int cc = metaData.getColumnCount();
            for (int i = 1; i <= cc; i++) {
                item.put(metaData.getColumnName(i), rs.getObject(i));
            }
            return item;
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(rs);
            closeObject(ps);
        }
    }

    /**
     * Applies the same row mapping as queryOne to every row, in result order, reading the metadata
     * once before the loop. No rows gives an empty list, not null.
     */
    @Override
    @SneakyThrows
    public List<Map<String, Object>> queryList(String sql, Object... paramenters) {
        List<Map<String, Object>> items = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = createPreparedStatement(sql, paramenters);
            rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int cc = metaData.getColumnCount();
            while(rs.next()){
                Map<String, Object> item = new HashMap<>();
                for (int i = 1; i <= cc; i++) {
                    item.put(metaData.getColumnName(i), rs.getObject(i));
                }
                items.add(item);
            }
            return items;
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(rs);
            closeObject(ps);
        }
    }

    /**
     * Only checks whether the query yields a row; the row's values are never read.
     */
    @Override
    @SneakyThrows
    public boolean dataExist(String sql, Object... paramenters) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = createPreparedStatement(sql, paramenters);
            rs = ps.executeQuery();
            if(!rs.next()){
                return false;
            }
            return true;
        } catch (SQLException e) {
            log.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(rs);
            closeObject(ps);
        }
    }

    /**
     * 获取服务器时间
     * @return
     */
    public Timestamp getServerDate()
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Errors here are logged and turned into a null result instead of being thrown.
            String sql = "SELECT CURRENT_TIMESTAMP";
            ps = createPreparedStatement(sql);
            rs = ps.executeQuery();
            if(!rs.next()){
                return null;
            }
            return rs.getTimestamp(1);
        } catch (SQLException e) {
            log.error("查询数据库时间异常",e);
            return null;
        } finally {
            closeObject(rs);
            closeObject(ps);
        }
    }

    /**
     * Shared by all query methods. It makes forward-only, read-only statements, applies the
     * timeout only when positive, and binds parameters the same way as excuteSql. The caller owns
     * the returned statement and must close it.
     */
    private PreparedStatement createPreparedStatement(String sql, Object... paramenters) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql,
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        if(queryTimeout>0){
            ps.setQueryTimeout(queryTimeout);
        }
        if(paramenters!=null){
            for (int i = 0; i < paramenters.length; i++) {
                if(paramenters[i]==null){
                    ps.setNull(i+1, Types.NULL);
                }else{
                    ps.setObject(i+1, paramenters[i]);
                }
            }
        }
        return ps;
    }

    /**
     * Accepts null and logs failures instead of throwing, so a finally block can close a result
     * set and then its statement without one failure skipping the other.
     */
    public void closeObject(AutoCloseable obj)
    {
        try {
            if(obj!=null){
                obj.close();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Maps a java.sql.Types code to a FieldType. For example, Types.REAL gives Float while FLOAT
     * and DOUBLE give Double, and CLOB gives Text rather than String. Codes not listed, such as
     * ARRAY or OTHER, give Unknown.
     */
    public FieldType convertFieldType(int colType) {
        FieldType fieldType;
        switch (colType) {
            case Types.BIGINT:
                fieldType = FieldType.Long;
                break;
            case Types.INTEGER:
                fieldType = FieldType.Int;
                break;
            case Types.SMALLINT:
                fieldType = FieldType.Short;
                break;
            case Types.TINYINT:
                fieldType = FieldType.Byte;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                fieldType = FieldType.Decimal;
                break;
            case Types.REAL:
                fieldType = FieldType.Float;
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                fieldType = FieldType.Double;
                break;
            case Types.BIT:
            case Types.BOOLEAN:
                fieldType = FieldType.Boolean;
                break;
            case Types.CHAR:
            case Types.NCHAR:
            case Types.VARCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
                fieldType = FieldType.String;
                break;
            case Types.CLOB:
                fieldType = FieldType.Text;
                break;
            case Types.BINARY:
            case Types.BLOB:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
                fieldType = FieldType.Blob;
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                fieldType = FieldType.DateTime;
                break;
            default:
                fieldType = FieldType.Unknown;
                break;
        }
        return fieldType;
    }

    /**
     * Allocates an array of blob.length() bytes and reads until it is full or the stream ends; a
     * short stream leaves the tail as zeros. The stream is closed through closeObject even if
     * reading throws.
     */
    public byte[] blobToBytes(Blob blob) throws SQLException, IOException {
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(blob.getBinaryStream());
            byte[] bytes = new byte[(int) blob.length()];
            int len = bytes.length;
            int offset = 0;
            int read = 0;
            // A read may return fewer bytes than asked for, so offset advances by each actual
            // count; -1 ends the loop.
            while (offset < len && (read = is.read(bytes, offset, len - offset)) >= 0) {
                offset += read;
            }
            return bytes;
        } finally {
            closeObject(is);
        }
    }
    /**
     * Implemented per database to turn a query filter into a WHERE clause for the given table.
     */
    public abstract String getWhereClause(ITable table, IQueryFilter queryFilter);
}
