/*
 * Serves a relational store reached through the kingbase8 JDBC driver. It verifies connection
 * settings and keeps one Hikari pool, wrapped in a JdbcTemplate, for each distinct
 * connection-string/user/password triple. It also runs catalog and spatial queries. Metadata
 * methods go through getDaoObject, which starts the pool on first use and then fetches it from the
 * shared map. DoSql, GetDifference and GetArea instead open a fresh unpooled connection with
 * getConn and close it in finally. All pools are closed and the map is emptied when the container
 * destroys the bean.
 */
package com.garralin.ns.kjgh.db;

import com.garralin.ns.kjgh.entity.db.MyDataSource;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.annotation.PreDestroy;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Service;

@Service("DatasourceKingbase")
public class DatasourceKingbase implements IDatasource{
	Logger logger = LoggerFactory.getLogger(DatasourceKingbase.class);
	/**
	 * Every URL built here is this prefix followed directly by the source's connParams.
	 */
	private final String jdbcProtocol = "jdbc:kingbase8://";
	private final String jdbcDriver = "com.kingbase8.Driver";
	
	// 数据源连接池
	private ConcurrentHashMap<String,JdbcTemplate> dbConnections=new ConcurrentHashMap<String,JdbcTemplate>();

	/**
	 * Runs at bean shutdown. The cast holds because startConnectionPool stores only templates
	 * built on a HikariDataSource.
	 */
	@PreDestroy
	@Override
	public void destroyConnectionPool()
	{
		for(String ms : dbConnections.keySet()){
			((HikariDataSource)dbConnections.get(ms).getDataSource()).close();
		}
		dbConnections.clear();
	}
	
	/**
	 * Opens a one-off DriverManager connection and runs select 1. It returns true or throws a
	 * RuntimeException carrying connParams, never false. Errors while closing the connection are
	 * ignored.
	 */
	@Override
	public boolean checkConnectionString(MyDataSource ds) {
		Connection conn = null;
		try {
			Class.forName(jdbcDriver);
			conn = DriverManager.getConnection(jdbcProtocol + ds.getConnParams(), ds.getUsername(), ds.getPwd());
			String sql = "select 1";
			Statement stmt = conn.createStatement();
			stmt.execute(sql);
			ResultSet rs = stmt.getResultSet();
			rs.close();
			stmt.close();

		} catch (Exception e) {
			logger.error("kingbase数据源错误",e);
			throw new RuntimeException("kingbase数据源错误"+ds.getConnParams(),e);
		}finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {}
		}
		
		return true;
	}
	
	/**
	 * Building a pool runs once per key. The lock-free containsKey check skips locking for known
	 * keys. The second check inside synchronized stops two threads that both missed from building
	 * two pools for one key.
	 */
	@Override
	public boolean startConnectionPool(MyDataSource ds) {
		String connString = ds.getConnParams();
		String dbuser = ds.getUsername();
		String dbpwd = ds.getPwd();
		
		// Example: keys "A;u1;p1" and "A;u2;p2" reach the same connection string under different
		// credentials, so each gets its own pool.
		String key = connString+";"+dbuser+";"+dbpwd;
		if (dbConnections.containsKey(key)) {
			return true;
		}
		
		try {
			// checkConnectionString either returns true or throws, so execution always enters this
			// branch once it returns.
			if (checkConnectionString(ds)) {
				//数据库可用
				synchronized (dbConnections)
		        {
					if (dbConnections.containsKey(key)) {
						return true;
					}
					Class.forName(jdbcDriver);
					
					HikariDataSource dataSource =new HikariDataSource();
					dataSource.setDriverClassName(jdbcDriver);
					dataSource.setJdbcUrl(jdbcProtocol+connString);
					dataSource.setUsername(dbuser);
					dataSource.setPassword(dbpwd);
			        
					String sql = "select 1";
					dataSource.setConnectionTestQuery(sql);
					dataSource.setMaximumPoolSize(25);
					dataSource.setIdleTimeout(30);
					dataSource.setMinimumIdle(30);
					dataSource.setValidationTimeout(2000);
					
					// Runs the test query once through the new pool before publishing it. If that
					// fails, the pool is closed so no unregistered pool keeps connections open.
					JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
					try {
						jdbcTemplate.queryForRowSet(sql);
					} catch (RuntimeException e) {
						dataSource.close();
						throw e;
					}
					
					dbConnections.put(key, jdbcTemplate);
		        }
			}
			
	        return true;	        
		} catch (Exception e) {
			logger.error("关系数据库数据源错误", e);
			throw new RuntimeException("关系数据库无法连接"+connString, e);
		}
	}

	/**
	 * Builds the key exactly as startConnectionPool does, so the lookup finds the pool that call
	 * just ensured.
	 */
	@Override
	public JdbcTemplate getDaoObject(MyDataSource ds) {
		startConnectionPool(ds);
		
		String connString = ds.getConnParams();
		String dbuser = ds.getUsername();
		String dbpwd = ds.getPwd();
		
		String key = connString+";"+dbuser+";"+dbpwd;
		JdbcTemplate ret = dbConnections.get(key);
		return ret;
	}

	@Override
	public List<DataInfo> getDataInfos(MyDataSource ds) {
		List<DataInfo> dataInfos = new ArrayList<DataInfo>();
		JdbcTemplate jdbcTemplate = getDaoObject(ds);
		
		String sql ="select tablename from pg_tables a where a.schemaname='public' order by tablename";
		SqlRowSet rowset = jdbcTemplate.queryForRowSet(sql);
		String tableName = "";
		DataInfo dataInfo = null;
		while (rowset.next()) {
			tableName = rowset.getString(1);
			dataInfo = new DataInfo();
			dataInfo.addTable(tableName);
			dataInfos.add(dataInfo);
		}
		
		return dataInfos;
	}
	
	@Override
	public DataInfo getDataInfo(MyDataSource ds, String dataname) {
		return null;
	}
	
	/**
	 * BeanPropertyRowMapper fills GdbDatasource through the column aliases, so renaming an alias
	 * breaks the property mapping. Only rows with f_dbtype 6 are returned.
	 */
	@Override
	public List<GdbDatasource> queryGdbDatasource(MyDataSource ds) {
		JdbcTemplate jdbcTemplate = getDaoObject(ds);
		String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey, a.f_attribute as linkParam from tbdm_databases a where a.f_dbtype=6";
		List<GdbDatasource> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbDatasource.class));
		return results;
	}

	/**
	 * Returns existing feature classes of feature type 1 whose datasource key equals
	 * ds.getDsKey(), joined to their table rows and ordered by table id.
	 */
	@Override
	public List<GdbItem> queryGdbItems(MyDataSource ds) {
		JdbcTemplate jdbcTemplate = getDaoObject(ds);
		String sql = "select a.f_id as id, a.f_name as tablename, a.f_aliasname as aliasname, b.f_featuretype as featureType ,b.f_geometrytype as geometryType,b.f_featuredatasetid as featuredatasetid " + 
				"  from tbdm_tables a, tbgdb_featureclasses b " + 
				" where a.f_isexist =1 and a.f_id = b.f_datasetid " + 
				"   and b.f_featuretype = 1 " + 
				"   and a.f_datasourcekey = ?" + 
				"   order by a.f_id";
		List<GdbItem> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbItem.class), ds.getDsKey());
		return results;
	}

	/**
	 * Uses the same key filter as queryGdbItems, but restricted to existing feature datasets.
	 */
	@Override
	public List<GdbFeatureDataset> queryGdbFeatureDataset(MyDataSource ds) {
		JdbcTemplate jdbcTemplate = getDaoObject(ds);
		String sql = "select a.f_id as id, a.f_name as name, a.f_aliasname as aliasname,a.f_datasourcekey as datasouceKey " + 
				"  from tbgdb_featuredataset a " + 
				" where a.f_isexist =1 " + 
				"   and a.f_datasourcekey = ? " + 
				" order by a.f_id";
		List<GdbFeatureDataset> results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbFeatureDataset.class), ds.getDsKey());
		return results;
	}

	@Override
	public List<GdbField> queryGdbField(MyDataSource ds, long datasetid) {
		JdbcTemplate jdbcTemplate = getDaoObject(ds);
		// datasetid is formatted with %d, so only a number reaches the SQL text.
		String sql = String.format("select a.f_id as id,a.f_tableid as tableId,a.f_name as fldName,a.f_aliasname as aliasname,a.f_length as fldLength,a.f_fieldtypeid as fldType " + 
				"  from tbdm_fields a where a.f_tableid=%d order by a.f_id",datasetid);
		List<GdbField>  results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(GdbField.class));
		return results;
	}

	/**
	 * Returns the first row whose f_key equals ds.getDsKey(), or null when none matches.
	 */
	@Override
	public GdbDatasource queryGdbDatasourceByKey(MyDataSource ds) {
		GdbDatasource datasource = null;
		JdbcTemplate jdbcTemplate = getDaoObject(ds);
		String sql = "select a.f_id as id,a.f_name as name,a.f_key as dsKey,a.f_dbtype as dbType, a.f_attribute as linkParam from tbdm_databases a "
				+ " where f_key=?";
		List<GdbDatasource> results = jdbcTemplate.query(sql,new BeanPropertyRowMapper(GdbDatasource.class), ds.getDsKey());
		if(results.size()>0) {
			datasource = results.get(0);
		}
		return datasource;
	}

	
	/**
	 * Unpooled connection. Logs and rethrows as a RuntimeException if the driver or connection
	 * fails.
	 */
	private Connection getConn(MyDataSource ds) {
		Connection conn = null;
		try {
			// Loading the driver class registers it with DriverManager before the connection is
			// requested.
			Class.forName(jdbcDriver);
			String url = jdbcProtocol + ds.getConnParams();
			conn = DriverManager.getConnection(url, ds.getUsername(), ds.getPwd());
		} catch (Exception ex) {
			logger.error("",ex);
			throw new RuntimeException("kingbase数据源错误"+ds.getConnParams(),ex);
		}
		return conn;
	}
	/**
	 * Binds every parameter as its toString() text and reads only the columns named in cols. Any
	 * failure is logged and rethrown. Each call opens and closes its own connection.
	 */
	@Override
	public List<Map<String, String>> DoSql(String sql, Object[] objs,MyDataSource ds,List<String> cols) throws Exception {
		PreparedStatement stmt = null;
		Connection con = null;
		ResultSet set = null;
		List<Map<String, String>> values=new ArrayList<Map<String, String>>();
		try {
			con = getConn(ds);
			stmt = con.prepareStatement(sql);
			// objs must be non-null and hold no null element, or a NullPointerException is thrown.
			// Values are bound 1-based in array order.
			for (int i = 0; i < objs.length; i++) {
				stmt.setString(i+1,objs[i].toString());
			}
			set = stmt.executeQuery();
			while (set.next()) {
				//按列名取出每一行的字段值
				HashMap<String, String> map=new HashMap<String, String>();
				for (String col : cols) {
					// Each row becomes a map keyed by the names in cols, with SQL NULL stored as
					// null. A name that is not a result column makes getString throw SQLException.
					String value=set.getString(col);
					map.put(col, value);
				}
				values.add(map);
            }  
			return values;
		} catch (Exception ex) {
			logger.error("",ex);
			throw ex;
		}finally {
			if (set != null) {
				set.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
 	    	
	}
	/**
	 * Returns the part of wkt not covered by the features of layerName that intersect it. That is
	 * the unchanged wkt when no feature intersects, "" when the features cover it entirely, and
	 * otherwise the remaining geometry as WKT.
	 */
	@Override
	public String GetDifference(MyDataSource ds,String Shape, String wkt,String layerName,int srid) throws Exception {
		PreparedStatement stmt = null;
		Connection con = null;
		ResultSet set = null;
		try{
			//1.获取相交部分
			String sql="with t0 as\n"+
 					 " (select :shape\n"+
					 "    from :table\n"+
					 "   where st_intersects(:shape,\n"+
					 "                           ST_GeomFromText(:wkt,:srid)) = 'TRUE'),\n"+
					 "t1 as\n"+
					 " (select  \n"+
					 "         st_astext(:shape) \"WKT\"\n"+
					 "    from t0)\n"+
					"select * from t1";
			// Placeholders are replaced as text. The table and shape names must pass
			// checkIdentifier, and srid is an int. :wkt becomes a bind marker, so the input
			// geometry is sent as a parameter.
			Map<String, String> params = new HashMap<String, String>(16);
			params.put(":table", checkIdentifier(layerName));
			params.put(":shape", checkIdentifier(Shape));
			params.put(":wkt", "?");
			params.put(":srid", String.valueOf(srid));
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sql = sql.replace(entry.getKey(), entry.getValue());
			}
			con = getConn(ds);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, wkt);
			
			set = stmt.executeQuery();
			List<String> intersects=new ArrayList<String>();
			while (set.next()) {
				String value = set.getString(1);
				intersects.add(value);
	        }
			
			//2. 获取相交部分与wkt之间的差集
			String difference=wkt;
			if(intersects.size()>0) {
				WKTReader wktReader = new WKTReader();
				Geometry souGeo = wktReader.read(wkt);
				souGeo.setSRID(srid);
				Geometry difGeo = null;
				Geometry intGeo = null;

				// Unions the whole geometries of the intersecting features. For example, two
				// touching squares merge into one rectangle before the subtraction.
				for(String intersect:intersects) {
					if (intGeo == null) {
						intGeo = wktReader.read(intersect);
					}	else{
						intGeo = intGeo.union(wktReader.read(intersect));
					}
					
					intGeo.setSRID(srid);
				}
				
				// Example: a 10 by 10 square minus a feature covering its left half leaves the
				// right 5 by 10 rectangle, returned as WKT.
				difGeo = souGeo.difference(intGeo);
				difGeo.setSRID(srid);
			
				//差集不为空
				if (difGeo != null && !difGeo.isEmpty()) {
					difference = difGeo.toText();
				}else {
					difference="";
				}
			}


			return difference;
		}catch (Exception ex) {
			logger.error("",ex);
			throw ex;
		}finally {
			if (set != null) {
				set.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Scales sourceArea by the share of wkt's area that differWkt covers. For example, areas 25
	 * and 100 with sourceArea 40 give 10. Any exception is logged and yields 0.0, and an empty
	 * result also yields 0.
	 */
	@Override
	public Double GetArea(MyDataSource ds ,String differWkt, String wkt, int srid,double sourceArea) throws Exception{
		double area=0;
		PreparedStatement stmt = null;
		Connection con = null;
		ResultSet set = null;
		try {
			con = getConn(ds);
		
			// sourceArea and srid are inserted as text, while both geometries are bound as
			// parameters, differWkt first and then wkt.
			String sql="select st_area(ST_GeomFromText(?,:srid)) * "+sourceArea+
					"/ st_area(ST_GeomFromText(?,:srid))";
			sql=sql.replace(":srid", String.valueOf(srid));
			stmt = con.prepareStatement(sql);
			stmt.setString(1,differWkt);
			stmt.setString(2,wkt);

			set = stmt.executeQuery();
 			if (set.next()) {
				area=set.getDouble(1);
 			}
			return area;
		} catch (Exception ex) {
			logger.error("",ex);
			return 0.0;
		}finally {
			if (set != null) {
				set.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}

	}

	/**
	 * 校验表名、字段名等标识符（允许 schema.name 形式）
	 */
	private String checkIdentifier(String name) {
		// Accepts a letter or underscore followed by letters, digits, underscores or $, optionally
		// with one dot and a second such part. "public.roads" passes, while "roads;x" or null
		// throws IllegalArgumentException.
		if (name == null || !name.matches("[\\p{L}_][\\p{L}\\p{N}_$]*(\\.[\\p{L}_][\\p{L}\\p{N}_$]*)?")) {
			throw new IllegalArgumentException("非法的标识符: " + name);
		}
		return name;
	}

	/**
	 * CLOB转String
	 */
	private String clobToString(Clob clob) {
		// Reads line by line and appends without separators, so line breaks are dropped from the
		// result. Any error is logged and null is returned.
		try {
			try (Reader is = clob.getCharacterStream();// 得到流
					BufferedReader br = new BufferedReader(is);) {
				String s = "";
				StringBuilder sb = new StringBuilder();// 执行效率高,线程非安全
				s = br.readLine();
				while (s != null) { // 循环读取字符
					sb.append(s);
					s = br.readLine();
				}
				return sb.toString();
			}
		} catch (Exception ex) {
			logger.error("",ex);
			return null;
		}
	}
}
