/*
 * Stores per-role catalog JSON rows keyed by catalogType, roleId and catalogSchemeId. Each row
 * holds a notCatalogId and an idType. The queries filter at three levels: type alone, type with
 * one or more roles, and the full triple. The deletes work by type, role, type with role, or
 * scheme.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJsonRole;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapCatalogJsonRoleRepository extends CrudRepository<OneMapCatalogJsonRole,String>, JpaSpecificationExecutor<OneMapCatalogJsonRole> {

    /**
     * Single-result query across every role and scheme: null when absent, and it throws if the
     * type has more than one row.
     */
    @Query("select u from OneMapCatalogJsonRole u where u.catalogType = ?1")
    OneMapCatalogJsonRole queryByCatalogType(String catalogType);

    @Modifying
    @Query("delete from OneMapCatalogJsonRole u where u.catalogType = ?1")
    void deleteByCatalogType(String catalogType);

    /**
     * Projects notCatalogId from each row whose role is in the list. It yields one entry per
     * matching row and keeps duplicates and nulls, so two roles give two entries.
     */
    @Query("select u.notCatalogId from OneMapCatalogJsonRole u where u.catalogType = ?1 and u.roleId in (?2)")
    List<String> queryListByCatalogTypeAndRole(String catalogType, List<String> roleId);

    /**
     * Same JPQL as queryByCatalogTypeAndRoles, but as a single result it throws when the role has
     * rows in several schemes.
     */
    @Query("select u from OneMapCatalogJsonRole u where u.catalogType = ?1 and u.roleId=?2")
    OneMapCatalogJsonRole queryByCatalogTypeAndRole(String catalogType, String roleId);

    /**
     * List form of the query above; safe to use when a type and role pair spans several schemes.
     */
    @Query("select u from OneMapCatalogJsonRole u where u.catalogType = ?1 and u.roleId=?2")
    List<OneMapCatalogJsonRole> queryByCatalogTypeAndRoles(String catalogType, String roleId);

    /**
     * Full key lookup: type, role and scheme together.
     */
    @Query("select u from OneMapCatalogJsonRole u where u.catalogType = ?1 and u.roleId=?2 and u.catalogSchemeId = ?3")
    OneMapCatalogJsonRole queryByCatalogTypeAndRoleAndCatalogSchemeId(String catalogType, String roleId,String catalogSchemeId);

    /**
     * Overwrites both notCatalogId and idType on the row with this id in one bulk update.
     */
    @Modifying
    @Query("update OneMapCatalogJsonRole set notCatalogId=?1,idType=?2 where id = ?3")
    void updateNotCatalogIdById(String notCatalogId,String idType,String id);


    /**
     * Removes every row of the role, whatever its type or scheme.
     */
    @Modifying
    @Query("delete from OneMapCatalogJsonRole u where u.roleId = ?1")
    void deleteByRoleId(String roleId);

    /**
     * Loads all rows of any role in the list, across all types.
     */
    @Query("select u from OneMapCatalogJsonRole u where u.roleId in (?1)")
    List<OneMapCatalogJsonRole> queryByRoleId(List<String> roleId);

    /**
     * Derived delete: loads the scheme's rows and removes each one.
     */
    void deleteOneMapCatalogJsonRoleByCatalogSchemeId(String id);

    /**
     * An overload taking two strings; unlike the inherited deleteAll variants, it removes only
     * rows matching both type and role.
     */
    @Modifying
    @Query("delete from OneMapCatalogJsonRole u where u.catalogType = ?1 and u.roleId = ?2")
    void deleteAll(String catalogType,String roleId);
}
