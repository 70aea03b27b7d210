/*
 * Spring Data repository for FileData rows. Besides generic CRUD and Specification queries, it
 * finds a parent's highest sort value and walks the f_pid tree with recursive SQL to load a node
 * with its subtree or list descendant ids. It can also bulk-delete rows by a list of ids.
 */
package com.garralin.ns.document.dao;

import com.garralin.ns.document.domain.FileData;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface FileRepository extends JpaRepository<FileData, String>, JpaSpecificationExecutor<FileData> {

    /**
     * Null when the parent has no children, as max over no rows is null.
     */
    @Query("select max(f.sort) from FileData f where f.pid = ?1")
    Integer queryMaxSortByParentId(String pid);

    /** 节点本身及其所有子孙节点 */
    @Query(value = "with recursive t as (select * from tb_document_file where f_id = ?1"
            + " union all select c.* from tb_document_file c join t on c.f_pid = t.f_id) select * from t", nativeQuery = true)
    List<FileData> queryFileDataByByParentId(String id);

    /**
     * This bulk JPQL delete opens its own transaction when none is active. It removes rows without
     * loading them as entities, so entity callbacks do not fire.
     */
    @Transactional
    @Modifying
    @Query("delete from FileData f where f.id in ?1")
    void deleteFileDataByIds(List<String> ids);

    /** 某节点下所有子孙节点的 id */
    @Query(value = "with recursive t as (select f_id from tb_document_file where f_pid = ?1"
            + " union all select c.f_id from tb_document_file c join t on c.f_pid = t.f_id) select f_id from t", nativeQuery = true)
    List<String> queryIdsByParentId(String id);
}
