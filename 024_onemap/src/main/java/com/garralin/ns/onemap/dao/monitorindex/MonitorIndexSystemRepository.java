/*
 * Repository for MonitorIndexSystem nodes, keyed by a long id and grouped by pid and by tag. Nodes
 * of one pid are read ordered by the order field, which updateOrder rewrites one node at a time,
 * while updateTag and deleteByTag act on every node of a tag in a single statement. The
 * interface-level @Transactional supplies the transaction for the @Modifying queries, each
 * returning the rows affected.
 */
package com.garralin.ns.onemap.dao.monitorindex;

import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexSystem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName MonitorIndexSystemRepository
 */
@Transactional
public interface MonitorIndexSystemRepository extends CrudRepository<MonitorIndexSystem,Long>
        ,JpaSpecificationExecutor<MonitorIndexSystem> {

    @Query("select t from MonitorIndexSystem t where t.pid = ?1 order by t.order")
    List<MonitorIndexSystem> findAllByPid(long pid);

    @Query("select t from MonitorIndexSystem t where t.tag = ?1 and t.pid = ?2 order by t.order")
    List<MonitorIndexSystem> findAllByTagAndPid(String tag, long pid);

    /**
     * Returns one node or null when tag, pid and name match nothing.
     */
    @Query("select t from MonitorIndexSystem t where t.tag = ?1 and t.pid = ?2 and t.name = ?3")
    MonitorIndexSystem findOneByTagAndPidAndName(String tag, long pid,String name);

    /**
     * Counts nodes referring to this index id; 0 means no node uses it.
     */
    @Query("select count(t) from MonitorIndexSystem t where t.indexId = ?1")
    Integer countByIndexId(String indexId);

    @Query("select distinct t.tag from MonitorIndexSystem t")
    List<String> findAllTags();

    @Modifying
    @Query("update MonitorIndexSystem t set t.order = ?2 where t.id = ?1")
    Integer updateOrder(long id,int order);

    /**
     * Removes every node of the tag in one statement without loading the entities first.
     */
    @Modifying
    @Query("delete from MonitorIndexSystem t where t.tag = ?1")
    Integer deleteByTag(String tag);

    /**
     * Renames the tag on all nodes carrying it; if newTag already exists, both groups end up under
     * one tag.
     */
    @Modifying
    @Query("update MonitorIndexSystem t set t.tag = ?2 where t.tag = ?1")
    Integer updateTag(String oldTag, String newTag);
}
