// Stand-in for GeoTools' FeatureWriter: walks the stored features, then hands out new ones to fill; close() stores them.
package org.geotools.data;

import java.io.Closeable;
import java.io.IOException;

public interface FeatureWriter<T, F> extends Closeable {
    /** True while stored features remain; past them next() makes a new, empty feature. */
    boolean hasNext() throws IOException;

    /** The next feature; the feature handed out before it is kept. */
    F next() throws IOException;

    /** Keeps the current feature. */
    void write() throws IOException;

    @Override
    void close() throws IOException;
}
