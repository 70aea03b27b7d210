/*
 * Looks up shared map services by an id list, by a funKey list within one service type, by name,
 * and by type plus funKey. The last two queries are derived from their method names.
 */
package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.BizMapService;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface BMapServiceRepository extends CrudRepository<BizMapService, String>,
        JpaSpecificationExecutor<BizMapService> {

    /**
     * Runs the same id IN-list query as queryByIds; both return rows in database order, not in the
     * order of the given ids.
     */
    @Query("select u from BizMapService u where u.id in (?1)")
    List<BizMapService> queryServiceBySvrId(List<String> svrIds);

    /**
     * 根据Ids 获取记录
     */
    @Query("select u from BizMapService u where  u.id in (?1) ")
    List<BizMapService> queryByIds(List<String> ids);

    /**
     * 根据funKeys和服务类型获取记录
     */
    @Query("select u from BizMapService u where u.servicetype = ?2 and u.funKey in (?1) ")
    List<BizMapService> queryByFunKeys(List<String> funKeys, Integer serviceType);

    /**
     * Derived from the method name as an equality test on name: null when absent, and a failure
     * when several services share the name.
     */
    BizMapService findBizMapServiceByName(String name);

    /**
     * 根据服务类型和funKey查询服务
     */
    BizMapService queryByServicetypeAndFunKey(Integer servicetype,String funKey);
}
