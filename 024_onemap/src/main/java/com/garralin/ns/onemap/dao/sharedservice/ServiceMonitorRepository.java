/*
 * Gathers service monitoring figures from ServiceMonitor and the v_service_monitor view: distinct
 * services and users, services with successful calls, success and failure totals, and call counts
 * per service. It also holds two writes, one to the granted flag of ServiceApply and one that
 * renames the user on access record rows. The class-level @Transactional covers those @Modifying
 * statements.
 */
package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.ServiceMonitor;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface ServiceMonitorRepository extends CrudRepository<ServiceMonitor, String>,
        JpaSpecificationExecutor<ServiceMonitor> {

    /**
     * Groups by these seven columns. getCountByParam counts the groups this query returns.
     */
    @Query("select u from ServiceMonitor u  group by u.serviceId,u.name,u.url,u.servicetype,u.classification,u.userId,u.userName" )
    Page<ServiceMonitor> findInfoByFilter(Pageable pageable);

    /**
     * Runs the grouped query unpaged and returns its total, which is the number of distinct
     * seven-column groups; the cast to int cuts off totals above Integer.MAX_VALUE.
     */
    default int getCountByParam() {
        return (int) findInfoByFilter(Pageable.unpaged()).getTotalElements();
    }

    /**
     * Counts each service id once, however many monitor rows it has.
     */
    @Query("select count(DISTINCT t.serviceId) from ServiceMonitor t")
    int getServiceCount();

    /**
     * Rows with a null userId are left out, so anonymous access adds nothing to the user count.
     */
    @Query("select count(DISTINCT t.userId) from ServiceMonitor t where t.userId is not Null")
    int getVisitUserCount();

    /**
     * Sums f_success_times per f_dataid and counts the ids whose sum is above zero; for example,
     * ids with sums 3, 0 and 5 give 2.
     */
    @Query(value = "select count(*) from (select sum(t.f_success_times) as times from v_service_monitor t  group by t.f_dataid )  as k where k.times>0", nativeQuery = true)
    int getAccessServiceCount();

    /**
     * Same grant update as in BizMapServiceApplyRepository, acting on ServiceApply even though
     * this repository manages ServiceMonitor.
     */
    @Modifying
    @Query("update ServiceApply t set t.granted = ?2 where t.id = ?1")
    void updateGrantStatus(String id, int granted);

    /**
     * Native update that writes f_username onto every access record row with the given f_dataid.
     */
    @Modifying
    @Query(value = "update tb_biz_mapservice_accessrecord  set f_username = ?1 where f_dataid = ?2", nativeQuery = true)
    void updateMapserviceAccessrecord(String userName, String dataId);

    /**
     * Returns one row of three values: successes plus failures, successes, and failures, each 0
     * when no row has a record id; 7 successes and 2 failures give 9, 7, 2.
     */
    @Query(value = "select COALESCE((sum(t.f_success_times)+sum(t.f_fail_times)),0) as zcj, COALESCE(sum(t.f_success_times),0) as cgcs,COALESCE(sum(t.f_fail_times),0) as sbcs from v_service_monitor t where t.f_recordid is not Null", nativeQuery = true)
    Object[] getServiceAccessTimes();

    /**
     * Null rather than zero when the service has no rows with a record id, because sum over no
     * rows is null.
     */
    @Query(value = "select sum(t.totaltimes) from ServiceMonitor t where t.serviceId = ?1 and t.recordId is not Null")
    Long getTimesByServiceId(String serviceId);

    /**
     * Each element is an Object[] holding the total times and the service id, one per id that has
     * recorded rows; ids with no records are absent from the list.
     */
    @Query(value = "select COALESCE(sum(t.f_total_times),0) as totaltimes,t.f_dataid as serviceId from V_SERVICE_MONITOR t where t.f_recordid is not null and t.f_dataid in (?1) group by t.f_dataid", nativeQuery = true)
    List<Object> getTimesByServiceByIds(List<String> serviceIds);
}
