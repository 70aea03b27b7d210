/*
 * Registers the name "oracle" but opens nothing: the url overload always throws
 * UnsupportedOperationException carrying the url, and the connection overload closes the given
 * connection and then delegates to it.
 */
package com.garralin.adf.gis.geodb.oracle;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspaceFactory;
import java.sql.Connection;
import java.util.Map;
import lombok.SneakyThrows;

/**
 * Oracle工作空间工厂。库中没有Oracle空间库的工作空间实现，打开时关闭连接并报不支持。
 */
public class OracleWorkspaceFactory extends JdbcWorkspaceFactory {

    @Override
    public String getName() {
        return "oracle";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options) {
        throw new UnsupportedOperationException("不支持的数据源类型：oracle，" + url);
    }

    @Override
    @SneakyThrows
    public JdbcWorkspace openWorkspace(Connection conn, String url, String userName, Map args) {
        // Closing first means the caller's connection is already closed when the exception
        // arrives; a SQLException from close escapes undeclared through @SneakyThrows instead.
        conn.close();
        return (JdbcWorkspace) openWorkspace(url, userName, null, args);
    }
}
