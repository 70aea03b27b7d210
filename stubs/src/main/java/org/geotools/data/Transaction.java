// Stand-in for GeoTools' Transaction: only AUTO_COMMIT (each writer's changes are stored when it closes).
package org.geotools.data;

public interface Transaction {
    Transaction AUTO_COMMIT = new Transaction() {
    };
}
