/*
 * Declares two argument-less sync operations, syncSensor and syncHiddenPoint, returning nothing.
 */
package com.garralin.ns.sx.biz.dzzh.service;

public interface SensorTaskService {
    public void syncSensor();
    public void syncHiddenPoint();
}
