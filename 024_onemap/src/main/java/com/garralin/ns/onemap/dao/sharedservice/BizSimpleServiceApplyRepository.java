/*
 * Queries simple service applications by user and service id, skipping any in state 2, and counts
 * every application for a service in any state.
 */
package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.SimpleServiceApply;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface BizSimpleServiceApplyRepository extends CrudRepository<SimpleServiceApply, String>,
        JpaSpecificationExecutor<SimpleServiceApply> {

    /**
     * Single-result form of the next query: it throws if the user has more than one application
     * for the service outside state 2, while the list form returns them all.
     */
    @Query("select u from SimpleServiceApply u where u.userId = ?1 and u.svrid = ?2 and u.state <>2")
    SimpleServiceApply queryByUserIdSvrId(String userId, String svrid);


    @Query("select u from SimpleServiceApply u where u.userId = ?1 and u.svrid = ?2 and u.state <>2")
    List<SimpleServiceApply> queryListByUserIdSvrId(String userId, String svrid);

    /**
     * Counts applications in every state, including state 2.
     */
    @Query("select count(u.id) from SimpleServiceApply u where u.svrid = ?1")
    Integer countByServiceId(String serviceId);

    /**
     * Batch form of the list query, covering several service ids for one user.
     */
    @Query("select u from SimpleServiceApply u where u.userId = ?1 and u.svrid in (?2) and u.state <>2")
    List<SimpleServiceApply> getSimpleServiceAppliesByIds(String userId,List<String> svrids);
}
