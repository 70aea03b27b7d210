// Stand-in for GeoTools' SimpleFeatureCollection.
package org.geotools.data.simple;

public interface SimpleFeatureCollection {
    SimpleFeatureIterator features();
}
