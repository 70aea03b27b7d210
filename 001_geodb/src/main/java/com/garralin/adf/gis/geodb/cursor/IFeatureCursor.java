/*
 * Declares the feature counterpart of the row cursor: it reads, inserts, updates and deletes
 * features until it is released.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 要素游标（查询、插入、更新）
 */
public interface IFeatureCursor {

    IFields getFields();

    IFeature nextFeature();

    boolean insertFeature(IFeature feature);

    boolean updateFeature(IFeature feature);

    boolean deleteFeature();

    void release();
}
