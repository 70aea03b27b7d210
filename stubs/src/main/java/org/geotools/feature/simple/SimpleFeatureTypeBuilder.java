// Stand-in for GeoTools' SimpleFeatureTypeBuilder: collects name, CRS and attributes into a SimpleFeatureType.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class SimpleFeatureTypeBuilder {
    private String name;
    private CoordinateReferenceSystem crs;
    private final List<String> names = new ArrayList<>();
    private final List<Class<?>> bindings = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setCRS(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    public void add(String name, Class<?> binding) {
        names.add(name);
        bindings.add(binding);
    }

    /**
     * Name, CRS and attributes stay set after building, unlike GeoTools, which resets the builder,
     * so a second type would append to the first one's attributes.
     */
    public SimpleFeatureType buildFeatureType() {
        if (name == null) throw new IllegalArgumentException("No name set for the feature type");
        return new SimpleFeatureType(name, crs, names, bindings);
    }
}
