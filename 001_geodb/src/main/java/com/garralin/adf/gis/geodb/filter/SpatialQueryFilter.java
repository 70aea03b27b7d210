/*
 * Lombok-backed spatial query holder. The single relation defaults to Intersects, while the
 * relation array starts as null.
 */
package com.garralin.adf.gis.geodb.filter;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 空间查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SpatialQueryFilter extends QueryFilter implements ISpatialFilter {
    private IGeometry geometry;
    private String geometryField;
    private SpatialRelationType spatialRel = SpatialRelationType.Intersects;
    private SpatialRelationType[] spatialRels;
}
