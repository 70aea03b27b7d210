/*
 * Sends each MyDataSource to the Oracle, PostgreSQL or Mysql handler bean, injected by name, and
 * passes connection-string checks and pool startup on to that handler.
 */
package com.garralin.ns.onemap.dto.datacenter;

import com.garralin.ns.onemap.domain.datacenter.MyDataSource;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DataSourceFactory {
	Logger logger =LoggerFactory.getLogger(this.getClass());

	@Resource(name = "DatasourceOracle")
	DatasourceOracle oracle;
	@Resource(name = "DatasourcePostgresql")
	DatasourcePostgresql postgresql;
	@Resource(name = "DatasourceMysql")
	DatasourceMysql mysql;

	public boolean checkValid(MyDataSource ds) {
		IDatasource dt = getDatasourceDao(ds);
		return dt.checkConnectionString(ds);
	}

	public boolean startConnectionPool(MyDataSource ds) {
		IDatasource dt = getDatasourceDao(ds);
		return dt.startConnectionPool(ds);
	}

	/**
	 * Codes 1, 2 and 3 match Oracle, PostgreSQL and Mysql in DataSourceType. Any other code, such
	 * as 0 for Sqlite, throws a RuntimeException, so checkValid and startConnectionPool throw as
	 * well.
	 */
	public IDatasource getDatasourceDao(MyDataSource ds) {

		switch (ds.getType()) {
		case 1:
			return oracle;
		case 2:
			return postgresql;
		case 3:
			return mysql;
		default:
			throw new RuntimeException("不支持的数据源存储");
		}
	}
}
