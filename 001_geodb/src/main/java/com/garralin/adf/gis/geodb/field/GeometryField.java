/*
 * Field description for a geometry column. It adds the geometry type, coordinate type and spatial
 * reference, and every constructor sets the field type to Shape.
 */
package com.garralin.adf.gis.geodb.field;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 几何字段
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GeometryField extends Field {
    private GeometryType geometryType = GeometryType.Unknown;
    /**
     * XY stays unless the five-argument constructor or the setter supplies another coordinate
     * type.
     */
    private CoordinateType coordinateType = CoordinateType.XY;
    private ISpatialReferenceSystem spatialReferenceSystem;

    public GeometryField() {
        setFieldType(FieldType.Shape);
    }

    public GeometryField(String name, String aliasName, GeometryType geometryType, ISpatialReferenceSystem spatialReferenceSystem) {
        super(name, aliasName, FieldType.Shape);
        this.geometryType = geometryType;
        this.spatialReferenceSystem = spatialReferenceSystem;
    }

    public GeometryField(String name, String aliasName, GeometryType geometryType, ISpatialReferenceSystem spatialReferenceSystem,
                         CoordinateType coordinateType) {
        this(name, aliasName, geometryType, spatialReferenceSystem);
        this.coordinateType = coordinateType;
    }
}
