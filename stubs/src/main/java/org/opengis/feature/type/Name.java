// Stand-in for GeoTools' (GeoAPI) Name: the name of a feature property; toString() gives the local part.
package org.opengis.feature.type;

public interface Name {
    String getLocalPart();
}
