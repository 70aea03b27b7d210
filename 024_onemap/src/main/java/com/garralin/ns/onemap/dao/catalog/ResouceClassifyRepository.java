/*
 * Manages resource classification nodes under a pid, ordered by sort within each parent. Each
 * parent can have one node flagged through isDefault. All calls run in the interface-level
 * transaction the bulk updates require.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.ResouceClassify;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface ResouceClassifyRepository extends CrudRepository<ResouceClassify,String>, JpaSpecificationExecutor<ResouceClassify> {



    /**
     * Writes isDefault on every child of the parent. Run it before updateDefaultById when
     * switching the default, otherwise it overwrites that single flag.
     */
    @Modifying
    @Query("update ResouceClassify set isDefault=?1 where pid = ?2")
    void updateDefaultByPid(int isDefault,String pid);

    /**
     * Flags one node by id.
     */
    @Modifying
    @Query("update ResouceClassify set isDefault=?1 where id = ?2")
    void updateDefaultById(int isDefault,String id);

    /**
     * Null when the parent has no children yet, so callers must map null before deriving the next
     * sort value.
     */
    @Query("select max(u.sort) from ResouceClassify u where u.pid = ?1")
    Integer queryMaxSortByParentId(String parentId);

    /**
     * Direct children only, ascending by sort.
     */
    @Query("select u from ResouceClassify u where u.pid = ?1 order by u.sort asc")
    List<ResouceClassify> queryByParentId(String parentId);
}
