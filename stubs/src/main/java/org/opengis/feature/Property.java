// Stand-in for GeoTools' (GeoAPI) Property: one named value of a feature.
package org.opengis.feature;

import org.opengis.feature.type.Name;

public interface Property {
    Name getName();

    Object getValue();
}
