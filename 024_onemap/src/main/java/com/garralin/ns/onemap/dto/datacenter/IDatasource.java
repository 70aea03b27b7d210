package com.garralin.ns.onemap.dto.datacenter;

import com.garralin.ns.onemap.domain.datacenter.MyDataSource;

import java.util.List;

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
}
