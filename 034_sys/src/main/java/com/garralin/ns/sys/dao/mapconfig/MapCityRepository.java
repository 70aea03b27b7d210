/*
 * Gives CRUD and specification queries for MapCity keyed by a String id.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.MapCity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface MapCityRepository extends CrudRepository<MapCity, String>,
        JpaSpecificationExecutor<MapCity> {
}
