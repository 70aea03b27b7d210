/*
 * Keeps a result set together with the statement that produced it, so callers can close both
 * through one call.
 */
package com.garralin.ns.mdc.utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 查询结果集及其语句，用完一并关闭
 */
public class ResultSetInfo {
    private final ResultSet resultSet;
    private final Statement statement;

    public ResultSetInfo(ResultSet resultSet, Statement statement) {
        this.resultSet = resultSet;
        this.statement = statement;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Closes the result set before its statement and skips whichever is null.
     */
    public void Close() throws SQLException {
        if (resultSet != null) {
            resultSet.close();
        }
        if (statement != null) {
            statement.close();
        }
    }
}
