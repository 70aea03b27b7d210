/*
 * Stores one record per flow statistics task. It looks records up by task id, task name or user,
 * and deletes by task id. The interface-level @Transactional wraps each call, which the bulk
 * delete needs.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.FlowStatistic;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
* @Description: 统计应用操作层
*/

@Transactional
public interface FlowStatisticRepository extends CrudRepository<FlowStatistic,String>, JpaSpecificationExecutor<FlowStatistic> {


    /**
     * Single-result query: null when no task matches, and an exception if several rows share the
     * task id.
     */
    @Query("select u from FlowStatistic u  where u.taskId = ?1")
    FlowStatistic findTaskWktByTaskId(String taskId);

    /**
     * Newest first by beginTime, so page 0 of size 10 holds the user's ten most recently started
     * tasks.
     */
    @Query("select u from FlowStatistic u  where u.userId = ?1 order by u.beginTime desc ")
    Page<FlowStatistic> findTaskIdByUserId(String userId, Pageable pageable);

    /**
     * Task names are expected to be unique; a duplicate name makes this single-result query throw.
     */
    @Query("select u from FlowStatistic u  where u.taskName = ?1")
    FlowStatistic findTaskIdByTaskName(String taskName);

    /**
     * Bulk delete without loading entities, so no entity callbacks or cascades run for the removed
     * row.
     */
    @Modifying
    @Query("delete from FlowStatistic u  where u.taskId = ?1")
    void deleteTaskByTaskId(String taskId);


}
