/*
 * Exposes only the inherited CRUD and specification operations for Statistic rows keyed by String
 * id.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.Statistic;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface StatisticRepository extends CrudRepository<Statistic,String>, JpaSpecificationExecutor<Statistic> {



}
