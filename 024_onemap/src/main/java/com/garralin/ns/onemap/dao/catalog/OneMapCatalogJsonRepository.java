/*
 * Stores catalog JSON rows keyed by catalogType and catalogSchemeId. It offers lookups per type or
 * per type and scheme, deletes per type or per scheme, and an update of notCatalogId.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJson;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapCatalogJsonRepository extends CrudRepository<OneMapCatalogJson,String>, JpaSpecificationExecutor<OneMapCatalogJson> {

    /**
     * Returns the rows of every scheme that uses this type.
     */
    @Query("select u from OneMapCatalogJson u where u.catalogType = ?1")
    List<OneMapCatalogJson> queryByCatalogType(String catalogType);

    /**
     * Derived query with no ordering, so when several schemes share the type, which row comes
     * first is not fixed.
     */
    OneMapCatalogJson findFirstByCatalogType(String catalogType);

    /**
     * Narrowed to one scheme; a single-result query that throws if the pair is duplicated.
     */
    @Query("select u from OneMapCatalogJson u where u.catalogType = ?1 and u.catalogSchemeId =?2")
    OneMapCatalogJson queryByCatalogType(String catalogType, String catalogSchemeId);



    /**
     * Deletes the type across all schemes in one bulk statement.
     */
    @Modifying
    @Query("delete from OneMapCatalogJson u where u.catalogType = ?1")
    void deleteByCatalogType(String catalogType);

    /**
     * Derived delete: loads each row of the scheme and removes it individually.
     */
    void deleteOneMapCatalogJsonByCatalogSchemeId(String id);




    /**
     * Parameter order differs from the JPQL: the new value is the third argument, while type and
     * scheme come first as filters.
     */
    @Modifying
    @Query("update OneMapCatalogJson u set u.notCatalogId = ?3 where u.catalogType = ?1 and u.catalogSchemeId =?2")
    void updateNotCatalogId(String catalogType, String catalogSchemeId, String
            orderSetCatalogId);



}
