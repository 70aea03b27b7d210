// Stand-in for GeoTools' (GeoAPI) SimpleFeatureType: name, CRS and ordered attributes (name + Java type).
package org.opengis.feature.simple;

import java.util.ArrayList;
import java.util.List;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * GeoAPI's SimpleFeatureType is an interface; this class adds getAttributeName, getBinding and
 * getGeometryIndex, which it lacks.
 */
public class SimpleFeatureType {
    private final String typeName;
    private final CoordinateReferenceSystem crs;
    private final List<String> names;
    private final List<Class<?>> bindings;

    public SimpleFeatureType(String typeName, CoordinateReferenceSystem crs, List<String> names, List<Class<?>> bindings) {
        this.typeName = typeName;
        this.crs = crs;
        this.names = new ArrayList<>(names);
        this.bindings = new ArrayList<>(bindings);
    }

    public String getTypeName() {
        return typeName;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    public int getAttributeCount() {
        return names.size();
    }

    public String getAttributeName(int index) {
        return names.get(index);
    }

    public Class<?> getBinding(int index) {
        return bindings.get(index);
    }

    public int indexOf(String name) {
        return names.indexOf(name);
    }

    /** Index of the first geometry attribute, or -1. */
    public int getGeometryIndex() {
        for (int i = 0; i < bindings.size(); i++) {
            if (Geometry.class.isAssignableFrom(bindings.get(i))) return i;
        }
        return -1;
    }
}
