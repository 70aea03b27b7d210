/*
 * Persists thematic catalog rows and adds a bulk delete by id list to the inherited CRUD methods.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalogThematic;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapCatalogThematicRepository extends CrudRepository<OneMapCatalogThematic,String>, JpaSpecificationExecutor<OneMapCatalogThematic> {

    /**
     * Deletes every listed id in one JPQL statement without loading the entities, so no cascades
     * run.
     */
    @Modifying
    @Query("delete from OneMapCatalogThematic u where u.id in (?1)")
    void deleteByIds(List<String> ids);
}
