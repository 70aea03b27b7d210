// Stand-in for GeoTools' SimpleFeatureIterator.
package org.geotools.data.simple;

import java.util.NoSuchElementException;
import org.opengis.feature.simple.SimpleFeature;

public interface SimpleFeatureIterator extends AutoCloseable {
    boolean hasNext();

    SimpleFeature next() throws NoSuchElementException;

    @Override
    void close();
}
