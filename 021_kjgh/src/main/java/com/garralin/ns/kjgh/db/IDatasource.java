package com.garralin.ns.kjgh.db;

import com.garralin.ns.kjgh.entity.db.MyDataSource;

import java.util.List;
import java.util.Map;

/**
 * 调用getDaoObject 获取SpringJdbc DAO对象操作数据源，也可以转换成JdbcTemplate对象
 */
public interface IDatasource {

    /**
     * 判断连接字符串是否有效
     * @param ds
     * @return
     */
    boolean checkConnectionString(MyDataSource ds);
    /**
     * 启动该数据源连接池，已启动的连接池直接返回
     * @param ds
     * @return
     */
    public boolean startConnectionPool(MyDataSource ds) ;

    /**
     * 关闭并清空所有连接池
     */
    public void destroyConnectionPool();

    /**
     * 获取该数据源的SpringDAO对象，可以转换为各种具体的spring jdbc对象，比如JdbcTemplate等
     * @param ds
     * @return
     */
    Object getDaoObject(MyDataSource ds);

    /**
     * 获取该数据源下的所有数据表或文件信息集合
     * @param ds
     * @return
     */
    List<DataInfo> getDataInfos(MyDataSource ds);

    /**
     * 如果该数据源是整合目录数据源，那么根据数据名获取结构信息
     * @param ds
     * @param dataname
     * @return
     */
    public DataInfo getDataInfo(MyDataSource ds, String dataname);

    /**
     * 获取数据目录之间的数据连接
     */
    List<GdbDatasource> queryGdbDatasource(MyDataSource ds);

    /**
     * 获取单个表属性信息
     */
    List<GdbField> queryGdbField(MyDataSource ds, long datasetid);

    /**
     * 获取数据目录单个表格,条件：要素类型为1
     */
    List<GdbItem> queryGdbItems(MyDataSource ds);

    /**
     * 目录中的图层组信息
     */
    List<GdbFeatureDataset> queryGdbFeatureDataset(MyDataSource ds);

    /**
     * 根据key获取获取数据库连接字符串的信息
     * @param ds
     * @return
     */
    public GdbDatasource queryGdbDatasourceByKey(MyDataSource ds);

    /**
     * 执行sql
     * @param sql
     * @param objs
     * @return
     */
    public List<Map<String,String>> DoSql(String sql,Object[] objs, MyDataSource ds,List<String> cols) throws Exception;

    /***
     * 处理几何
     * @param Shape
     * @param wkt
     * @param layerName
     * @param srid
     * @return
     */
    public String GetDifference(MyDataSource ds, String Shape, String wkt, String layerName, int srid) throws Exception;

    /**
     * 计算面积
     * @param differWkt 地块的wkt
     * @param wkt 预选地挤的wkt
     * @param srid
     * @param sourceArea 计算预选地块面积
     * @return
     * @throws Exception
     */
    public Double GetArea(MyDataSource ds,String differWkt, String wkt, int srid, double sourceArea) throws Exception;
}
