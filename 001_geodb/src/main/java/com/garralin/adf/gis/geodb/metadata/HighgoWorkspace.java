/*
 * Adapts the PostgreSQL workspace to a Highgo server: it names the Highgo JDBC driver and URL
 * scheme, sends bulk inserts through HighgoCopyCursor and hands geometries to the driver as Highgo
 * PGobject values. Everything else, including the catalog queries, comes from PostgresWorkspace.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.util.HexStrUtil;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.highgo.jdbc.util.PGobject;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.util.Map;

/**
 * Highgo数据库的工作空间
 *
 */
public class HighgoWorkspace extends PostgresWorkspace {

    /**
     * 构造函数
     *
     * @param workspaceFactory 工作空间工厂
     * @param url              连接字符串
     * @param userName         用户名
     * @param password         密码
     * @param options          打开选项
     */
    public HighgoWorkspace(IWorkspaceFactory workspaceFactory, String url, String userName, String password, Map options) {
        super(workspaceFactory, url, userName, password, options);
    }

    /**
     * 构造函数
     *
     * @param workspaceFactory 工作空间工厂
     * @param connection       数据库连接
     * @param url              连接字符串
     * @param userName         用户名
     * @param options          打开选项
     */
    public HighgoWorkspace(IWorkspaceFactory workspaceFactory, Connection connection, String url, String userName, Map options) {
        super(workspaceFactory, connection, url, userName, options);
    }

    /**
     * 获取JDBC驱动类路径
     *
     * @return JDBC驱动类路径
     */
    @Override
    public String getDriverClassName() {
        return "com.highgo.jdbc.Driver";
    }

    /**
     * 获取jdbc链接 url
     *
     * @return jdbc链接 url
     */
    @Override
    public String getJdbcUrl() {
        String url = "jdbc:highgo://" + this.url;
        if (options != null && options.size() > 0) {
            url = url + "?" + getConnectOptionsStr();
        }
        return url;
    }

    /**
     * 克隆工作空间
     *
     * @return 克隆的工作空间
     */
    @Override
    public IFeatureWorkspace clone() {
        // Opens a new workspace through the factory from the stored url, credentials and options
        // instead of copying this object's state.
        return this.workspaceFactory.openWorkspace(this.url, this.userName, this.password, this.options);
    }

    @Override
    protected ICursor createCursor(ITable table) {
        // Tables of this workspace are written through the Highgo COPY path.
        return new HighgoCopyCursor(this, table);
    }

    @SneakyThrows
    @Override
    protected Object toPgGeometry(IGeometry geom, int srid) {
        // Null or empty geometries map to null; others become their EWKB bytes tagged with srid,
        // hex-encoded and wrapped in a PGobject of type geometry.
        if (geom == null || (geom.isEmpty())) {
            return null;
        }
        PGobject g = new PGobject();
        g.setType("geometry");
        g.setValue(HexStrUtil.bytesToHexStr(geom.toEWkb(srid)));
        return g;
    }
}
