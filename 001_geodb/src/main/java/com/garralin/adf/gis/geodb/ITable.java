package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

/**
 * 表
 */
public interface ITable extends IGeoDataset {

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

    // region 数据查询

    /**
     * 构建Row
     */
    IRow createRow();

    /**
     * 获取行
     */
    IRow getRow(final Object oid);

    /**
     * 行个数
     *
     * @param queryFilter 查询条件
     * @return long
     */
    long count(final IQueryFilter queryFilter);

    /**
     * 查询行
     *
     * @param queryFilter 查询条件
     */
    ICursor searchRow(final IQueryFilter queryFilter);


    /**
     * 插入单条行，适用于插入数据较少的场景
     */
    ICursor insertRow();

    /**
     * 批量插入行，适用于插入数据较多的场景
     *
     * @return ICursor
     */
    ICursor batchInsertRow();

    /**
     * 修改行
     *
     * @return ICursor
     */
    ICursor updateRow(final IQueryFilter queryFilter);

    /**
     * 删除单行
     *
     * @param oid 行id
     */
    boolean deleteRow(final Object oid);

    /**
     * 删除行
     *
     * @param queryFilter 查询条件
     */
    long deleteRow(final IQueryFilter queryFilter);

    // endregion
}
