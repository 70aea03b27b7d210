/*
 * Reads system menus of one system, either all of them or only the given ids, in sort order.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysMenu;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SysMenuRepository extends CrudRepository<SysMenu, String>,
        JpaSpecificationExecutor<SysMenu> {

	/**
	 * Every menu of the system, ordered by sort.
	 */
	@Query("select u from SysMenu u where u.systemId = ?1 order by u.sort asc")
	List<SysMenu> findAllMenu(int systemId);

	/**
	 * Ids outside the given system are skipped.
	 */
	@Query("select u from SysMenu u where u.id in ?1 and u.systemId = ?2 order by u.sort asc")
	List<SysMenu> findAllMenuByIds(List<String> ids, int systemId);
}
