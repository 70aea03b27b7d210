/*
 * Declares a row that also carries a geometry value.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.basic.geometry.IGeometry;

/**
 * 要素
 */
public interface IFeature extends IRow {

    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);
}
