/*
 * Gives CRUD and specification queries for MapDataType3D keyed by a String id.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.MapDataType3D;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface MapDataType3DRepository extends CrudRepository<MapDataType3D, String>,
        JpaSpecificationExecutor<MapDataType3D> {
}
