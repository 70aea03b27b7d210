/*
 * Geographic bounds in radians. The all-args constructor takes west, south, east and north in that
 * order and overrides the whole-globe defaults.
 */
package com.garralin.ns.proxy.utils.cesium.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 经纬度范围(弧度)，无参构造为全球范围
 */
@Data
@AllArgsConstructor
public class CesiumRectangle {

    private double west = -Math.PI;

    private double south = -Math.PI / 2;

    private double east = Math.PI;

    private double north = Math.PI / 2;

    public CesiumRectangle() {
    }

    public double getWidth() {
        // Bounds that cross the antimeridian are allowed. For example, west 3 and east -3 give -3
        // + 2π - 3, which is about 0.283.
        return east < west ? east + Math.PI * 2 - west : east - west;
    }

    public double getHeight() {
        return north - south;
    }

    /** {south, west} */
    public double[] southwest() {
        // Puts latitude before longitude in both corner arrays.
        return new double[]{south, west};
    }

    /** {north, east} */
    public double[] northeast() {
        return new double[]{north, east};
    }
}
