/*
 * Reads logic layer rows, newest updateTime first, either all of them or all except given ids, and
 * looks one up by id.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLogicLayer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface OneMapCatalogLogicLayerRepository extends CrudRepository<OneMapCatalogLogicLayer,String>, JpaSpecificationExecutor<OneMapCatalogLogicLayer> {

    /**
     * Full list sorted by updateTime descending; no paging.
     */
    @Query("select u from OneMapCatalogLogicLayer u order by u.updateTime desc")
    List<OneMapCatalogLogicLayer> queryAll();



    /**
     * Returns the entity or null, unlike the inherited findById, which wraps the result in an
     * Optional.
     */
    @Query("select u from OneMapCatalogLogicLayer u where u.id = ?1")
    OneMapCatalogLogicLayer queryById(String id);


    /**
     * Excludes the listed ids and keeps the same newest-first order as queryAll.
     */
    @Query("select u from OneMapCatalogLogicLayer u where u.id not in (?1) order by u.updateTime desc")
    List<OneMapCatalogLogicLayer> queryByNotInId(List<String> ids);
}
