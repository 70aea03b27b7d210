// Stand-in for GeoTools' (GeoAPI) TransformException: a coordinate could not be transformed.
package org.opengis.referencing.operation;

public class TransformException extends Exception {
    public TransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
