// Stand-in for GeoTools' ServiceException: an error reported by (or about) a web service call.
package org.geotools.ows;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
