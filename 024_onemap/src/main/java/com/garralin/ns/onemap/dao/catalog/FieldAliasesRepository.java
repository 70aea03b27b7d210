/*
 * Reads field alias rows grouped under a parent id (pid). It serves substring search, next-sort
 * lookup and duplicate-alias checks. Writes go through the inherited CrudRepository methods.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.FieldAliases;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
* @Description: 字段别名服务层
*/

public interface FieldAliasesRepository extends CrudRepository<FieldAliases,String>, JpaSpecificationExecutor<FieldAliases> {


    /**
     * Gives each distinct pid that occurs in the alias table, in no guaranteed order.
     */
    @Query("select distinct  u.pid from FieldAliases u ")
    List<String> findPidList();


    /**
     * 模糊查询
     * @param fieldName
     * @param pageable
     * @return
     */
    @Query("select u from FieldAliases u where u.name like %?1% or u.aliases like %?1%")
    Page<FieldAliases> findFieldByFilter(String fieldName,Pageable pageable);


    /**
     * max returns null when the parent has no rows yet. A caller computing the next sort must map
     * null to a start value before adding one, for example 3 becomes 4.
     */
    @Query("select max(u.sort) from FieldAliases u where  u.pid = ?1")
    Integer queryMaxSortByParentId(String fieldId);

    /**
     * Counts exact alias matches under one parent. A result above zero means the alias already
     * exists there; the name column is not checked.
     */
    @Query("select count(u) from FieldAliases u where u.pid = ?1 and u.aliases = ?2")
    Integer queryExist(String pid,String fieldName);

}
