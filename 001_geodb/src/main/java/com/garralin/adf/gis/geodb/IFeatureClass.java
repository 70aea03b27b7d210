package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

/**
 * 要素类
 */
public interface IFeatureClass extends ITable {

    /**
     * 获取空间参考系
     *
     * @return ISpatialReferenceSystem
     */
    ISpatialReferenceSystem getSpatialReferenceSystem();

    /**
     * 获取范围
     *
     * @return IEnvelope
     */
    IEnvelope getExtent();

    /**
     * 获取OID字段名称
     */
    String getOidFieldName();

    /**
     * 获取字段定义集
     *
     * @return IFields
     */
    IFields getFields();

    /**
     * 获取要素类型
     */
    FeatureType getFeatureType();

    /**
     * 获取几何类型
     */
    GeometryType getGeometryType();

    /**
     * 获取要素容差
     */
    Double getTolerance();

    /**
     * 获取坐标类型
     */
    CoordinateType getCoordinateType();

    /**
     * 获取Shape字段名称
     */
    String getShapeFieldName();

    /**
     * 获取子类型字段名称
     */
    String getSubTypeFieldName();

    // region 字段相关

    /**
     * 添加字段
     *
     * @return boolean
     */
    boolean addField(IField field);

    /**
     * 修改字段
     *
     * @return boolean
     */
    boolean alterField(String oldFieldName, IField newField);

    /**
     * 修改字段别称
     *
     * @return boolean
     */
    boolean alterFieldAliasName(String fieldName, String aliasName);

    /**
     * 删除字段
     *
     * @return boolean
     */
    boolean deleteField(final String fieldName);

    // region 数据操纵

    /**
     * 更新范围
     *
     * @return IEnvelope
     */
    IEnvelope updateExtent();

    /**
     * 修改范围
     *
     * @param extent 新范围
     * @return boolean
     */
    boolean changeExtent(final IEnvelope extent);

    // region 数据查询

    /**
     * 要素个数
     *
     * @param queryFilter 查询条件
     * @return long
     */
    long featureCount(final IQueryFilter queryFilter);

    /**
     * 创建空间索引
     */
    boolean createSpatialIndex();

    /**
     * 删除空间索引
     *
     * @return boolean
     */
    boolean deleteSpatialIndex();

    /**
     * 获取要素
     *
     * @return IFeature
     */
    IFeature getFeature(final Object oid);

    /**
     * 构建要素
     *
     * @return IFeature
     */
    IFeature createFeature();

    /**
     * 查询要素
     *
     * @param queryFilter 查询条件
     */
    IFeatureCursor searchFeature(final IQueryFilter queryFilter);

    /**
     * 插入单条要素，适用于插入要素较少的场景
     *
     * @return IFeatureCursor
     */
    IFeatureCursor insertFeature();

    /**
     * 批量插入要素，适用于插入要素较多的场景
     *
     * @return IFeatureCursor
     */
    IFeatureCursor batchInsertFeature();

    /**
     * 修改要素
     *
     * @return IFeatureCursor
     */
    IFeatureCursor updateFeature(final IQueryFilter queryFilter);

    /**
     * 删除单个要素
     *
     * @param oid 要素id
     */
    boolean deleteFeature(final Object oid);

    /**
     * 删除要素
     *
     * @param queryFilter 查询条件
     */
    long deleteFeature(final IQueryFilter queryFilter);

    // endregion

}
