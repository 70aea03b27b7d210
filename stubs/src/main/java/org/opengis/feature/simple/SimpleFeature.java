// Stand-in for GeoTools' (GeoAPI) SimpleFeature: one record of a flat feature type (geometry + attributes).
package org.opengis.feature.simple;

import java.util.Collection;
import org.opengis.feature.Property;

public interface SimpleFeature {
    SimpleFeatureType getFeatureType();

    Object getAttribute(int index);

    /** Sets the attribute of that name, converted to its type; an unknown name throws IllegalArgumentException. */
    void setAttribute(String name, Object value);

    /** The value of the type's first geometry attribute. */
    Object getDefaultGeometry();

    /** Every attribute, in type order. */
    Collection<Property> getProperties();
}
