/*
 * Builds HighgoWorkspace instances for the name "highgo", either from a host:port/database url
 * with credentials or around a connection the caller already holds. Both paths run the same three
 * steps: construct the workspace, apply the base factory's pool settings through initPoolParams,
 * then open it.
 */
package com.garralin.adf.gis.geodb.postgresql;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.HighgoWorkspace;
import java.sql.Connection;
import java.util.Map;

/**
 * 瀚高工作空间工厂
 */
public class HighgoWorkspaceFactory extends JdbcWorkspaceFactory {

    @Override
    public String getName() {
        return "highgo";
    }

    /**
     * 按url（host:port/database）、用户名、密码打开工作空间（连接池）
     */
    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options) {
        HighgoWorkspace workspace = new HighgoWorkspace(this, url, userName, password, options);
        // Pool parameters are applied before open(), so open() already sees them.
        initPoolParams(workspace);
        workspace.open();
        return workspace;
    }

    /**
     * 在已有连接上打开工作空间
     */
    @Override
    public JdbcWorkspace openWorkspace(Connection conn, String url, String userName, Map args) {
        HighgoWorkspace workspace = new HighgoWorkspace(this, conn, url, userName, args);
        initPoolParams(workspace);
        workspace.open();
        return workspace;
    }
}
