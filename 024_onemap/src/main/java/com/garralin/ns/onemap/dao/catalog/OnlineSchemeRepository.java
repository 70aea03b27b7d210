/*
 * Looks up online scheme rows for a user and layer pair; other access uses the inherited CRUD and
 * specification methods.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OnlineScheme;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface OnlineSchemeRepository extends CrudRepository<OnlineScheme,String>, JpaSpecificationExecutor<OnlineScheme> {

    /**
     * Returns a list because one user can hold several schemes on the same layer.
     */
    @Query("select u from OnlineScheme u where u.userId = ?1 and u.layerId = ?2")
    List<OnlineScheme> querySchemeByUserLayer(String userId, String id);

}
