/*
 * Declares a grouping dataset that can create both feature classes and plain tables beneath
 * itself.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 分组数据集
 */
public interface IGroupDataset extends IGeoDataset {

    IFeatureClass createFeatureClass(String name, IFields fields, FeatureType featureType, String shapeFieldName, String subtypeFieldName);

    ITable createTable(String name, IFields fields);
}
