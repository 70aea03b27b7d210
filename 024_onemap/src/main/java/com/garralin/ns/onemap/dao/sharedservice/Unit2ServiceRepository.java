/*
 * Links units to services through rows that carry unitId and svrId, with lookups by unit, by
 * service and by the pair, plus a count of the pair used as an existence check.
 */
package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.Unit2Service;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * If a pair is stored more than once, queryByTwoId fails on its multiple results, while hasExits
 * returns the full count, so any value above zero means present.
 */
public interface Unit2ServiceRepository extends CrudRepository<Unit2Service, String>,
        JpaSpecificationExecutor<Unit2Service> {

    /**
     * 根据UnitId获取servcie列表
     */
    @Query("select u from Unit2Service u where u.unitId=?1")
    List<Unit2Service> queryByUnitId(String unitId);

    /**
     * 根据两个id获取单条记录
     */
    @Query("select u from Unit2Service u where u.unitId=?1 and u.svrId=?2")
    Unit2Service queryByTwoId(String unitId,String svrId);

    /**
     * 检查是否存在
     */
    @Query("select count(u) from Unit2Service u where u.unitId=?1 and u.svrId=?2 ")
    int hasExits(String unitId,String svrId);

    /**
     * 根据svrId获取记录列表
     */
    @Query("select u from Unit2Service u where u.svrId=?1")
    List<Unit2Service> queryBySvrId(String svrId);
}
