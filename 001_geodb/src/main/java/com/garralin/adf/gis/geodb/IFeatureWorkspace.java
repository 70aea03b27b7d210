package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.raster.info.PixelDataType;

import java.util.List;
import java.util.Map;

/**
 * 表示拥有IGeoDataset对象的工作空间，并支持各种IGeoDataset对象的创建和打开操作。
 */
public interface IFeatureWorkspace {

    // region 属性

    /**
     * 获取数据库连接字符串
     */
    String getConnectionString();

    /**
     * 得到创建工作空间的工作空间工厂
     *
     * @return  IWorkspaceFactory
     */
    IWorkspaceFactory getWorkspaceFactory();

    /**
     * 工作空间是否已连接
     * @return 是否连接
     */
    boolean getOpened();

    /**
     * 打开数据存储
     *
     * @return boolean
     */
    boolean open();

    /**
     * 关闭连接
     */
    void close();

    /**
     * 工作空间对象Copy
     *
     * @return  IFeatureWorkspace
     */
    IFeatureWorkspace clone();

    /**
     * 同步当前工作空间内容
     */
    void synchronize();

    /**
     * 同步数据集（注册或取消注册）
     *
     * @param datasetName  数据集（要素数据集或者要素类的名称）
     */
    void synchronizeDataset(String datasetName);

    /**
     * 获取全部数据集
     *
     * @return List<IGeoDataset>
     */
    List<IGeoDataset> getDatasets();

    /**
     * 通过类型获取数据集
     *
     * @return List<IGeoDataset>
     */
    List<IGeoDataset> getDatasets(GeoDatasetType... datasetType);

    /**
     * 获取指定类型的所有数据集名称
     *
     * @param geoDatasetType 数据集类型
     * @return List<String>
     */
    List<String> getDatasetNames(GeoDatasetType geoDatasetType);

    /**
     * Dataset是否存在
     * @param datasetName 数据集名称
     */
    boolean datasetExist(String datasetName);

    /**
     * 打开数据集
     *
     * @param geoDatasetName 数据集名称
     * @return IGeoDataset
     */
    IGeoDataset openGeoDataset(String geoDatasetName);

    // endregion

    // region 事务操作方法

    /**
     * 判断是否会话开启事务
     */
    boolean getInTransaction();

    /**
     * 开启事务
     */
    void beginTransaction();

    /**
     * 提交事务
     */
    void commitTransaction();

    /**
     * 事务回滚
     */
    void rollbackTransaction();

    // endregion

    // region sql操作方法

    /**
     * 执行新增更新删除
     * @param sql sql语句
     */
    int excuteSql(String sql);

    /**
     * 执行新增更新删除，
     * @param sql sql语句
     * @param params 参数
     */
    int excuteSql(String sql,Object... params);

    /**
     * 执行查询sql，返回游标
     * @param sql sql语句
     */
    ICursor excuteQuerySql(String sql);

    /**
     * 执行查询sql，返回游标
     * @param sql sql语句
     * @param params 参数
     */
    ICursor excuteQuerySql(String sql,Object... params);

    /**
     * 执行sql查询
     * @param sql sql语句
     * @param params 参数
     */
    Object queryScalar(String sql, Object... params);

    /**
     * 执行sql查询
     * @param sql sql语句
     * @param params 参数
     */
    Map<String, Object> queryOne(String sql, Object... params);

    /**
     * 执行sql查询
     * @param sql sql语句
     * @param params 参数
     */
    List<Map<String, Object>> queryList(String sql, Object... params);

    /**
     * 执行sql查询，判断是否有数据
     * @param sql sql语句
     * @param params 参数
     */
    boolean dataExist(String sql, Object... params);

    // endregion

    // region 矢量数据相关

    /**
     * 打开要素数据集
     *
     * @param featureDatasetName 要素数据集名称
     * @return IFeatureDataset
     */
    IFeatureDataset openFeatureDataset(String featureDatasetName);

    /**
     * 创建要素数据集
     *
     * @param featureDatasetName 要素数据集名称
     * @param spatialReferenceSystem 空间参考系
     * @return IFeatureDataset
     */
    IFeatureDataset createFeatureDataset(String featureDatasetName, ISpatialReferenceSystem spatialReferenceSystem);

    /**
     * 打开要素类
     * @param featureClassName 要素类名称
     * @return IFeatureClass
     */
    IFeatureClass openFeatureClass(String featureClassName);

    /**
     * 创建要素类
     *
     * @param featureClassName 要素类名称
     * @param fields 字段定义集
     * @param featureType 要素类型
     * @param shapeFieldName Shape字段名称
     * @param subtypeFieldName 子类型字段名称
     * @return IFeatureClass
     */
    IFeatureClass createFeatureClass(String featureClassName, IFields fields, FeatureType featureType, String shapeFieldName, String subtypeFieldName);

    /**
     * 打开表
     * @param tableName 表名
     */
    ITable openTable(String tableName);

    /**
     * 创建表
     * @param tableName 表名
     * @param fields 字段定义集
     */
    ITable createTable(String tableName, IFields fields);

    /**
     * 打开视图
     * @param viewDatasetName 视图名称
     */
    ITableView openTableView(String viewDatasetName);

    /**
     * 创建视图
     * @param viewDatasetName 视图名称
     * @param definitionSql 视图定义sql
     */
    ITableView createTableView(String viewDatasetName, String definitionSql);

    // endregion

    // region 影像数据相关

    /**
     * 打开镶嵌数据集
     *
     * @param mosaicDatasetName 镶嵌数据集名称
     * @return IMosaicDataset
     */
    IMosaicDataset openMosaicDataset(String mosaicDatasetName);

    /**
     * 创建镶嵌数据集
     *
     * @param mosaicDatasetName 镶嵌数据集名称
     * @param fields 字段定义集
     * @param spatialReferenceSystem 空间参考系
     * @param bandCount 波段数
     * @param pixelDataType 像素类型
     * @return IMosaicDataset
     */
    IMosaicDataset createMosaicDataset(String mosaicDatasetName, IFields fields, ISpatialReferenceSystem spatialReferenceSystem, int bandCount, PixelDataType pixelDataType);

    // endregion

    // region 分组相关

    /**
     * 创建分组
     *
     * @param groupName 分组名称
     * @param groupAlias 分组别名
     */
    IGroupDataset createGroupDataset(String groupName, String groupAlias);

    /**
     * 打开分组
     *
     * @param groupName 分组名称
     */
    IGroupDataset openGroupDataset(String groupName);

    // endregion


}
