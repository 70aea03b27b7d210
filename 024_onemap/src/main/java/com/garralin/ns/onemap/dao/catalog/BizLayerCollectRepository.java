/*
 * Declares the Spring Data repository for per-user layer collection records, each keyed by user
 * and catalog scheme. Spring Data generates the implementations from the queries below. The
 * interface-level @Transactional gives the bulk update and the derived delete the transaction they
 * need.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.BizLayerCollect;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface BizLayerCollectRepository extends CrudRepository<BizLayerCollect,String>, JpaSpecificationExecutor<BizLayerCollect> {


    /**
     * Rewrites layerId on every row of the user in one bulk statement and returns how many rows
     * changed. Entities already loaded in the persistence context are not refreshed by it.
     */
    @Modifying
    @Query("update BizLayerCollect set layerId=?1 where userId = ?2")
    int updateLayerIdByUserId(String layerId,String userId);


    @Query("select u from BizLayerCollect u where u.userId = ?1")
    List<BizLayerCollect> queryByUserId(String userId);


    /**
     * Expects at most one row per user and scheme. Spring Data returns null when none match and
     * throws when several do.
     */
    @Query("select u from BizLayerCollect u where u.userId = ?1 and u.catalogSchemeId = ?2")
    BizLayerCollect queryByUserIdAndCatalogSchemeId(String userId, String catalogSchemeId);
    /**
     * Derived delete: Spring Data loads each row of the scheme, removes it, and returns the count
     * removed.
     */
    int deleteByCatalogSchemeId(String catalogSchemeId);

}
