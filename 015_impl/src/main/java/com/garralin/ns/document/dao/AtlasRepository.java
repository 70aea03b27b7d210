/*
 * Spring Data repository for Atlas rows. It adds a name lookup, a recursive query for descendant
 * ids and helpers keyed by parent to the generic CRUD and Specification queries.
 */
package com.garralin.ns.document.dao;

import com.garralin.ns.document.domain.Atlas;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface AtlasRepository extends JpaRepository<Atlas, String>, JpaSpecificationExecutor<Atlas> {

    /**
     * Exact match on name; may return several rows or none.
     */
    @Query("select a from Atlas a where a.name = ?1")
    List<Atlas> queryOne(String name);

    /** 某节点下所有子孙节点的 id */
    @Query(value = "with recursive t as (select f_id from tb_document_atlas where f_pid = ?1"
            + " union all select c.f_id from tb_document_atlas c join t on c.f_pid = t.f_id) select f_id from t", nativeQuery = true)
    List<String> queryIdsByParentId(String id);

    /**
     * Yields null when the parent has no children, since max over no rows is null.
     */
    @Query("select max(a.sort) from Atlas a where a.pid = ?1")
    Integer queryMaxSortByParentId(String pid);

    @Query("select a from Atlas a where a.pid = ?1 order by a.sort")
    List<Atlas> queryByParentId(String pid);
}
