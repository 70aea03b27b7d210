/*
 * Spring Data repository for bookmark rows keyed by a string id, giving CRUD, specification
 * queries and one derived count.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysUserBookMark;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface SysUserBookMarkRepository extends CrudRepository<SysUserBookMark, String>,
        JpaSpecificationExecutor<SysUserBookMark> {

	/**
	 * Counts rows whose name and userId both equal the arguments; it returns zero when none match.
	 */
	int countByNameAndUserId(String name, String userId);
}
