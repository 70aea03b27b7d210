// Stand-in for the maker's class GeoDatabaseUtil.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspaceFactory;
import java.sql.Connection;
import java.sql.SQLException;
import javax.sql.DataSource;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.support.JdbcUtils;

public class GeoDatabaseUtil {

    /**
     * Opens the data source as a GIS workspace; the default source is the program's own database.
     * A workspace that fails to open (the GIS licence refusal) gives back the connection it took.
     */
    public static IFeatureWorkspace openGeoDatabase(DataSourceDTO dataSource) {
        DataSource jdbc = dataSource.getUrl() == null
                ? SpringContextUtil.getBean(DataSource.class)
                : new DriverManagerDataSource(DataSourceService.getJdbcUrl(dataSource), dataSource.getUserName(), dataSource.getPassword());
        Connection[] taken = new Connection[1];
        try {
            return JdbcWorkspaceFactory.openWorkspace(new DelegatingDataSource(jdbc) {
                @Override
                public Connection getConnection() throws SQLException {
                    return taken[0] = super.getConnection();
                }
            });
        } catch (Throwable e) {
            JdbcUtils.closeConnection(taken[0]);
            throw e;
        }
    }
}
