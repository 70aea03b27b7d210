/*
 * Gives Object2Token entities CRUD by String id and Specification filtering, with nothing added.
 */
package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.Object2Token;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface Object2TokenRepository extends CrudRepository<Object2Token, String>, JpaSpecificationExecutor<Object2Token> {
}
