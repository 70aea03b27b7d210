/*
 * Extends the attribute query with a geometry, the geometry field to test it against, and one or
 * several spatial relations combined with OR.
 */
package com.garralin.adf.gis.geodb.filter;

import com.garralin.adf.gis.basic.geometry.IGeometry;

/**
 * 空间查询条件
 */
public interface ISpatialFilter extends IQueryFilter {

    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);

    String getGeometryField();

    void setGeometryField(String geometryField);

    SpatialRelationType getSpatialRel();

    void setSpatialRel(SpatialRelationType spatialRel);

    /**
     * 多个空间关系（或），设置后优先于spatialRel
     */
    SpatialRelationType[] getSpatialRels();

    void setSpatialRels(SpatialRelationType[] spatialRels);
}
