/*
 * Declares a feature dataset: a geo dataset that also has a spatial reference and an extent, and
 * can create feature classes inside itself.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 要素数据集
 */
public interface IFeatureDataset extends IGeoDataset {

    ISpatialReferenceSystem getSpatialReferenceSystem();

    IEnvelope getExtent();

    IFeatureClass createFeatureClass(String name, IFields fields, FeatureType featureType, String shapeFieldName, String subtypeFieldName);
}
