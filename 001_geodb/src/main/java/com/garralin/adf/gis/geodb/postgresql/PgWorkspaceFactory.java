/*
 * Builds PostgresWorkspace instances for the name "postgresql", either from a host:port/database
 * url with credentials or around a connection the caller already holds. Both overloads construct
 * the workspace, apply the base factory's pool settings through initPoolParams, and then open it.
 */
package com.garralin.adf.gis.geodb.postgresql;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.PostgresWorkspace;
import java.sql.Connection;
import java.util.Map;

/**
 * PostgreSQL/PostGIS工作空间工厂
 */
public class PgWorkspaceFactory extends JdbcWorkspaceFactory {

    @Override
    public String getName() {
        return "postgresql";
    }

    /**
     * 按url（host:port/database）、用户名、密码打开工作空间（连接池）
     */
    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options) {
        PostgresWorkspace workspace = new PostgresWorkspace(this, url, userName, password, options);
        // Pool parameters are applied first so that open() already works with them.
        initPoolParams(workspace);
        workspace.open();
        return workspace;
    }

    /**
     * 在已有连接上打开工作空间
     */
    @Override
    public JdbcWorkspace openWorkspace(Connection conn, String url, String userName, Map args) {
        PostgresWorkspace workspace = new PostgresWorkspace(this, conn, url, userName, args);
        initPoolParams(workspace);
        workspace.open();
        return workspace;
    }
}
