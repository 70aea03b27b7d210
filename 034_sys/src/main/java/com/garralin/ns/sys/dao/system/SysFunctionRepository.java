/*
 * Stores system functions and lists those of one type.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysFunction;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SysFunctionRepository extends CrudRepository<SysFunction, String>,
        JpaSpecificationExecutor<SysFunction> {

	/**
	 * Functions of one type by ascending sort.
	 */
	@Query("select u from SysFunction u where u.type = ?1 order by u.sort asc")
	List<SysFunction> findFunctionByType(String type);
}
