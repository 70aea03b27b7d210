/*
 * Declares accessors for the engine's connection settings, plus a version, a record flag and a
 * check() call that clients run before reading them.
 */
package com.garralin.ns.geoserver3.service;

public interface IGeoserver3ConfigService {
    String getUrl();

    String getApplicationGuid();

    String getAccessKey();

    boolean saveRecord();

    String getVersion();

    void check();
}
