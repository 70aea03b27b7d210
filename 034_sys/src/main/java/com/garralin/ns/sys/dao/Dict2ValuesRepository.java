/*
 * Gives CRUD, paging and specification queries for Dict2Values keyed by a String id, with no
 * queries of its own.
 */
package com.garralin.ns.sys.dao;

import com.garralin.ns.sys.domain.Dict2Values;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface Dict2ValuesRepository extends JpaRepository<Dict2Values, String>, JpaSpecificationExecutor<Dict2Values> {
}
