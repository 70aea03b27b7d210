// Stand-in for GeoTools' (GeoAPI) FactoryException: a CRS could not be created.
package org.opengis.referencing;

public class FactoryException extends Exception {
    public FactoryException(String message) {
        super(message);
    }

    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
