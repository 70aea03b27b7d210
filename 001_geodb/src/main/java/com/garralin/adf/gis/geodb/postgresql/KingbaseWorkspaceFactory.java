/*
 * Builds KingbaseWorkspace instances for the name "kingbase", either from a host:port/database url
 * with credentials or around a connection the caller already holds. Both paths construct the
 * workspace, apply the base factory's pool settings through initPoolParams, then open it.
 */
package com.garralin.adf.gis.geodb.postgresql;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.KingbaseWorkspace;
import java.sql.Connection;
import java.util.Map;

/**
 * 人大金仓工作空间工厂
 */
public class KingbaseWorkspaceFactory extends JdbcWorkspaceFactory {

    @Override
    public String getName() {
        return "kingbase";
    }

    /**
     * 按url（host:port/database）、用户名、密码打开工作空间（连接池）
     */
    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options) {
        KingbaseWorkspace workspace = new KingbaseWorkspace(this, url, userName, password, options);
        // Pool parameters must be in place before open() runs, hence this order.
        initPoolParams(workspace);
        workspace.open();
        return workspace;
    }

    /**
     * 在已有连接上打开工作空间
     */
    @Override
    public JdbcWorkspace openWorkspace(Connection conn, String url, String userName, Map args) {
        KingbaseWorkspace workspace = new KingbaseWorkspace(this, conn, url, userName, args);
        initPoolParams(workspace);
        workspace.open();
        return workspace;
    }
}
