/*
 * Tracks service applications. It sets and reads one application's granted flag by id, and fetches
 * a user's application for a service that has state 1.
 */
package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.ServiceApply;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface BizMapServiceApplyRepository extends CrudRepository<ServiceApply, String>,
        JpaSpecificationExecutor<ServiceApply> {

    /**
     * A bulk JPQL update skips the persistence context, so an already loaded ServiceApply keeps
     * its old granted value.
     */
    @Modifying
    @Query("update ServiceApply t set t.granted = ?2 where t.id = ?1")
    void updateGrantStatus(String id, int granted);


    @Query("select t.granted from  ServiceApply t where t.id = ?1")
    Integer getGrantStatus(String id);

    @Query("select t from  ServiceApply t where t.svrid = ?1 and t.userId = ?2 and t.state =1")
    ServiceApply getApplyDataBysvrId(String svrid,String userId);
}
