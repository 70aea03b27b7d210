/*
 * Declares log saving: one call takes a log string, and one takes none.
 */
package com.garralin.ns.proxy.service;

public interface AsyncService {
    void saveLogInfo(String log);
    void saveLogInfoByTime();
}
