/*
 * Names the spatial relations that a spatial filter can test.
 */
package com.garralin.adf.gis.geodb.filter;

/**
 * 空间关系
 */
public enum SpatialRelationType {
    Unknown,
    Intersects,
    Equals,
    Contains,
    Within,
    Crosses,
    Disjoint,
    Overlaps,
    Touches
}
