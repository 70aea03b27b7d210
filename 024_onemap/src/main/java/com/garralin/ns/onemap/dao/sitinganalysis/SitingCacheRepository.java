/*
 * Spring Data repository giving inherited CRUD and specification-based queries for SitingCache
 * entities, whose primary key is a String.
 */
package com.garralin.ns.onemap.dao.sitinganalysis;

import com.garralin.ns.onemap.domain.sitinganalysis.SitingCache;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface SitingCacheRepository extends CrudRepository<SitingCache,String>, JpaSpecificationExecutor<SitingCache> {

}
