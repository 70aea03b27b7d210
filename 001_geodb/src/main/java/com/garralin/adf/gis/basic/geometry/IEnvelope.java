/*
 * Bounding rectangle with x, y and z bounds that is itself a geometry, so it can be unioned,
 * projected or written out like any other geometry.
 */
package com.garralin.adf.gis.basic.geometry;

import org.locationtech.jts.geom.Coordinate;

/**
 * 外包矩形
 */
public interface IEnvelope extends IGeometry {

    double getXMin();

    void setXMin(double xMin);

    double getYMin();

    void setYMin(double yMin);

    double getXMax();

    void setXMax(double xMax);

    double getYMax();

    void setYMax(double yMax);

    double getZMin();

    void setZMin(double zMin);

    double getZMax();

    void setZMax(double zMax);

    /**
     * Sets only the x/y bounds; the z bounds keep their values.
     */
    void setRange(double xMin, double yMin, double xMax, double yMax);

    /**
     * 外扩dx、dy；asRatio为true时按宽高的比例外扩
     */
    void expand(double dx, double dy, boolean asRatio);

    Coordinate getCenter();

    double getWidth();

    double getHeight();
}
