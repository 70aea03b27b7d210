// Stand-in for GeoTools' ShapefileDataStoreFactory: opens or creates a ShapefileDataStore for a .shp URL.
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;

public class ShapefileDataStoreFactory {
    /** Parameter "url": the URL (or File) of the .shp file. */
    public static final Param URLP = new Param("url");

    /** The new store's files are written by createSchema. */
    public ShapefileDataStore createNewDataStore(Map<String, Serializable> params) throws IOException {
        Object url = params.get(URLP.key);
        if (url instanceof File) url = ((File) url).toURI().toURL();
        if (!(url instanceof URL)) throw new IOException("Parameter " + URLP.key + " must be the .shp URL");
        return createDataStore((URL) url);
    }

    public ShapefileDataStore createDataStore(URL url) throws IOException {
        return new ShapefileDataStore(url);
    }

    /** Stand-in for GeoTools' DataAccessFactory.Param: a named store parameter. */
    public static class Param {
        public final String key;

        public Param(String key) {
            this.key = key;
        }
    }
}
