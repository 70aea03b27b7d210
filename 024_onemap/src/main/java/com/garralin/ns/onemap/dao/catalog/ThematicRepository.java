/*
 * Exposes only the inherited CRUD and specification operations for Thematic rows keyed by String
 * id.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.Thematic;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface ThematicRepository extends CrudRepository<Thematic,String>, JpaSpecificationExecutor<Thematic> {



}
