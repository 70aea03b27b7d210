// Stand-in for GeoTools' PrjFileReader: reads the WKT of a shapefile's .prj into a CRS.
package org.geotools.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class PrjFileReader {
    private final CoordinateReferenceSystem crs;

    /** Reads the channel to its end; the caller closes it. */
    public PrjFileReader(ReadableByteChannel channel) throws IOException, FactoryException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        while (channel.read(buffer) > 0) {
            text.write(buffer.array(), 0, buffer.position());
            buffer.clear();
        }
        crs = CRS.parseWKT(new String(text.toByteArray(), StandardCharsets.ISO_8859_1).trim());
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    public void close() {
    }
}
