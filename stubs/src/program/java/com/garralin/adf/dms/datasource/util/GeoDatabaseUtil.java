// Stand-in for the maker's class GeoDatabaseUtil.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.JdbcWorkspaceFactory;
import javax.sql.DataSource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class GeoDatabaseUtil {

    /** Opens the data source as a GIS workspace; the default source is the program's own database. */
    public static IFeatureWorkspace openGeoDatabase(DataSourceDTO dataSource) {
        DataSource jdbc = dataSource.getUrl() == null
                ? SpringContextUtil.getBean(DataSource.class)
                : new DriverManagerDataSource(DataSourceService.getJdbcUrl(dataSource), dataSource.getUserName(), dataSource.getPassword());
        return JdbcWorkspaceFactory.openWorkspace(jdbc);
    }
}
