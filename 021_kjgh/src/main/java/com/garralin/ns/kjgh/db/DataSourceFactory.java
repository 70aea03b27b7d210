/*
 * Picks the database-specific IDatasource bean for a MyDataSource by its numeric type code and
 * forwards connection checks and pool start-up to it. Codes 1, 2, 3 and 8 have injected beans; any
 * other code makes each method throw.
 */
package com.garralin.ns.kjgh.db;

import com.garralin.ns.kjgh.entity.db.MyDataSource;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DataSourceFactory {
	@Resource(name="DatasourceOracle")
	DatasourceOracle oracle;
	@Resource(name="DatasourcePostgresql")
	DatasourcePostgresql postgresql;
	@Resource(name="DatasourceMysql")
	DatasourceMysql mysql;
	@Resource(name="DatasourceKingbase")
	DatasourceKingbase kingbase;
	
	public boolean checkValid(MyDataSource ds) {
		IDatasource dt = getDatasourceDao(ds);
		return dt.checkConnectionString(ds);
	}
	
	public boolean startConnectionPool(MyDataSource ds) {
		IDatasource dt = getDatasourceDao(ds);
		return dt.startConnectionPool(ds);
	}
	
	/**
	 * Example: type 8 returns the kingbase bean, while type 0 falls to default and throws a
	 * RuntimeException.
	 */
	public IDatasource getDatasourceDao(MyDataSource ds) {
		// 类型编号与 DataSourceType 中的映射一致
		switch(ds.getType()){
			case 1:
				return oracle;
			case 2:
				return postgresql;
			case 3:
				return mysql;
			case 8:
				return kingbase;
			default:
				throw new RuntimeException("不支持的数据源存储");
		}
	}
}
