/*
 * Persists catalog image rows and adds a bulk delete by id list to the inherited CRUD methods.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalogImage;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapCatalogImageRepository extends CrudRepository<OneMapCatalogImage,String>, JpaSpecificationExecutor<OneMapCatalogImage> {

    /**
     * One JPQL bulk delete for every id in the list. It skips loading entities, so cascades and
     * entity callbacks do not run.
     */
    @Modifying
    @Query("delete from OneMapCatalogImage u where u.id in (?1)")
    void deleteByIds(List<String> ids);
}
