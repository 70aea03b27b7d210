/*
 * Broad kind of a spatial reference: geographic, projected or undetermined.
 */
package com.garralin.adf.gis.basic.geometry;

/**
 * 空间参考类型
 */
public enum SpatialReferenceSystemType {
    Unknown,
    Geographic,
    Projected
}
