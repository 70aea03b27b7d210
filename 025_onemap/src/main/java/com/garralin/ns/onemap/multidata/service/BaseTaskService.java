/*
 * Contract for a task that is run by compute and reports through isCompute whether it has started.
 */
package com.garralin.ns.onemap.multidata.service;

public interface BaseTaskService {

    void compute();

    boolean isCompute();

}
