/*
 * Wraps one SQLite file connection, opened in the constructor and cached in a field. Each helper
 * gets that same connection through CreateConnection and creates a fresh Statement per call.
 * Helpers close their statement and result set but pass null for the connection, so it stays open
 * until Dispose. doQuery instead hands its open ResultSet and Statement to the caller inside a
 * ResultSetInfo, which the caller must close, as getTables does. Most helpers log SQLExceptions
 * and return null, 0, false or an empty value instead of throwing.
 */
package com.garralin.ns.mdc.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class SqliteTool {
    /**
     * Shared by every helper. The locals named connection below shadow it but receive this same
     * object.
     */
    private Connection connection = null;
    private String _dbPath;
    private String _pwd;

    /**
     * Loads the SQLite driver class and opens "jdbc:sqlite:" plus the path. Any failure is
     * rethrown as a RuntimeException carrying the message.
     */
    public SqliteTool(String _dbPath) {
        try {
            this._dbPath = _dbPath;
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + _dbPath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("打开数据失败:" + e.getMessage());
        }
    }

    /**
     * Call this last. The field keeps the closed connection, so later helpers cannot create
     * statements and return their fallback values.
     */
    public void Dispose() throws SQLException {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Exposes the shared connection, so closing it has the same effect as Dispose.
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * 执行查询.
     *
     * @param sql 查询sql
     * @return 结果集
     */
    public ResultSetInfo doQuery(String sql) {

        ResultSet resultSet = null;
        Statement statement = null;
        Connection connection = null;
        ResultSetInfo result = null;
        try {
            connection = CreateConnection();
            // 接收结果集
            statement = CreateStatement(connection);
            if (statement == null) {
                return null;
            }
            resultSet = statement.executeQuery(sql);
            // The result set and statement stay open here and are owned by the returned
            // ResultSetInfo. On SQLException the SQL is printed and null is returned.
            result = new ResultSetInfo(resultSet, statement);
            return result;
        } catch (SQLException e) {
            System.out.println(sql);
            System.out.println("Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 执行sql.
     *
     * @param sql sql
     * @return 受影响的行数
     */
    public int doSql(String sql) {
        int count = 0;
        Statement statement = null;
        Connection connection = null;
        try {
            connection = CreateConnection();
            statement = CreateStatement(connection);
            if (statement == null) {
                return count;
            }
            // Returns the affected row count. It stays 0 when no statement can be made or the
            // statement fails.
            count = statement.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The connection is passed as null so the shared one stays open, and only the
            // statement is closed.
            closeAll((Connection) null, statement, (ResultSet) null);
        }
        return count;
    }

    /**
     * 查询单个值.
     *
     * @param sql 查询sql
     * @return 第一行第一列的值
     */
    public Object queryScale(String sql) {

        ResultSet resultSet = null;
        Statement statement = null;
        Connection connection = null;
        // Starts as "", so a query with no rows returns "" and null means failure. A row holding
        // SQL NULL, such as max(id) over an empty table, also returns null through getObject.
        Object result = "";
        try {
            connection = CreateConnection();
            // 接收结果集
            statement = CreateStatement(connection);
            if (statement == null) {
                return null;
            }
            resultSet = statement.executeQuery(sql);
            if (resultSet.next()) {
                result = resultSet.getObject(1);
            }
            return result;
        } catch (SQLException e) {
            System.out.println(sql);
            System.out.println("Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            closeAll((Connection) null, statement, resultSet);
        }
        return null;
    }
    /**
     * 数据表是否存在
     *
     * @param tableName 表名
     * @return 是否存在
     */
    public boolean isTableExist(String tableName) {
        // The 1 = 2 filter makes the query return no rows but still fail when the table is
        // missing. Any SQL error, not only a missing table, yields false. The name is inserted as
        // given.
        String sql = "select count(*) from " + tableName + " where 1 = 2";

        ResultSet resultSet = null;
        Statement statement = null;
        Connection connection = null;
        try {
            connection = CreateConnection();
            // 接收结果集
            statement = CreateStatement(connection);
            if (statement == null) {
                return false;
            }
            resultSet = statement.executeQuery(sql);
            return true;
        } catch (SQLException e) {
            System.out.println(sql);
            System.out.println("Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            closeAll((Connection) null, statement, resultSet);
        }
        return false;
    }

    public ArrayList<String> getTables() {
        try {
            ArrayList<String> tables = new ArrayList<String>();
            // Lists names from sqlite_master with type 'table' in alphabetical order, which
            // includes SQLite's own tables such as sqlite_sequence.
            String sql = "select name from sqlite_master where type='table' order by name";
            ResultSetInfo resultSetInfo = doQuery(sql);
            ResultSet resultSet = null;
            if (resultSetInfo != null) {
                resultSet = resultSetInfo.getResultSet();
                while (resultSet.next()) {
                    String tableName = resultSet.getString("name");
                    tables.add(tableName);
                }
                // Releases the result set and statement that doQuery left open.
                resultSetInfo.Close();
            } else {
                // Returns null when the query failed, but an empty list when there are no tables.
                return null;
            }
            return tables;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * 关闭资源
     *
     * @param con
     * @param stmt
     * @param rs
     */
    public void closeAll(Connection con, Statement stmt, ResultSet rs) {
        // Closes in the order result set, statement, connection. Each step has its own try so one
        // failure does not skip the rest, and errors are ignored.
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * 关闭资源
     *
     * @param con
     * @param stmt
     * @param rs
     * @param ps
     */
    public void closeAll(Connection con, Statement stmt, ResultSet rs, PreparedStatement ps) {
        // Same as the three-argument version, with the PreparedStatement closed between the result
        // set and the statement.
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * 检查表是否存在
     *
     * @param statement
     * @param tableName
     * @return 是否存在
     */
    public static boolean isTableExists(Statement statement, String tableName) throws SQLException {
        // 转义单引号，避免表名破坏 SQL 字面量
        String escapedName = String.valueOf(tableName).replace("'", "''");
        // Exact name lookup in sqlite_master, where SQLite's default '=' comparison is
        // case-sensitive. String.valueOf makes a null tableName search for a table named "null".
        String sql = String.format("select count(1) from sqlite_master where type = 'table' and name = '%s'", escapedName);
        ResultSet rs = statement.executeQuery(sql);
        int iResult = 0;
        // The count query yields one row, so the last value read is the count.
        while (rs.next()) {
            iResult = rs.getInt(1);
        }
        return iResult > 0;
    }

    /**
     * Returns null when the statement cannot be created, including on a null connection. Callers
     * treat null as "do nothing" and return their fallback.
     */
    private Statement CreateStatement(Connection connection) {
        try {
            Statement stmt = connection.createStatement();
            return stmt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Connection CreateConnection() {
        try {
            // Opens a connection only when the field is null. The constructor already sets it, so
            // normally the cached connection is returned.
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:sqlite:" + this._dbPath);
            }
            return connection;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
